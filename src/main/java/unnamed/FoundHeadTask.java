/*
 * Builds a list of AreaInfo for the found_head cache key. It first parses whatever CacheStore
 * holds. If isExpired reports the entry stale with limit 30, it fetches monthPicPath with the
 * stored ggid and replaces the result with the fetched list. The fresh body is then stored back in
 * the cache. When the fetch gets no response, the list parsed from the cache is returned, so stale
 * data is preferred over none. The result is posted to the handler as MSG_FOUND_HEAD.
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

public class FoundHeadTask extends BaseAsyncTask<Void, Object, Object> {

    public static final int MSG_FOUND_HEAD = 0x21;
    private Gson gson = new GsonBuilder().create();
    private Context context;
    private Handler handler;
    private int pageNumber;
    private static CacheStore cache = CacheStore.getInstance();

    @Override
    protected Object doInBackground(Void... params) {
        return loadFoundHead((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }

    public FoundHeadTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected List<AreaInfo> loadFoundHead(Void... params) {
        List<AreaInfo> data = null;
        // A blank or missing entry skips parsing and leaves data null unless the network step
        // fills it.
        String content = cache.get("found_head");
        if (!DateTextUtils.isBlank(content)) {
            try {
                Type type = new TypeToken<List<AreaInfo>>() {
                }.getType();
                data = gson.fromJson(content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A non-expired entry returns the cached parse without any request.
        if (cache.isExpired("found_head", 30)) {
            Map<String, Object> queryMap = ApiUtil.buildCommonParams();
            String ggid = SharedPrefsHelper.getString2(context, "ggid");
            queryMap.put(ApiPaths.ggidKey, ggid);
            ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.monthPicPath,
                    queryMap, false, null);
            if (resp != null) {
                try {
                    Type type = new TypeToken<List<AreaInfo>>() {
                    }.getType();
                    data = gson.fromJson(resp.Content, type);
                    // Runs only if fromJson did not throw, so bad JSON never overwrites the cache.
                    // If put itself fails, the freshly parsed data is still returned.
                    cache.put("found_head", resp.Content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!DateTextUtils.isBlank(cache.get("found_head"))) {
                Type type = new TypeToken<TopicItem>() {
                }.getType();
            }
            return data;
        }
        return data;
    }

    protected void deliverResult(List<AreaInfo> data) {
        super.onPostExecute(data);
        handler.obtainMessage(MSG_FOUND_HEAD, data).sendToTarget();
    }

}
