/*
 * Fetches a Profile for the stored ggid and posts it to the caller's Handler under WHAT_PROFILE.
 * doInBackground returns fetchProfile's object, onPostExecute casts it back and deliverProfile
 * sends it. A missing response or an unparseable body yields null, which is posted too.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.content.Context;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class ProfileTask extends BaseAsyncTask<Void, Object, Object> {
    public static final int WHAT_PROFILE = 0x121;
    private int reserved;
    private Context context;
    private Handler handler;
    private Gson gson = new GsonBuilder().create();


    public ProfileTask(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return fetchProfile((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverProfile((Profile) result);
    }

    /**
     * Sends common parameters plus ggid; the parsed object is returned inside the try, so null
     * comes from a null resp or a Gson exception.
     */
    protected Profile fetchProfile(Void... params) {
        Map<String, Object> map = ApiUtil.buildCommonParams();
        map.put(ApiPaths.ggidKey, SharedPrefsHelper.getString2(context, "ggid"));
        ApiResponse resp = ApiUtil.getCachedOrFetch(ApiPaths.areaListPath, map, false, null);
        if (resp != null) {
            try {
                // The TypeToken gives Gson the Profile type to build.
                Type type = new TypeToken<Profile>() {
                }.getType();
                return gson.fromJson(resp.Content, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Calls the base onPostExecute, then posts the result under WHAT_PROFILE.
     */
    protected void deliverProfile(Profile result) {
        super.onPostExecute(result);
        handler.obtainMessage(WHAT_PROFILE, result).sendToTarget();
    }
}
