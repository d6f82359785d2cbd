/*
 * Requests one area's data under the stored ggid and posts the unparsed ApiResponse to the
 * caller's Handler under WHAT_AREA_RAW. doInBackground hands fetchAreaRaw's response to
 * onPostExecute, which forwards it to deliverAreaRaw.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class AreaRawTask extends BaseAsyncTask<Void, Object, Object> {

    public static final int WHAT_AREA_RAW = 0x143;

    private static CacheStore cache = CacheStore.getInstance();
    private int reserved;
    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();
    private String areaId;

    public AreaRawTask(Context context, Handler handler, String areaId) {
        this.context = context;
        this.handler = handler;
        this.areaId = areaId;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchAreaRaw((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverAreaRaw((ApiResponse) result);
    }

    /**
     * Goes through getCachedOrFetch rather than the Raw variant used by AreaDataTask; the response
     * is returned directly, so null means no response came back.
     */
    protected ApiResponse fetchAreaRaw(Void... params) {
        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        map.put("area_id", areaId);
        return ApiUtil.getCachedOrFetch(ApiPaths.updateMonthcatchPath, map, false, null);
    }


    /**
     * Base onPostExecute first, then the response is sent as the Message obj.
     */
    protected void deliverAreaRaw(ApiResponse result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_AREA_RAW, result).sendToTarget();
    }
}
