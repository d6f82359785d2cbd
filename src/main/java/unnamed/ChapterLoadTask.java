/*
 * Sends a background request to ApiPaths.vipRecommendPath for a book id and a number, then passes
 * the raw ApiResponse to a Handler as MSG_CHAPTER_LOADED. doInBackground calls loadChapter on the
 * worker thread. onPostExecute then forwards the result to deliverResult, which wraps it in a
 * message for the handler.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

public class ChapterLoadTask extends BaseAsyncTask<Integer, Object, Object> {

    private Context context;
    private Handler handler;

    //消息头
    public static final int MSG_CHAPTER_LOADED = 10001;

    @Override
    protected Object doInBackground(Integer... params) {
        return loadChapter((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ApiResponse) result);
    }

    protected void deliverResult(ApiResponse result) {
        super.onPostExecute(result);
        // The message's obj is the response and may be null. sendToTarget queues it on the
        // handler's looper.
        Message message = handler.obtainMessage(MSG_CHAPTER_LOADED, result);
        message.sendToTarget();
    }

    public ChapterLoadTask(Context ctx, Handler handler) {
        context = ctx;
        this.handler = handler;
    }

    /**
     * params[0] is sent as bookid and params[1] as num, so execute needs at least two integers;
     * with fewer, the worker thread throws ArrayIndexOutOfBoundsException. The stored ggid is
     * added alongside them.
     */
    protected ApiResponse loadChapter(Integer... params) {
        Map<String, Object> postValues = ApiUtil.buildCommonParams();
        postValues.put("bookid", params[0]);
        postValues.put("num", params[1]);
        String ggid = SharedPrefsHelper.getString2(context, "ggid");
        postValues.put("ggid", ggid);

        return ApiUtil.getCachedOrFetchRaw(ApiPaths.vipRecommendPath,
                postValues, false, null);
    }
}
