/*
 * Submits feedback to suggestionPath: a text, a contact string and an optional log, together with
 * the common parameters and stored ggid. The text and log are URL-encoded as UTF-8. The background
 * method returns true when the response reports success, false when it does not, and null when no
 * response arrives. That value is posted to the handler as MSG_FEEDBACK_SENT. After a successful
 * send that included a log, the log file under AppException's path is deleted and
 * BookDownloader.clearAll is called.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.common.AppException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class FeedbackTask extends BaseAsyncTask<String, Object, Object> {

    public static final int MSG_FEEDBACK_SENT = 0x3E9;
    private Context context;
    private Handler handler;
    private CacheStore cache;

    @Override
    protected Object doInBackground(String... params) {
        return submitFeedback((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Boolean) result);
    }

    public FeedbackTask(Context context, Handler handler) {
        this.cache = CacheStore.getInstance();
        this.context = context;
        this.handler = handler;
    }

    /**
     * params[0] and params[1] are required; a two-element array sends no log.
     */
    protected Boolean submitFeedback(String... params) {
        Map<String, Object> queryMap = ApiUtil.buildCommonParams();
        try {
            // If encoding throws, the suggest key is left out, but the request is still sent.
            queryMap.put("suggest", URLEncoder.encode(params[0], "utf-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        queryMap.put("mobile", params[1]);
        if (params.length > 2) {
            try {
                //有错误日志，编码之
                queryMap.put("log", URLEncoder.encode(params[2], "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String ggid = SharedPrefsHelper.getString2(context, "ggid");
        queryMap.put("ggid", ggid);
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.suggestionPath,
                queryMap, false, null);
        if (resp == null) {
            return null;
        } else if (resp.Success) {
            // 删除log文件
            try {
                // Cleanup runs only when a log was supplied and the server reported success, so
                // after a failed send the log file is left in place.
                if ((params.length > 2) && (params[2] != null)) {
                    File file = new File(AppException.filepath);
                    if (file.exists()) {
                        File desFile = new File(AppException.filepath
                                + AppException.filename);
                        if (desFile.exists()) {
                            desFile.delete();
                        }
                    }
                    BookDownloader.getInstance().clearAll();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        } else {
            return false;
        }
    }

    protected void deliverResult(Boolean data) {
        super.onPostExecute(data);
        handler.obtainMessage(MSG_FEEDBACK_SENT, data).sendToTarget();
    }

}
