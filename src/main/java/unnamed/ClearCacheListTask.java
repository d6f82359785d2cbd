/*
 * Asks downRecomPath for a list of cache entries, with delcache=1 added to the common parameters.
 * The JSON body is parsed into CacheEntry objects on the background thread. When the task
 * completes, the list (or null) is posted to the handler as MSG_CACHE_CLEARED.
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

public class ClearCacheListTask extends BaseAsyncTask<Void, Object, Object> {

    /**
     * FeedbackTask and FetchPlanListTask use the same value, so a handler shared with them cannot
     * tell these messages apart by what alone.
     */
    public static final int MSG_CACHE_CLEARED = 0x3E9;
    private Gson gson = new GsonBuilder().create();
    private Handler handler;

    @Override
    protected Object doInBackground(Void... params) {
        return fetchCacheList((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }

    public ClearCacheListTask(Context context, Handler handler) {
        this.handler = handler;
    }

    protected List<CacheEntry> fetchCacheList(Void... params) {
        // Stays null when no response arrives or the JSON fails to parse, so the receiver must
        // accept a null list.
        List<CacheEntry> data = null;
        Map<String, Object> queryMap = ApiUtil.buildCommonParams();
        queryMap.put("delcache", "1");
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.downRecomPath, queryMap,
                false, null);
        if (resp == null) {
            return null;
        }

        try {
            Type type = new TypeToken<List<CacheEntry>>() {
            }.getType();
            data = gson.fromJson(resp.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    protected void deliverResult(List<CacheEntry> data) {
        super.onPostExecute(data);
        handler.obtainMessage(MSG_CACHE_CLEARED, data).sendToTarget();
    }

}
