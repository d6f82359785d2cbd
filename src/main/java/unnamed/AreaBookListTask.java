/*
 * Fetches one area's book data for the stored ggid and the given area id, parses it into an
 * AreaBooks object and hands it to the caller's Handler. doInBackground delegates to
 * fetchBookDetail, and onPostExecute passes that value to deliverBookDetail, which posts it under
 * WHAT_BOOK_DETAIL. A missing response or a body Gson cannot parse yields null, and that null is
 * still posted, so the Handler must accept a null obj.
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

public class AreaBookListTask extends BaseAsyncTask<Void, Object, Object> {

    /**
     * Message what code the receiving Handler uses to tell this task's result apart from others.
     */
    public static final int WHAT_BOOK_DETAIL = 0x123;
    private static CacheStore cache = CacheStore.getInstance();
    private int reserved;
    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();
    private String areaId;

    public AreaBookListTask(Context context, Handler handler, String areaId) {
        this.context = context;
        this.handler = handler;
        this.areaId = areaId;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchBookDetail((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverBookDetail((AreaBooks) result);
    }


    /**
     * Sends the common parameters plus ggid and area_id; areaBooks stays null unless a response
     * exists and parses without an exception.
     */
    protected AreaBooks fetchBookDetail(Void... params) {
        AreaBooks areaBooks = null;
        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        map.put("area_id", areaId);
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.vipareaPath, map, false, null);
        if (resp != null) {
            try {
                // The anonymous TypeToken subclass captures AreaBooks as a Type that Gson can
                // build.
                Type type = new TypeToken<AreaBooks>() {
                }.getType();
                areaBooks = gson.fromJson(resp.Content, type);
                List<BookItem> list = areaBooks.booklist;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return areaBooks;
    }

    /**
     * Runs the base onPostExecute first, then sends a Message whose obj is the result, null
     * included.
     */
    protected void deliverBookDetail(AreaBooks result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_BOOK_DETAIL, result).sendToTarget();
    }
}
