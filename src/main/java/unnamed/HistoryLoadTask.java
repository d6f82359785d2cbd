package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** 加载往期话题，结果以 what 0x0111 和 List<TopicItem> 发回 */
public class HistoryLoadTask extends BaseAsyncTask<Void, Object, Object> {

    private Context context;
    private Handler handler;

    public HistoryLoadTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            Map<String, Object> map = ApiUtil.createParams();
            map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
            ApiResponse response = ApiClient.request(ApiPaths.lastTopicPath, map, true, true);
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
        handler.obtainMessage(0x0111, result).sendToTarget();
    }
}
