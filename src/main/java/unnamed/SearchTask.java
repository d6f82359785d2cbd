/*
 * Sends a condition string to the order-ticket endpoint on a worker thread and parses the reply as
 * a list of Coupon. It splits each coupon's name into title and content, then posts the list to
 * the caller's Handler as MSG_SEARCH. The conditions are fixed at construction and go out as the
 * "conditions" parameter.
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

public class SearchTask extends BaseAsyncTask<Void, Object, Object>{
    public static final int MSG_SEARCH = 289;

    private Context context;
    private Handler handler;
    @SuppressWarnings("unused")
    private int resultCount;

    private Gson gson = new GsonBuilder().create();

    private String searchConditions;

    public SearchTask(Context context, Handler handler, String searchConditions) {
        this.context = context;
        this.handler = handler;
        this.searchConditions = searchConditions;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Void... params) {
        return searchBooks((Void[]) params);
    }

    /**
     * Returns null when there is no response or the content fails to parse.
     */
    @SuppressWarnings("unchecked")
    protected List<Coupon> searchBooks(Void... params) {
        List<Coupon> ext = null;

        Map<String, Object> commonParams = ApiUtil.buildCommonParams();
        commonParams.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        commonParams.put("conditions", searchConditions);

        ApiResponse response = ApiUtil.getCachedOrFetch( ApiPaths.orderTicketPath, commonParams, false, null);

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
                // The split runs before spaces are stripped, so it sees the original words. For
                // example, name "Gift 5off" gives title "Gift", content "5off" and name
                // "Gift5off". With no space, the whole name becomes the title and content keeps
                // its parsed value.
                String[] coupons=c.name.split(" ");
                c.name= c.name.replace(" ", "");
                c.title=coupons[0];
                if (coupons.length > 1) c.content=coupons[1];

            }
        }

        return ext;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(Object result) {
        sendSearchResults((List<Coupon>) result);
    }

    /**
     * Posts even a null list.
     */
    protected void sendSearchResults(List<Coupon> result) {
        super.onPostExecute(result);
        handler.obtainMessage(MSG_SEARCH, result).sendToTarget();
    }


}
