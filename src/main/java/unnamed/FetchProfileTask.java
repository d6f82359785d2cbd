/*
 * Fetches discountListPath with the common parameters plus the stored ggid under ApiPaths.ggidKey.
 * The body is parsed as a single DiscountListData object and posted to the handler as
 * MSG_USER_PROFILE. A missing response or a parse error posts null instead.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class FetchProfileTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int MSG_USER_PROFILE = 0x121;
    private Gson gson = new GsonBuilder().create();
    private Context context;
    private Handler handler;
    private int pageNumber;
    private static CacheStore cache = CacheStore.getInstance();

    @Override
    protected Object doInBackground(Void... params) {
        return fetchProfile((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((DiscountListData) result);
    }

    public FetchProfileTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    protected DiscountListData fetchProfile(Void... params) {
        Map<String, Object> queryMap = ApiUtil.buildCommonParams();
        String ggid = SharedPrefsHelper.getString2(context, "ggid");
        queryMap.put(ApiPaths.ggidKey, ggid);
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.discountListPath, queryMap,
                false, null);
        try {
            if (resp != null) {
                // A TypeToken of a non-generic class gives the same Type as
                // DiscountListData.class.
                Type type = new TypeToken<DiscountListData>() {
                }.getType();
                DiscountListData profile = gson.fromJson(resp.Content, type);
                return profile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null arrives here for both a missing response and bad JSON, so the receiver cannot tell
     * those cases apart.
     */
    protected void deliverResult(DiscountListData data) {
        super.onPostExecute(data);
        handler.obtainMessage(MSG_USER_PROFILE, data).sendToTarget();
    }

}
