/*
 * Requests the user's collected-book list on a worker thread and delivers it to the caller's
 * Handler as a MSG_COLLECT message on the main thread. doInBackground calls requestCollectList,
 * which parses the response into BookDetail objects, and onPostExecute passes the result to
 * sendCollectList.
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

public class CollectListTask extends BaseAsyncTask<Void, Object, Object>{
    public static final int MSG_COLLECT = 305;

    private Context context;
    private Handler handler;
    @SuppressWarnings("unused")
    private int unusedCount;

    private Gson gson = new GsonBuilder().create();

    public CollectListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Void... params) {
        return requestCollectList((Void[]) params);
    }

    /**
     * Yields null when no response comes back or the content is not a JSON array of BookDetail.
     * The exception is only logged.
     */
    protected List<BookDetail> requestCollectList(Void... params) {
        List<BookDetail> ext = null;

        Map<String, Object> commonParams = ApiUtil.buildCommonParams();
        commonParams.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));

        ApiResponse response = ApiUtil.getCachedOrFetch( ApiPaths.addsignBookPath, commonParams, false, null);

        if (response != null) {
            try {
                Type exType = new TypeToken<List<BookDetail>>(){}.getType();
                ext = gson.fromJson(response.Content, exType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ext;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        sendCollectList((List<BookDetail>) result);
    }


    /**
     * Posts even a null result, so the handler's MSG_COLLECT case must accept a null obj.
     */
    protected void sendCollectList(List<BookDetail> result) {
        super.onPostExecute(result);
        handler.obtainMessage(MSG_COLLECT, result).sendToTarget();
    }


}
