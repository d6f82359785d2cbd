/*
 * Sends a recharge request for a ggid and amount and posts the parsed MoneyResult to the caller's
 * Handler under WHAT_RECHARGE. Both values come from the execute arguments, not from stored
 * preferences, and only the handler is kept from the constructor. A missing response or a parse
 * error reaches the Handler as null.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.Map;

public class MoneyRechargeTask extends BaseAsyncTask<String, Object, Object> {
    public static final int WHAT_RECHARGE = 0x2715;
    private Handler handler;//异步请求的回调

    @Override
    protected Object doInBackground(String... params) {
        return rechargeMoney((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverRecharge((MoneyResult) result);
    }

    public MoneyRechargeTask(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * params must hold at least two strings, params[0] the ggid and params[1] the amount; fewer
     * throws ArrayIndexOutOfBoundsException before any request. For example, arguments "42" and
     * "10" send ggid=42 and money=10.
     */
    protected MoneyResult rechargeMoney(String... params) {
        MoneyResult moneyResult = null;
        String amount = params[1];
        String ggid = params[0];
        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put("money", amount);
        map.put("ggid", ggid);
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.qifuReqPath, map,
                false, null);

        // A null response returns null at once; a parse exception is logged and leaves moneyResult
        // null.
        if (resp != null) {
            try {
                Gson gson = new GsonBuilder().create();
                moneyResult = gson.fromJson(resp.Content, MoneyResult.class);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("------", "regist-->" + e.toString());
            }
        } else {
            return null;
        }
        return moneyResult;
    }

    /**
     * Base onPostExecute first, then the result is posted under WHAT_RECHARGE.
     */
    protected void deliverRecharge(MoneyResult result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_RECHARGE, result).sendToTarget();
    }
}
