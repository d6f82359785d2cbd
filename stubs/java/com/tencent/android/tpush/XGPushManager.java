// Stand-in for Tencent XG push (not served): a device push service can't be had; registering only records the request.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;

public class XGPushManager {
    static boolean registered;

    public static void registerPush(Context context) {
        registered = true;
    }

    public static void registerPush(Context context, String account, XGIOperateCallback callback) {
        registered = true;
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        return null;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
