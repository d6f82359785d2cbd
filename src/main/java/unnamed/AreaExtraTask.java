/*
 * Requests extra information for one area under the stored ggid and posts the ApiResponse to the
 * caller's Handler under WHAT_AREA_EXTRA. fetchAreaExtra also runs the body through Gson as
 * ExtraInfo, but what it returns and what gets posted is the response object itself. A parse
 * failure therefore does not change what the Handler receives, and a null response arrives as a
 * null obj.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class AreaExtraTask extends BaseAsyncTask<Void, Object, Object> {

    public static final int WHAT_AREA_EXTRA = 0x143;

    private static CacheStore cache = CacheStore.getInstance();
    private int reserved;
    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();
    private String areaId;

    public AreaExtraTask(Context context, Handler handler, String areaId) {
        this.context = context;
        this.handler = handler;
        this.areaId = areaId;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchAreaExtra((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverAreaExtra((ApiResponse) result);
    }

    /**
     * Sends common parameters plus ggid and area_id; a malformed body only prints a stack trace
     * inside the try, and resp is returned in every case.
     */
    protected ApiResponse fetchAreaExtra(Void... params) {
        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        map.put("area_id", areaId);
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.orderAreaPath, map, false, null);
        if (resp != null) {
            try {
                Type type = new TypeToken<ExtraInfo>() {
                }.getType();
                ExtraInfo areaExtras = gson.fromJson(resp.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resp;
    }

    /**
     * Base onPostExecute runs first, then the response goes out as the Message obj under
     * WHAT_AREA_EXTRA.
     */
    protected void deliverAreaExtra(ApiResponse result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_AREA_EXTRA, result).sendToTarget();
    }
}
