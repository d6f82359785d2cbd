/*
 * Asks the server for a value tied to the stored ggid and posts the raw response text to the
 * caller's Handler under WHAT_GGID. fetchGgid skips the request entirely when no ggid is stored.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class GgidTask extends BaseAsyncTask<Void, Object, Object> {

    public static final int WHAT_GGID = 0x25;

    private Context context;
    private Handler handler;

    public GgidTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchGgid((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverGgid((String) result);
    }


    /**
     * Three outcomes reach the Handler: "0" when no ggid is stored, the response content when a
     * request returns, and null otherwise.
     */
    protected String fetchGgid(Void... params) {
        try {
            String ggid = SharedPrefsHelper.getString2(context, "ggid");
            if (ggid == null || "".equals(ggid)) {
                // Returning "0" instead of null lets the receiver tell a missing ggid apart from a
                // failed request.
                return "0";
            }
            Map<String, Object> map = ApiUtil.buildCommonParams();
            // Uses the literal key "ggid" instead of ApiPaths.ggidKey used by other tasks.
            map.put("ggid", ggid);
            ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.unReadMsgCountPath2, map, false, null);
            if (resp != null) {
                return resp.Content;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls the base onPostExecute, then posts the string under WHAT_GGID.
     */
    protected void deliverGgid(String result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_GGID, result).sendToTarget();
    }

}
