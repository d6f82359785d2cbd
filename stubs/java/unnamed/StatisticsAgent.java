// Stand-in for Umeng analytics' MobclickAgent (minified; not served): analytics only records its configuration and the
// events it is given.
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatisticsAgent {
    static final List<String> events = new ArrayList<>();
    static UMAnalyticsConfig config;

    public static void startWithConfigure(UMAnalyticsConfig configure) {
        config = configure;
    }

    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.context = context;
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    private static void record(String event) {
        events.add(event);
    }

    public static void onResume(Context context) {
        record("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event) {
        record(event);
    }

    public static void onEvent(Context context, String event, String label) {
        record(event + " " + label);
    }

    public static void onLabeledEvent(Context context, String event, String label) {
        onEvent(context, event, label);
    }

    public static void onEventWithLabel(Context context, String event, String label) {
        onEvent(context, event, label);
    }

    public static void onEventLabel(Context context, String event, String label) {
        onEvent(context, event, label);
    }

    public static void onEventValue(Context context, String event, String label) {
        onEvent(context, event, label);
    }

    public static void onSimpleEvent(Context context, String event) {
        onEvent(context, event);
    }

    public static void onPageStart(String page) {
        record("page start " + page);
    }

    public static void onPageEnd(String page) {
        record("page end " + page);
    }

    public static void onPageResume(Context context) {
        onResume(context);
    }

    public static void onPagePause(Context context) {
        onPause(context);
    }

    public static void setPageTracking(boolean enabled) {
    }

    public static void setReportEnabled(boolean enabled) {
    }

    public static void setDebugMode(boolean debug) {
    }
}
