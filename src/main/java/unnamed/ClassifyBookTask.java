/*
 * Fetches one page of BookDetail entries for a sort key and posts the list to the caller's Handler
 * under WHAT_CLASSIFY. A parsed response's raw body is saved in the shared CacheStore under
 * classify_book_store; when no response comes back, the last saved body is parsed instead, so the
 * Handler may get an earlier page. The constructor takes pageNumber before pageSize.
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

public class ClassifyBookTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int WHAT_CLASSIFY = 0x219;
    /**
     * Static CacheStore shared by all instances; the single key holds only the most recent body,
     * whatever its sort or page.
     */
    private static CacheStore cache = CacheStore.getInstance();
    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();
    private String sort;
    private int pageSize;
    private int pageNumber;

    /**
     * Stores the sort key and paging values that fetchClassify sends with each request.
     */
    public ClassifyBookTask(Context context, Handler handler, String sort, int pageNumber, int pageSize) {
        this.context = context;
        this.handler = handler;
        this.sort = sort;
        this.pageSize = pageSize;
        this.pageNumber = pageNumber;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchClassify((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverClassify((List<BookDetail>) result);
    }

    protected List<BookDetail> fetchClassify(Void... params) {
        // Stays null when the response is missing and the cache has nothing usable.
        List<BookDetail> bookList = null;
        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        map.put("sort", sort);
        // ps carries the page size and pn the page number, so pageNumber 2 with pageSize 20 sends
        // pn=2, ps=20.
        map.put("ps", pageSize);
        map.put("pn", pageNumber);
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.bookRankPath, map, false,
                null);
        if (resp != null) {
            try {
                Type type = new TypeToken<List<BookDetail>>() {
                }.getType();
                bookList = gson.fromJson(resp.Content, type);
                // The cache write follows the parse, so a body Gson rejects is not stored and the
                // previous copy remains.
                cache.put("classify_book_store", resp.Content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Fallback used only when resp is null; a blank or absent cached value leaves bookList
            // null.
            String content = cache.get("classify_book_store");
            if (!DateTextUtils.isBlank(content)) {
                Type type = new TypeToken<List<BookDetail>>() {
                }.getType();
                bookList = gson.fromJson(content, type);
            }
        }

        return bookList;
    }

    /**
     * Base onPostExecute first, then the list, network or cached, is posted under WHAT_CLASSIFY.
     */
    protected void deliverClassify(List<BookDetail> result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_CLASSIFY, result).sendToTarget();
    }
}
