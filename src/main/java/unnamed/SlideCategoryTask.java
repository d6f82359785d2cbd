/*
 * Loads a list of SlideCategory entries from ApiPaths.categoryPath using the stored ggid.
 * doInBackground does the request and Gson parsing off the UI thread. onPostExecute then posts the
 * list, or null, to the Handler as MSG_BOOK_LIST.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class SlideCategoryTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int MSG_BOOK_LIST = 289;
    private static CacheStore cache = CacheStore.getInstance();
    /**
     * One Gson instance per task, reused for the parse in loadBookList.
     */
    private Gson gson = new GsonBuilder().create();
    private Context context;
    private Handler handler;
    private int pageNo;

    @Override
    protected Object doInBackground(Void... arg0) {
        return loadBookList((Void[]) arg0);
    }

    @Override
    protected void onPostExecute(Object arg0) {
        deliverResult((List) arg0);
    }

    public SlideCategoryTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected List<SlideCategory> loadBookList(Void... params) {

        Map<String, Object> postValues = ApiUtil.buildCommonParams();
        String ggid = SharedPrefsHelper.getString2(context, "ggid");
        postValues.put(ApiPaths.ggidKey, ggid);
        ApiResponse response = ApiUtil.getCachedOrFetch(
                ApiPaths.categoryPath, postValues, false, null);

        // Only a null response is checked. Content is parsed whatever the Success flag, and a
        // parse exception is logged and falls through to return null.
        if (response != null) {
            try {
                Type type = new TypeToken<List<SlideCategory>>() {
                }.getType();
                return gson.fromJson(response.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;

    }

    protected void deliverResult(List<SlideCategory> result) {
        super.onPostExecute(result);
        Message message = handler.obtainMessage(
                MSG_BOOK_LIST, result);
        message.sendToTarget();

    }

}
