/*
 * Shows a launch image from cache first and refreshes the cache for a later launch.
 * loadStartDisplay parses any JSON under "cache_startdisplay" into LaunchImageInfo and posts it to
 * the Handler as MSG_START_DISPLAY before any network work, so display does not wait on the
 * request. It then fetches ApiPaths.startDisplayPath and writes the raw Content back under the
 * same key. The fresh data is seen only on a later run, and doInBackground returns null.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class StartDisplayTask extends BaseAsyncTask<Void, Object, Object> {
    private Handler handler;
    private CacheStore cache = CacheStore.getInstance();
    private Gson gson = new GsonBuilder().create();

    public final static int MSG_START_DISPLAY = 40;
    /**
     * Both strings are read from app resources when the class is first loaded, so
     * ReaderApplication's instance must exist by then.
     */
    public static String firstStartTime = ReaderApplication.getInstance().getResources().getString(R.string.firststarttime);
    public static String firstEndTime = ReaderApplication.getInstance().getResources().getString(R.string.firstendtime);

    public StartDisplayTask(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return loadStartDisplay((Void[]) params);
    }

    protected Void loadStartDisplay(Void... params) {
        String cacheJson = cache.get("cache_startdisplay");
        LaunchImageInfo startDisplayImage = null;
        if (!TextUtils.isEmpty(cacheJson)) {
            try {
                Type type = new TypeToken<LaunchImageInfo>() {}.getType();
                startDisplayImage = gson.fromJson(cacheJson, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sent even when nothing was cached or parsing failed, in which case obj is null and the
        // handler must accept that.
        Message msglStart = handler.obtainMessage(MSG_START_DISPLAY, startDisplayImage);
        msglStart.sendToTarget();

        Map<String, Object> postValues = ApiUtil.buildCommonParams();


        ApiResponse result = ApiUtil.getCachedOrFetch(
                ApiPaths.startDisplayPath, postValues, false, null);

        // A null response leaves the previously cached entry unchanged.
        if (result == null) {
            return null;
        }
        //写缓存
        try {
            // Overwrites the cached entry with the raw content. An IOException is logged and the
            // task still returns null.
            cache.put("cache_startdisplay", result.Content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
