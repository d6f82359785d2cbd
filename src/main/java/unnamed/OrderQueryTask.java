/*
 * Queries the status of an order by ggid and order number and posts the parsed OrderResult to the
 * caller's Handler under WHAT_ORDER_QUERY. Both values are execute arguments, and only the handler
 * is kept from the constructor. No response or an unparseable body reaches the Handler as null.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Map;

public class OrderQueryTask extends BaseAsyncTask<String, Object, Object> {
    public static final int WHAT_ORDER_QUERY = 0x3E9;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();

    public OrderQueryTask(Context context, Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(String... params) {
        return queryOrder((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverOrder((OrderResult) result);
    }

    /**
     * params[0] is the ggid and params[1] the order number, sent as out_order_id; fewer than two
     * arguments throws ArrayIndexOutOfBoundsException before the request.
     */
    protected OrderResult queryOrder(String... params) {
        OrderResult orderResult = null;
        String ggid = params[0];
        String orderNo = params[1];

        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put("out_order_id", orderNo);
        map.put("ggid", ggid);
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.orderStatusPath, map,
                false, null);

        // Without a response null is returned directly; otherwise a parse failure is logged and
        // orderResult stays null.
        if (resp == null) {
            return null;
        } else {
            try {
                orderResult = gson.fromJson(resp.Content, OrderResult.class);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("------", "regist-->" + e.toString());
            }
        }
        return orderResult;
    }

    /**
     * Calls the base onPostExecute, then posts the result under WHAT_ORDER_QUERY.
     */
    protected void deliverOrder(OrderResult result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_ORDER_QUERY, result).sendToTarget();
    }
}
