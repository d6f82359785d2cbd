/*
 * Sends params[0] as id, with the common parameters and stored ggid, to delMessagePath and returns
 * the raw response body. It returns null when no response arrives or any step throws.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

public class FetchDetailTask extends BaseAsyncTask<String, Object, Object> {
    private Context context;

    @Override
    protected Object doInBackground(String... params) {
        return fetchDetail((String[]) params);
    }

    public FetchDetailTask(Context context) {
        this.context = context;
    }

    protected String fetchDetail(String... params) {
        Map<String, Object> queryMap = ApiUtil.buildCommonParams();
        try {
            queryMap.put("ggid", SharedPrefsHelper.getString2(context, "ggid"));
            // An empty params array throws here; the catch below turns that into a null result.
            queryMap.put("id", params[0]);
            ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.delMessagePath, queryMap, false, null);
            if (resp == null) {
                return null;
            }
            return resp.Content;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
