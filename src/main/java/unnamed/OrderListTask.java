/*
 * Fetches activityTopicPath with the common parameters and the stored ggid under ApiPaths.ggidKey.
 * The body is parsed as a list of BannerItem and posted to the handler as MSG_ORDER_LIST, or null
 * on a missing response or a parse error. No CacheStore entry is read or written.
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

public class OrderListTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int MSG_ORDER_LIST = 0x151;
    private Gson gson = new GsonBuilder().create();
    private Context context;
    private Handler handler;
    private int pageNumber;

    @Override
    protected Object doInBackground(Void... params) {
        return loadOrderList((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }

    public OrderListTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected List<BannerItem> loadOrderList(Void... params) {
        Map<String, Object> queryMap = ApiUtil.buildCommonParams();
        String ggid = SharedPrefsHelper.getString2(context, "ggid");
        queryMap.put(ApiPaths.ggidKey, ggid);
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.activityTopicPath, queryMap,
                false, null);
        try {
            if (resp != null) {
                Type type = new TypeToken<List<BannerItem>>() {
                }.getType();
                // Gson yields null for an empty body, so an empty response also reaches the
                // handler as null.
                List<BannerItem> urls = gson.fromJson(resp.Content, type);
                return urls;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The handler receives null for every failure case, so it must guard before using the list.
     */
    protected void deliverResult(List<BannerItem> urls) {
        super.onPostExecute(urls);
        handler.obtainMessage(MSG_ORDER_LIST, urls).sendToTarget();
    }
}
