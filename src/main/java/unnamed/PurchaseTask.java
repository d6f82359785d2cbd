/*
 * Sends a signed request for one book, amount and product code to ApiPaths.vipRewardPath and
 * reports the outcome to a Handler. The constructor snapshots version code, channel and source id
 * from AppConfig. runInBackground calls purchase. A failed response is posted there as
 * MSG_PURCHASE_NO_MONEY or as MSG_PURCHASE_OK with false. A success is posted later by
 * deliverResult as MSG_PURCHASE_OK with true. A null response, from no network or a request error,
 * posts nothing.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.evrotia.bookv4.common.AppException;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.HashMap;
import java.util.Map;

public class PurchaseTask extends BaseAsyncTask<Void, Object, Object> {
    private int versionCode;
    private String channel;
    private int sourceId;
    private int bookId;

    private Handler handler;
    private int amount;
    private String productCode;

    public final static int MSG_PURCHASE_OK = 1003;
    public final static int MSG_PURCHASE_NO_MONEY = 1004;
    private AppConfig appConfig;

    @Override
    protected Object doInBackground(Void... params) {
        return runInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Boolean) result);
    }

    public PurchaseTask(Context context, Handler handler, int bookId, int amount,
                        String productCode) {
        this.handler = handler;
        appConfig = AppConfig.getInstance();
        versionCode = appConfig.getVersionInfo().versionCode;
        channel = appConfig.getChannel(0);
        sourceId = appConfig.getSourceId();
        this.bookId = bookId;
        this.amount = amount;
        this.productCode = productCode;
    }

    public ApiResponse purchase(int versionCode,
                                int bookId, String channel, int sourceId, String productCode,
                                int amount) {
        SignUtil valid = new SignUtil();
        // int plus String concatenates as text: bookId, channel, sourceId, amount, then the salt.
        // Book 7, channel "c", source 3 and amount 100 give "7c3100" followed by the salt, and any
        // change in order changes the signature.
        String key = bookId + channel + Integer.toString(sourceId) + amount
                + ApiPaths.salt3gbook;
        String pass = valid.sign(key);
        // With no network the method returns null before any parameters are built.
        if (!AppConfig.isNetworkAvailable((ReaderApplication
                .getInstance()))) {
            return null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put(ApiPaths.bookIdKey, bookId);
        params.put(ApiPaths.midKey, channel);
        params.put(ApiPaths.pidKey, sourceId);
        params.put("guli", amount);
        params.put(ApiPaths.passKey, pass);
        // The productCode argument is what is sent under ApiPaths.ggidKey.
        params.put(ApiPaths.ggidKey, productCode);
        params.put(ApiPaths.versionCodeKey, versionCode);
        params.put("producttype", "shuchong");
        ApiResponse result = null;
        try {
            result = ApiClient.request(ApiPaths.vipRewardPath, params, false, false);
        } catch (AppException e) {
            e.printStackTrace();
        }
        return result;
    }

    protected Boolean runInBackground(Void... params) {
        ApiResponse response = purchase(versionCode, bookId, channel, sourceId,
                productCode, amount);
        if (response != null && response.Success) {
            return true;
        } else if (response != null && !response.Success) {
            // Content "no_money" selects the dedicated message. Any other failure posts
            // MSG_PURCHASE_OK with obj false.
            if (response.Content != null && response.Content.equals("no_money")) {
                handler.obtainMessage(MSG_PURCHASE_NO_MONEY).sendToTarget();
            } else {
                handler.obtainMessage(MSG_PURCHASE_OK, false).sendToTarget();
            }
            return false;
        } else {
            return false;
        }
    }

    protected void deliverResult(Boolean result) {
        super.onPostExecute(result);
        // Failures were already posted from runInBackground, so only true is posted here and the
        // handler gets one message per outcome.
        if (result) {
            handler.obtainMessage(MSG_PURCHASE_OK, result).sendToTarget();
        }
    }

}
