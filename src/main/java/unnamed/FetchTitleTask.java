/*
 * Requests activityAlertPath with the stored ggid through getCachedOrFetchWithFlag and reads the
 * Title field of the JSON body. That string, or null, is posted to the handler as MSG_TITLE.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import java.util.Map;

import org.json.JSONObject;

public class FetchTitleTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int MSG_TITLE = 0x29;
    private Handler handler;
    private Context context;
    CacheStore cache = CacheStore.getInstance();
    Gson gson = new GsonBuilder().create();

    @Override
    protected Object doInBackground(Void... params) {
        return fetchTitle((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    public FetchTitleTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected String fetchTitle(Void... params) {
        Map<String, Object> queryMap = ApiUtil.buildCommonParams();
        String title = null;
        // One try block covers the whole request, so a null response, a body that is not a JSON
        // object, or a missing Title key all leave title null.
        try {
            queryMap.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
            ApiResponse resp = ApiUtil.getCachedOrFetchWithFlag(ApiPaths.activityAlertPath,
                    queryMap, false, null, true);
            JSONObject jsonObject = new JSONObject(resp.Content);
            title = jsonObject.getString("Title");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title;
    }

    protected void deliverResult(String data) {
        super.onPostExecute(data);
        handler.obtainMessage(MSG_TITLE, data).sendToTarget();
    }
}
