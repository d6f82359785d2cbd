/*
 * Builds a list of BookDetail for the store_list cache key. It first parses whatever CacheStore
 * holds. If isExpired reports that entry stale with limit 30, it fetches firstBookPath with the
 * stored ggid under ApiPaths.ggidKey. A successful fetch replaces the list, and its body is
 * written back to the cache. With no response, the cached parse is returned. The result, or null,
 * is posted to the handler as MSG_STORE_LIST.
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

public class StoreListTask extends BaseAsyncTask<Void, Object, Object> {

    public static final int MSG_STORE_LIST = 0x23;
    private Gson gson = new GsonBuilder().create();
    private Context context;
    private Handler handler;
    private int pageNumber;
    private static CacheStore cache = CacheStore.getInstance();

    @Override
    protected Object doInBackground(Void... params) {
        return loadStoreList((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }

    public StoreListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected List<BookDetail> loadStoreList(Void... params) {
        List<BookDetail> data = null;
        // A blank or missing entry skips parsing, so data stays null unless the network step fills
        // it.
        String content = cache.get("store_list");
        if (!DateTextUtils.isBlank(content)) {
            try {
                Type type = new TypeToken<List<BookDetail>>() {
                }.getType();
                data = gson.fromJson(content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A fresh entry returns the cached parse without making any request.
        if (cache.isExpired("store_list", 30)) {
            Map<String, Object> queryMap = ApiUtil.buildCommonParams();
            String ggid = SharedPrefsHelper.getString2(context, "ggid");
            queryMap.put(ApiPaths.ggidKey, ggid);
            ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.firstBookPath,
                    queryMap, false, null);
            if (resp != null) {
                try {
                    Type type = new TypeToken<List<BookDetail>>() {
                    }.getType();
                    data = gson.fromJson(resp.Content, type);
                    // Reached only if fromJson did not throw, so invalid JSON never replaces the
                    // cached body. If put fails, the new list is still returned.
                    cache.put("store_list", resp.Content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return data;
        }
        return data;
    }

    protected void deliverResult(List<BookDetail> data) {
        super.onPostExecute(data);
        // The receiver must accept null, which arrives when the cache is empty and the fetch
        // fails.
        handler.obtainMessage(MSG_STORE_LIST, data).sendToTarget();
    }

}
