/*
 * Loads the attendance notice text, cached under the key attend_tip_3_6_. fetchAttendTip first
 * posts any cached text with what 0x3f5. It calls the sign-notice endpoint only when the cache is
 * blank or isExpired reports it older than 1440, then saves and returns the new text.
 * deliverResult posts the return value with the same what, so a receiver can get two messages, and
 * the second carries null when the cache was still fresh.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.IOException;
import java.util.Map;

public class AttendTipTask extends BaseAsyncTask<String, Object, Object> {
    public static final int MESSAGE_WHAT = 0x3f5;
    private Handler handler;
    private CacheStore cache = CacheStore.getInstance();

    @Override
    protected Object doInBackground(String... params) {
        return fetchAttendTip((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    public AttendTipTask(Context ctx, Handler handler) {
        this.handler = handler;
    }

    protected String fetchAttendTip(String... params) {
        String result = null;
        String cached = this.cache.loadCache("attend_tip_3_6_");
        if(!DateTextUtils.isBlank(cached)) {
            this.handler.obtainMessage(MESSAGE_WHAT, cached).sendToTarget();
        }

        if(DateTextUtils.isBlank(cached) || this.cache.isExpired("attend_tip_3_6_", 1440)) {
            Map<String, Object> qparams = ApiUtil.buildCommonParams();
            ApiResponse response = ApiUtil.getCachedOrFetchWithFlag(ApiPaths.signNoticePath, qparams,
                    true, "attend_tip_3_6_", true);
            if(response == null) {
                return null;
            }

            if(DateTextUtils.isBlank(response.Content)) {
                return null;
            }

            result = response.Content;

            try {
                // A failed save is only logged; the fetched text is still returned and posted.
                this.cache.saveCache("attend_tip_3_6_", response.Content);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Null when the cache was fresh, the response was null or its Content was blank.
        return result;
    }

    protected void deliverResult(String response) {
        super.onPostExecute(response);
        this.handler.obtainMessage(MESSAGE_WHAT, response).sendToTarget();
    }
}
