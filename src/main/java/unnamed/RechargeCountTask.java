/*
 * Fetches the user's recharge sum from ApiPaths.myRechargeSumPath using the stored ggid. The raw
 * Content string is stored in CacheStore under "recharge_count" and posted unparsed to the Handler
 * as MSG_RECHARGE_COUNT. A null response delivers null and skips the cache write.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.Map;

public class RechargeCountTask extends BaseAsyncTask<Void, Object, Object> {

    private Context context;
    private CacheStore cache = CacheStore.getInstance();
    private Handler handler;

    public static final int MSG_RECHARGE_COUNT = 2000;

    @Override
    protected Object doInBackground(Void... params) {
        return runInBackground((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((String) result);
    }

    public RechargeCountTask(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
    }

    protected String  runInBackground(Void... params) {
        return loadRechargeCount();
    }

    private String loadRechargeCount()
    {
        Map<String, Object> postValues = ApiUtil.buildCommonParams();

        String ggid = SharedPrefsHelper.getString2(context, "ggid");
        postValues.put("ggid", ggid);
        // The same "recharge_count" key is passed here and used for the cache write below.
        ApiResponse  sodoResponse =  ApiUtil.getCachedOrFetch(ApiPaths.myRechargeSumPath,
                postValues,true,"recharge_count");
        if(sodoResponse==null)
        {
            return null;
        }
        //写缓存
        try {
            // Runs for any non-null response, since Success is not checked. An IOException is
            // logged, and the content is still returned.
            cache.put("recharge_count", sodoResponse.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sodoResponse.Content;
    }

    protected void deliverResult(String result)
    {
        super.onPostExecute(result);
        // obj is the raw content string or null.
        Message message = handler.obtainMessage(MSG_RECHARGE_COUNT, result);
        message.sendToTarget();
    }
}
