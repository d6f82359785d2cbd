/*
 * Fetches the user's coupons filtered by a use type given at construction and reshapes each
 * coupon's name and time fields. The list is then posted to the caller's Handler as MSG_USE_TYPE.
 * doInBackground calls requestUseTypeList, and onPostExecute forwards its result to
 * sendUseTypeList.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class UseTypeListTask extends BaseAsyncTask<Void, Object, Object>{
    public static final int MSG_USE_TYPE = 289;

    private Context context;
    private Handler handler;
    @SuppressWarnings("unused")
    private int unusedCount;
    /**
     * Sent as "usetype". The value 2 also skips the time trimming below.
     */
    private int useType;

    private Gson gson = new GsonBuilder().create();

    public UseTypeListTask(Context context, Handler handler,int useType) {
        this.context = context;
        this.handler = handler;
        this.useType = useType;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Void... params) {
        return requestUseTypeList((Void[]) params);
    }

    /**
     * Returns null when there is no response or the content does not parse as a Coupon list.
     */
    protected List<Coupon> requestUseTypeList(Void... params) {
        List<Coupon> ext = null;

        Map<String, Object> commonParams = ApiUtil.buildCommonParams();
        commonParams.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        commonParams.put("usetype", useType);

        ApiResponse response = ApiUtil.getCachedOrFetch( ApiPaths.ticketListPath, commonParams, false, null);

        if (response != null) {
            try {
                Type exType = new TypeToken<List<Coupon>>(){}.getType();
                ext = gson.fromJson(response.Content, exType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(ext!=null){
            for(Coupon c:ext){
                // Unlike SearchTask, name keeps its spaces; only title and content are filled. For
                // example, "Gift 5off" gives title "Gift" and content "5off".
                String[] coupons=c.name.split(" ");
                c.title=coupons[0];
                if (coupons.length > 1) c.content=coupons[1];
                // For any use type other than 2, starttime and endtime are cut at their first
                // space, e.g. "day1 10:00" becomes "day1". Both fields must then contain a space
                // for substring to succeed.
                if(useType!=2){
                    c.starttime=c.starttime.substring(0,c.starttime.indexOf(" "));
                    c.endtime=c.endtime.substring(0,c.endtime.indexOf(" "));
                }
            }
        }

        return ext;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        sendUseTypeList((List<Coupon>) result);
    }


    protected void sendUseTypeList(List<Coupon> result) {
        super.onPostExecute(result);
        handler.obtainMessage(MSG_USE_TYPE, result).sendToTarget();
    }

}
