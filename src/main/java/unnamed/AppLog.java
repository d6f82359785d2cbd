package unnamed;

import android.util.Log;

/**
 * 日志：固定标签的单参数输出
 */
public class AppLog {
    private static final String TAG = "bookv4";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
