// Stand-in for UnionPay's drawable store (minified as c; not served): every id gives a blank drawable.
package com.unionpay.mobile.android.resource;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class c {
    private static c instance;

    public static c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    public Drawable a(int id) {
        return new ColorDrawable(0);
    }
}
