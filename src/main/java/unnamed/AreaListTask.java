/*
 * Fetches a list of AreaInfo entries for an area id and the stored ggid and posts it to the
 * caller's Handler under WHAT_AREA_LIST. doInBackground returns fetchAreaList's list,
 * onPostExecute casts it back and deliverAreaList sends it. Null stands for both a missing
 * response and an unparseable body and is posted like any other result.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class AreaListTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int WHAT_AREA_LIST = 0x127;

    private int reserved;
    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();
    private String areaId;

    public AreaListTask(Context context, Handler handler, String areaId) {
        this.context = context;
        this.handler = handler;
        this.areaId = areaId;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchAreaList((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverAreaList((List<AreaInfo>) result);
    }

    /**
     * The parsed list is returned from inside the try, so the final return null is reached only
     * when resp is null or Gson throws.
     */
    protected List<AreaInfo> fetchAreaList(Void... params) {

        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        map.put("area_id", areaId);
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.otherListPath, map, false,
                null);
        if (resp != null) {
            try {
                // A TypeToken is needed because List<AreaInfo> loses its element type at runtime;
                // with plain List.class Gson would not know to build AreaInfo objects.
                Type type = new TypeToken<List<AreaInfo>>() {
                }.getType();
                List<AreaInfo> list = gson.fromJson(resp.Content, type);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Calls the base onPostExecute, then posts the list, possibly null, under WHAT_AREA_LIST.
     */
    protected void deliverAreaList(List<AreaInfo> result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_AREA_LIST, result).sendToTarget();
    }

}
