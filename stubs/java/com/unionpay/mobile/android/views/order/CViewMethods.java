// Stand-in for UnionPay's order-panel button bar (minified as CViewMethods; not served): a LinearLayout whose
// buttons report their index to its listener.
package com.unionpay.mobile.android.views.order;

import android.content.Context;
import android.widget.LinearLayout;

public class CViewMethods extends LinearLayout {

    public interface a {
        void b(int index);
    }

    private a listener;

    public CViewMethods(Context context) {
        super(context);
    }

    public static a a(CViewMethods view) {
        return view.listener;
    }
}
