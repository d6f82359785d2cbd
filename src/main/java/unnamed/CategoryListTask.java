/*
 * Fetches a list of Category entries for the stored ggid and posts it to the caller's Handler
 * under WHAT_CATEGORY. doInBackground returns fetchCategories' list, onPostExecute casts it back,
 * and deliverCategories sends it. No response and an unparseable body both yield null, which is
 * still posted.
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

public class CategoryListTask extends BaseAsyncTask<Void, Object, Object> {

    public static final int WHAT_CATEGORY = 0x141;

    private static CacheStore cache = CacheStore.getInstance();
    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();
    private String spare;
    private int reserved;

    /**
     * Only context and handler are set; context is used later to read the stored ggid.
     */
    public CategoryListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchCategories((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverCategories((List<Category>) result);
    }

    /**
     * Sends common parameters plus ggid; the parsed list is returned inside the try, so the
     * trailing null covers a null resp or a Gson exception.
     */
    protected List<Category> fetchCategories(Void... params) {
        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.pastMonthPath, map, false, null);
        if (resp != null) {
            try {
                // The TypeToken carries List<Category> so each element is built as a Category.
                Type type = new TypeToken<List<Category>>() {
                }.getType();
                List<Category> list = gson.fromJson(resp.Content, type);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Base onPostExecute runs first, then the list, possibly null, goes out under WHAT_CATEGORY.
     */
    protected void deliverCategories(List<Category> result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_CATEGORY, result).sendToTarget();
    }
}
