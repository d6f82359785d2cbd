/*
 * Loads a recommended-app list (AppList), first from the cache key recommends and then from the
 * application-list endpoint when that cache is blank or expired. loadRecommends is a plain
 * synchronous method that always returns null and delivers results only through the Handler.
 * params[0] picks the message: 0x30 sends just top_item, 0x31 sends the whole AppList. The cache
 * path and the network path can both post, so a receiver may get two messages.
 */
package unnamed;

import com.google.gson.GsonBuilder;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

public class RecommendLoader {
    private static String TAG = "bdj";
    public static final int MSG_TOP_ITEM = 0x30;
    public static final int MSG_ALL_ITEMS = 0x31;
    private Context context;
    private Handler handler;
    private CacheStore cache = CacheStore.getInstance();

    public RecommendLoader(Context ctx, Handler handler) {
        this.context = ctx;
        this.handler = handler;
    }

    private AppList parseRecommends(String content) {
        AppList app = null;
        try {
            Type appListType = new TypeToken<AppList>() {
            }.getType();
            app = (AppList) (new GsonBuilder()).create().fromJson(content, appListType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return app;
    }

    /**
     * Any msgId other than 0x30 or 0x31 posts nothing. For 0x30 a null app sends null instead of
     * failing.
     */
    private void dispatchRecommends(int msgId, AppList app) {
        if(msgId == 0x30) {
            this.handler.obtainMessage(0x30, app == null ? null : app.top_item).sendToTarget();
        } else if(msgId == 0x31) {
            this.handler.obtainMessage(0x31, app).sendToTarget();
        }
    }

    public AppList loadRecommends(Integer...   params    ) {
        String cached = this.cache.loadCache("recommends");
        Logger.info(TAG,"推荐app 缓存:"+cached);
        if(!TextUtils.isEmpty(cached)) {
            AppList ret = this.parseRecommends(cached);
            if(ret != null) {
                // params[0] is read without a length check, so callers must pass at least one
                // value.
                this.dispatchRecommends(params[0].intValue(), ret);
            } else {
                // 48 equals 0x30, so an unparsable cache is reported as a null top item whatever
                // params[0] asked for.
                this.handler.obtainMessage(48, null).sendToTarget();
            }
        }

        if(DateTextUtils.isBlank(cached) || this.cache.isExpired("recommends", 1440)) {
            Map<String, Object> qparams = ApiUtil.buildCommonParams();
            qparams.put("ggid", SharedPrefsHelper.getString2(this.context, "ggid"));
            ApiResponse ret1 = ApiUtil.getCachedOrFetch(ApiPaths.applicationListPath, qparams, false, null);
            if(ret1 == null) {
                return null;
            }

            // app may be null if Content does not parse. It is still dispatched, and the raw
            // Content is still cached.
            AppList app = this.parseRecommends(ret1.Content);

            try {
                this.cache.saveCache("recommends", ret1.Content);
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.dispatchRecommends(params[0].intValue(), app);
        }

        return null;
    }
}
