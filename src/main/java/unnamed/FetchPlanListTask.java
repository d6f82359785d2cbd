/*
 * Fetches apkDomainListUrl with only the common parameters, parses the body as a list of PlanItem
 * and posts it to the handler as MSG_PLAN_LIST.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FetchPlanListTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int MSG_PLAN_LIST = 0x3E9;
    private Handler handler;

    @Override
    protected Object doInBackground(Void... params) {
        return fetchPlanList((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }

    public FetchPlanListTask(Context context, Handler handler) {
        this.handler = handler;
    }

    protected List<PlanItem> fetchPlanList(Void... params) {
        // The empty list survives only when parsing throws. A missing response returns null, and
        // Gson yields null for an empty body, so the receiver may get an empty list, a parsed list
        // or null.
        List<PlanItem> plans = new ArrayList<PlanItem>();
        Map<String, Object> queryMap = ApiUtil.buildCommonParams();
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.apkDomainListUrl, queryMap,
                false, null);
        if (resp == null) {
            return null;
        }
        try {
            Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<List<PlanItem>>() {
            }.getType();
            plans = gson.fromJson(resp.Content, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plans;
    }

    protected void deliverResult(List<PlanItem> data) {
        super.onPostExecute(data);
        handler.obtainMessage(MSG_PLAN_LIST, data).sendToTarget();
    }

}
