// Stand-in for UnionPay's log helper (minified as h; not served): writes to the Android log.
package com.unionpay.mobile.android.utils;

import android.util.Log;

public class h {
    public static void c(String tag, String msg) {
        Log.d(tag, msg);
    }
}
