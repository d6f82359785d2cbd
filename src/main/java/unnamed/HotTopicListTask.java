package unnamed;

import android.content.Context;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/** Loads the hot topics of the topic ring (two shown by HotTopicsCard); posts what 2 with List<TopicItem>. */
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
