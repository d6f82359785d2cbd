/*
 * Submits a message text to a target ggid on behalf of the ggid given to the constructor and posts
 * the server's reply content to the caller's Handler under WHAT_FEEDBACK. The text is URL-encoded
 * before sending. Too few arguments, no response or an unsuccessful response all reach the Handler
 * as null.
 */
package unnamed;

import android.os.Handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class SendMessageTask extends BaseAsyncTask<String, Object, Object> {
    public static final int WHAT_FEEDBACK = 0x22;
    private String ggid;
    private Handler handler;

    public SendMessageTask(String ggid, Handler handler) {
        this.handler = handler;
        this.ggid = ggid;
    }

    @Override
    protected Object doInBackground(String... params) {
        return submitFeedback((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverFeedback((String) result);
    }

    protected String submitFeedback(String... params) {
        // Needs at least two arguments, params[0] the message text and params[1] the target ggid;
        // otherwise null is returned without a request.
        if (params == null || params.length <= 1) {
            return null;
        }
        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put("ggid", ggid);
        try {
            // The text is URL-encoded as UTF-8 before being put in the map, so the server receives
            // the encoded form.
            map.put("content", URLEncoder.encode(params[0], "utf-8"));
            map.put("desggid", params[1]);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        ApiResponse resp = ApiUtil.getCachedOrFetchWithFlag(ApiPaths.addMessagePath, map, false,
                null, true);

        if (resp == null) {
            return null;
        } else {
            // Content is returned only when Success is set; a failed call falls through to null.
            if (resp.Success) {
                return resp.Content;
            }
        }
        return null;
    }

    /**
     * Base onPostExecute first, then the reply text, possibly null, is posted under WHAT_FEEDBACK.
     */
    protected void deliverFeedback(String result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_FEEDBACK, result).sendToTarget();
    }
}
