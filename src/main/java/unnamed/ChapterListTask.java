/*
 * Fetches the chapter list of one book, stores it through ChapterDb, and posts the list to the
 * caller's Handler under WHAT_CHAPTER_LIST. Storing happens in the background step, before
 * onPostExecute sends the message. A missing response leaves chapters null; if Gson parses but
 * syncRecords throws, the parsed list is still returned and posted.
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

public class ChapterListTask extends BaseAsyncTask<Void, Object, Object> {

    public static final int WHAT_CHAPTER_LIST = 0x1121;

    private int reserved;
    private Context context;
    private Handler handler;
    private int bookId;
    private Gson gson = new GsonBuilder().create();

    /**
     * The constructor takes the book id between context and handler, unlike the area tasks, which
     * take handler second.
     */
    public ChapterListTask(Context context, int bookId, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.bookId = bookId;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchChapters((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverChapters((List<Chapter>) result);
    }

    protected List<Chapter> fetchChapters(Void... params) {
        // Starts as null so any failure before or during parsing returns null.
        List<Chapter> chapters = null;
        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        // bookId is put as an Integer, while the area tasks put a String area_id.
        map.put("bookid", bookId);
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.menuUpdateListPath,
                map, false, null);
        if (resp != null) {
            try {
                Type type = new TypeToken<List<Chapter>>() {
                }.getType();
                chapters = gson.fromJson(resp.Content, type);
                // Runs only after a successful parse, since a Gson exception jumps straight to the
                // catch.
                ChapterDb.getInstance(context).syncRecords(chapters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return chapters;
    }

    /**
     * Calls the base onPostExecute, then posts the chapters under WHAT_CHAPTER_LIST.
     */
    protected void deliverChapters(List<Chapter> result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_CHAPTER_LIST, result).sendToTarget();
    }
}
