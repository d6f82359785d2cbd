package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** 加载一页讨论话题，结果以 what 305 和 List<TopicDetail> 发回（失败为 null） */
public class DiscussListTask extends BaseAsyncTask<Void, Object, Object> {

    private Context context;
    private Handler handler;
    private int page;
    private int pageSize;

    public DiscussListTask(Context context, Handler handler, int page, int pageSize) {
        this.context = context;
        this.handler = handler;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            Map<String, Object> map = ApiUtil.createParams();
            map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
            map.put(ApiPaths.pnKey, page);
            map.put(ApiPaths.psKey, pageSize);
            ApiResponse response = ApiClient.request(ApiPaths.topicListPath, map, true, true);
            if (response != null && response.Success && !DateTextUtils.isBlank(response.Content)) {
                return new Gson().fromJson(response.Content, new TypeToken<List<TopicDetail>>() {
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
        handler.obtainMessage(305, result).sendToTarget();
    }
}
