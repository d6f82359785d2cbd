/*
 * Fetches a single Coupon from the server on a worker thread and posts it to the caller's Handler
 * as MSG_ITEM. doInBackground calls requestItemDetail, which sends the common parameters plus the
 * stored "ggid", and onPostExecute hands the result to sendItemDetail.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class ItemDetailTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int MSG_ITEM = 289;

    private Context context;
    private Handler handler;
    @SuppressWarnings("unused")
    private int pendingFlag;
    @SuppressWarnings("unused")
    private int unusedCount;

    private Gson gson = new GsonBuilder().create();

    public ItemDetailTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Void... params) {
        return requestItemDetail((Void[]) params);
    }

    /**
     * Gson parses the content as one Coupon object, not a list. A null response or unparsable
     * content gives null, and the exception is only logged.
     */
    protected Coupon requestItemDetail(Void... params) {
        Coupon ext = null;

        Map<String, Object> commonParams = ApiUtil.buildCommonParams();
        commonParams.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));

        ApiResponse response = ApiUtil.getCachedOrFetch( ApiPaths.moneyTicketPath, commonParams, false, null);

        if (response != null) {
            try {
                Type exType = new TypeToken<Coupon>(){}.getType();
                ext = gson.fromJson(response.Content, exType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ext;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        sendItemDetail((Coupon) result);
    }




    /**
     * Sends the message whatever the result, so a failed request reaches the handler as MSG_ITEM
     * with a null obj.
     */
    protected void sendItemDetail(Coupon result) {
        super.onPostExecute(result);
        handler.obtainMessage(MSG_ITEM, result).sendToTarget();
    }

}
