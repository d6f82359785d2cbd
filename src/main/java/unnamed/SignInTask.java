/*
 * Submits a sign-in for a given date to the add-sign endpoint, together with the ggid from shared
 * preferences. The raw ApiResponse, which may be null, goes to the Handler with what 0x3e9, and
 * the receiver inspects it; nothing is parsed here.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class SignInTask extends BaseAsyncTask<String, Object, Object> {
    private Context context;
    private Handler handler;
    public static final int MESSAGE_WHAT = 0x3e9;

    @Override
    protected Object doInBackground(String... params) {
        return fetchDaily((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ApiResponse) result);
    }

    public SignInTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected ApiResponse fetchDaily(String... params) {
        Map<String, Object> qparams = ApiUtil.buildCommonParams();
        // params[0] is the date string and must be present.
        qparams.put("date", params[0]);
        qparams.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
        return ApiUtil.getCachedOrFetchRaw(ApiPaths.addSignPath, qparams, false, null);
    }

    protected void deliverResult(ApiResponse response) {
        super.onPostExecute(response);
        this.handler.obtainMessage(MESSAGE_WHAT, response).sendToTarget();
    }
}
