/*
 * Asks the receive-push-activity endpoint to claim one gift, named by giftId within a ggid, and
 * reports the outcome to a Handler. fetchGiftStatus returns true only when the response succeeds
 * with non-empty Content, and deliverResult posts that Boolean with MSG_GIFT_RECEIVED. A failed
 * response whose ErrorMsg is "0" or "1" first gets an extra MSG_GIFT_ERROR message carrying that
 * digit as arg1. In that case a receiver sees two messages, the error and then false.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

public class ActivityGiftTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int MSG_GIFT_RECEIVED = 1004;
    public static final int MSG_GIFT_ERROR=1005;
    private Handler handler;
    private String giftId;
    private String ggid;

    @Override
    protected Object doInBackground(Void... params) {
        return fetchGiftStatus((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Boolean) result);
    }

    public ActivityGiftTask(Context ctx, Handler handler, String ggid,String giftId) {
        this.handler = handler;
        this.ggid=ggid;
        this.giftId=giftId;
    }

    protected Boolean fetchGiftStatus(Void...  params   ) {
        Map<String, Object> qparams = ApiUtil.buildCommonParams();
        qparams.put("id", giftId);
        qparams.put("ggid",ggid);
        ApiResponse response = ApiUtil.getCachedOrFetchRaw(ApiPaths.receivePushActPath, qparams, false, null);


        if(response == null) {
            return false;
        } else {
            if(response.Success&&response.Content!=null&&!response.Content.equals("")){
             return response.Success;
            }else{

                   // Reaching here with Success true means the Content was empty; that case posts
                   // no error message. Other ErrorMsg values also post nothing extra.
                   if(!response.Success){
                       if(response.ErrorMsg.equals("0")){
                           handler.obtainMessage(MSG_GIFT_ERROR, 0,0,false).sendToTarget();
                       }else if(response.ErrorMsg.equals("1")){
                           handler.obtainMessage(MSG_GIFT_ERROR, 1,0,false).sendToTarget();
                       }
                   }
                return false;
            }

        }
    }

    protected void deliverResult(Boolean response) {
        super.onPostExecute(response);
        this.handler.obtainMessage(MSG_GIFT_RECEIVED, response).sendToTarget();
    }
}
