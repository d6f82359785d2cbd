// Stand-in for Umeng analytics' MobclickAgent (minified as byx; not served): analytics only records its configuration.
package unnamed;

import android.content.Context;

public class byx {
    static b config;

    public static void a(b configure) {
        config = configure;
    }

    /** MobclickAgent.UMAnalyticsConfig */
    public static class b {
        final Context context;
        final String appKey;
        final String channelId;

        public b(Context context, String appKey, String channelId) {
            this.context = context;
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }
}
