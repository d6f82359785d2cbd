package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** 加载一页话题评论，结果以 what 337 和 List<TopicReview> 发回 */
public class TopicReviewListTask extends BaseAsyncTask<Void, Object, Object> {

    private Context context;
    private Handler handler;
    private int topicId;
    private int page;
    private int pageSize;

    public TopicReviewListTask(Context context, Handler handler, int topicId, int page, int pageSize) {
        this.context = context;
        this.handler = handler;
        this.topicId = topicId;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            Map<String, Object> map = ApiUtil.createParams();
            map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
            map.put("topic_id", topicId);
            map.put(ApiPaths.pnKey, page);
            map.put(ApiPaths.psKey, pageSize);
            ApiResponse response = ApiClient.request(ApiPaths.reviewListPath, map, true, true);
            if (response != null && response.Success && !DateTextUtils.isBlank(response.Content)) {
                return new Gson().fromJson(response.Content, new TypeToken<List<TopicReview>>() {
                }.getType());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        handler.obtainMessage(337, result).sendToTarget();
    }
}
