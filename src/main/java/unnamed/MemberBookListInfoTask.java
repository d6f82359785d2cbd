/*
 * Requests one MemberBookList by id from the server on a worker thread and posts the parsed object
 * to the caller's Handler as MSG_BOOK_DETAIL. The id is fixed at construction. doInBackground
 * calls requestBookDetail, and onPostExecute forwards its result to sendBookDetail.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 书籍详情异步任务
 */
public class MemberBookListInfoTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int MSG_BOOK_DETAIL = 1002;

    private Context context;
    private Handler handler;

    /**
     * Sent as the "id" parameter of the request.
     */
    private String bookId;

    private Gson gson = new GsonBuilder().create();

    public MemberBookListInfoTask(Context context, Handler handler, String bookId) {
        this.context = context;
        this.handler = handler;
        this.bookId = bookId;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return requestBookDetail((Void[]) params);
    }

    /**
     * Returns null when there is no response or its content does not parse as a MemberBookList.
     * Errors are logged and swallowed.
     */
    protected MemberBookList requestBookDetail(Void... params) {
        MemberBookList ext = null;

        Map<String, Object> commonParams = ApiUtil.buildCommonParams();
        commonParams.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        commonParams.put("id", bookId);

        ApiResponse response = ApiUtil.getCachedOrFetch( ApiPaths.memberBookListInfoPath, commonParams, false, null);

        if (response != null) {
            try {
                Type exType = new TypeToken<MemberBookList>(){}.getType();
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
        sendBookDetail((MemberBookList) result);
    }

    /**
     * A null result is posted too, so the receiver must check obj.
     */
    protected void sendBookDetail(MemberBookList result) {
        super.onPostExecute(result);
        handler.obtainMessage(MSG_BOOK_DETAIL, result).sendToTarget();
    }

}
