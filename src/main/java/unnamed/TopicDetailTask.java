package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/** 加载讨论话题详情，结果以 what 369 和 TopicDetail 发回 */
public class TopicDetailTask extends BaseAsyncTask<Void, Object, Object> {

    private Context context;
    private Handler handler;
    private int topicId;

    public TopicDetailTask(Context context, Handler handler, int topicId) {
        this.context = context;
        this.handler = handler;
        this.topicId = topicId;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            Map<String, Object> map = ApiUtil.createParams();
            map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
            map.put("topic_id", topicId);
            ApiResponse response = ApiClient.request(ApiPaths.topicDetailPath, map, true, true);
            if (response != null && response.Success && !DateTextUtils.isBlank(response.Content)) {
                return new Gson().fromJson(response.Content, new TypeToken<TopicDetail>() {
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
        handler.obtainMessage(369, result).sendToTarget();
    }
}
