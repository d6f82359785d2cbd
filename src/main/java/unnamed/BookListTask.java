/*
 * Fetches a list of AreaBooks for the stored ggid alone, with no area or book id, and posts it to
 * the caller's Handler under WHAT_BOOK_LIST. The list flows from doInBackground through
 * onPostExecute to deliverBookList. A null list, from a missing response or a malformed body, is
 * posted too.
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

public class BookListTask extends BaseAsyncTask<Void, Object, Object> {

    public static final int WHAT_BOOK_LIST = 0x131;
    private static CacheStore cache = CacheStore.getInstance();
    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();
    private String spare;
    private int reserved;

    /**
     * Only context and handler are set; context is needed later to read the stored ggid.
     */
    public BookListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchBookList((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverBookList((List<AreaBooks>) result);
    }


    /**
     * Returns the parsed list from inside the try; reaching the last line means resp was null or
     * Gson threw.
     */
    protected List<AreaBooks> fetchBookList(Void... params) {

        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.mymonthPath, map, false, null);
        if (resp != null) {
            try {
                // The TypeToken keeps the AreaBooks element type so Gson builds typed list
                // entries.
                Type type = new TypeToken<List<AreaBooks>>() {
                }.getType();
                List<AreaBooks> list = gson.fromJson(resp.Content, type);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Calls the base onPostExecute, then posts the list under WHAT_BOOK_LIST.
     */
    protected void deliverBookList(List<AreaBooks> result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_BOOK_LIST, result).sendToTarget();
    }
}
