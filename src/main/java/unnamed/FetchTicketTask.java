/*
 * Sends a month and a ticket id (params[0], params[1]) with the stored ggid to buyDollPath through
 * getCachedOrFetchRaw. The whole ApiResponse is posted unparsed to the handler as MSG_TICKET, and
 * the receiver must interpret its fields and handle null.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class FetchTicketTask extends BaseAsyncTask<String, Object, Object> {
    public static final int MSG_TICKET = 0x271B;
    private Handler handler;
    private Context context;

    private CacheStore cache = CacheStore.getInstance();

    @Override
    protected Object doInBackground(String... params) {
        return fetchTicket((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((ApiResponse) result);
    }

    public FetchTicketTask(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
    }

    protected ApiResponse fetchTicket(String... params) {
        Map<String, Object> queryMap = ApiUtil.buildCommonParams();
        // Both params are required; with fewer than two, an ArrayIndexOutOfBoundsException escapes
        // the background method, because nothing here catches it.
        queryMap.put("month", params[0]);
        queryMap.put("ticketid", params[1]);
        queryMap.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
        ApiResponse resp = ApiUtil.getCachedOrFetchRaw(ApiPaths.buyDollPath,
                queryMap, false, null);
        return resp;
    }

    protected void deliverResult(ApiResponse resp) {
        super.onPostExecute(resp);
        handler.obtainMessage(MSG_TICKET, resp).sendToTarget();
    }
}
