package unnamed;

import android.content.Context;

import java.util.Map;

/** Tells the server that a shelf book with new chapters has been opened, so its "updated" mark is cleared. */
public class BookNewUpdateTask extends BaseAsyncTask<Void, Object, Object> {

    private Context context;
    private int bookId;

    public BookNewUpdateTask(Context context, int bookId) {
        this.context = context;
        this.bookId = bookId;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            Map<String, Object> map = ApiUtil.createParams();
            map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
            map.put("book_id", bookId);
            map.put("delcache", 1);
            return ApiClient.request(ApiPaths.updateCollectPath, map, true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
