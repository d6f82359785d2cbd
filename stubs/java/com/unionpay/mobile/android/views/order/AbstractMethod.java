// Stand-in for UnionPay's order-panel content view base (not served): a LinearLayout with its two listener types.
package com.unionpay.mobile.android.views.order;

import android.content.Context;
import android.widget.LinearLayout;

public abstract class AbstractMethod extends LinearLayout {

    public interface a {
    }

    public interface b {
        void a(String label, String href);
    }

    public AbstractMethod(Context context) {
        super(context);
    }
}
