/*
 * Reports that a chapter of a book was read, under the stored ggid, and only logs the outcome. No
 * Handler is involved and the task produces no result, so callers learn nothing of success or
 * failure.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public class ReadRecordTask extends BaseAsyncTask<String, Object, Object> {

    private static final String TAG = ReadRecordTask.class.getSimpleName();
    private Context context;

    public ReadRecordTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(String... params) {
        return postReadRecord((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverReadRecord((Void) result);
    }


    /**
     * params[0] is the book id and params[1] the menu id, both as strings; fewer than two
     * arguments throws ArrayIndexOutOfBoundsException.
     */
    protected Void postReadRecord(String... params) {
        String bookId = params[0];
        String menuId = params[1];
        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
        map.put("bookid", bookId);
        map.put("menuid", menuId);

        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.bookHistorySetPath, map, false, null);
        if (resp != null) {
            // Logs ErrorMsg when the call is not successful or the content is null or empty; a
            // null response logs nothing.
            if (!resp.Success || (resp.Content == null || resp.Content.equals(""))) {
                Logger.log(TAG, resp.ErrorMsg);
            }
        }
        return null;
    }

    /**
     * Only logs after calling the base onPostExecute.
     */
    protected void deliverReadRecord(Void result) {
        super.onPostExecute(result);
        Logger.log(TAG, "阅读记录");
    }


}
