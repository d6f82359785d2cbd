package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** 加载话题圈的热门话题（HotTopicsCard 显示两条），结果以 what 2 和 List<TopicItem> 发回 */
public class HotTopicListTask extends BaseAsyncTask<Void, Object, Object> {

    private Context context;
    private Handler handler;

    public HotTopicListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            Map<String, Object> map = ApiUtil.createParams();
            map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
            ApiResponse response = ApiClient.request(ApiPaths.allTopicAllPath, map, true, true);
            if (response != null && response.Success && !DateTextUtils.isBlank(response.Content)) {
                return new Gson().fromJson(response.Content, new TypeToken<List<TopicItem>>() {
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
        handler.obtainMessage(2, result).sendToTarget();
    }
}
