// Stand-in for Tencent XG push (not served): a device push service can't be had; registering only records the request.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    static boolean registered;

    public static void registerPush(Context context) {
        registered = true;
    }
}
