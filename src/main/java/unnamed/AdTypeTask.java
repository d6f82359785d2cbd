/*
 * Fetches the ad-type flags from the server on a worker thread, parses them as a list of
 * RecommendFlags, and writes the first entry's values to the "welcome" preferences on the main
 * thread. doInBackground hands off to requestAdTypes, and onPostExecute passes the parsed list to
 * saveAdTypes. Nothing is posted to the handler.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class AdTypeTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int MSG_AD_TYPE = 289;

    private Context context;
    @SuppressWarnings("unused")
    private int retryCount;
    private Handler handler;

    private Gson gson = new GsonBuilder().create();
    private static CacheStore cache = CacheStore.getInstance();

    public AdTypeTask(Context context, Handler handler) {
       this.context = context;
       this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object doInBackground(Void... params) {
        return requestAdTypes((Void[]) params);
    }

    /**
     * Returns null when the cached-or-fetched response is null or its content fails to parse as a
     * list. Parse errors are only logged.
     */
    protected List<RecommendFlags> requestAdTypes(Void... params) {
        List<RecommendFlags> ext = null;

        Map<String, Object> commonParams = ApiUtil.buildCommonParams();
        // Adds the stored "ggid" value to the shared request parameters.
        commonParams.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));

        ApiResponse response = ApiUtil.getCachedOrFetch( ApiPaths.apkAdvTypePath, commonParams, false, null);

        if (response != null) {
            try {
                Type exType = new TypeToken<List<RecommendFlags>>(){}.getType();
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
        saveAdTypes((List<RecommendFlags>) result);
    }


    /**
     * Does nothing for a null or empty list. For a non-empty list, each pass logs entry i but
     * writes entry 0's Type and Recommend under "type0" and "bookself0". For example,
     * [{Type:2,Recommend:5},{Type:3,Recommend:7}] leaves type0=2 and bookself0=5.
     */
    protected void saveAdTypes(List<RecommendFlags> result) {
        super.onPostExecute(result);
        if(result!=null&&result.size()>0){
            for(int i=0;i<result.size();i++){
                int type = result.get(0).Type;
                int text  =result.get(0).Recommend;
                Log.e("GetAdTypeUtil","type:"+type+",i:"+i+",text:"+result.get(i).Recommend+",type:"+result.get(i).Type);
                SharedPrefsHelper.putInt2(context, "welcome", "type" + 0,type);
                SharedPrefsHelper.putInt2(context, "welcome", "bookself" + 0,text);
            }
        }

    }

}
