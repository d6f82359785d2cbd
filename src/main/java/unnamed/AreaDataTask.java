/*
 * Requests data for one area under the stored ggid and passes the raw ApiResponse, with no
 * parsing, to the caller's Handler under WHAT_AREA. doInBackground returns fetchArea's response
 * and onPostExecute forwards it to deliverArea. A null response is posted as it is.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class AreaDataTask extends BaseAsyncTask<Void, Object, Object> {

    public static final int WHAT_AREA = 0x133;

    private int reserved;
    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();
    private String areaId;

    public AreaDataTask(Context context, Handler handler, String areaId) {
        this.context = context;
        this.handler = handler;
        this.areaId = areaId;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchArea((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverArea((ApiResponse) result);
    }

    /**
     * Common parameters plus ggid and area_id go through getCachedOrFetchRaw, and its response is
     * returned directly with no Gson step.
     */
    protected ApiResponse fetchArea(Void... params) {
        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        map.put("area_id", areaId);
        return ApiUtil.getCachedOrFetchRaw(ApiPaths.alertOrderPath, map, false, null);
    }

    /**
     * Calls the base onPostExecute, then posts the response, possibly null, as the Message obj.
     */
    protected void deliverArea(ApiResponse result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_AREA, result).sendToTarget();
    }
}
