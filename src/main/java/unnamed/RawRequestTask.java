/*
 * Sends one of two member requests and passes the unparsed ApiResponse to the caller's Handler as
 * MSG_RAW. The mode chosen at construction picks the endpoint. doInBackground and onPostExecute
 * route through requestRaw and sendRawResult.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * Just do raw request
 *
 */
public class RawRequestTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int MSG_RAW = 10020;

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_TYPED = 1;

    private Context context;
    private Handler handler;
    private int mode;
    /**
     * Sent as "type" only in MODE_TYPED. The three-argument constructor leaves it at 0.
     */
    private int type;

    public RawRequestTask(Context context, Handler handler, int mode) {
        this.context = context;
        this.handler = handler;
        this.mode = mode;
    }

    public RawRequestTask(Context context, Handler handler, int mode, int type) {
        this.context = context;
        this.handler = handler;
        this.mode = mode;
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Void... params) {
        return requestRaw((Void[]) params);
    }

    protected ApiResponse requestRaw(Void... params) {
        Map<String, Object> commonParams = ApiUtil.buildCommonParams();
        commonParams.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        String url = null;

        // MODE_DEFAULT calls memberInfoPath with just the common parameters. MODE_TYPED calls
        // buyMemberPath and adds the "type" value.
        if (mode == MODE_DEFAULT) {
            url = ApiPaths.memberInfoPath;
        } else if (mode == MODE_TYPED) {
            url = ApiPaths.buyMemberPath;
            commonParams.put("type", type);
        }

        // The Raw variant hands back the response itself, so no Gson step follows and parsing is
        // left to the handler.
        ApiResponse response = ApiUtil.getCachedOrFetchRaw( url, commonParams, false, null);

        return response;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        sendRawResult((ApiResponse) result);
    }

    protected void sendRawResult(ApiResponse result) {
        super.onPostExecute(result);
        handler.obtainMessage(MSG_RAW, result).sendToTarget();
    }

}
