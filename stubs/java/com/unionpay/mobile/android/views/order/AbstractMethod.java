// Stand-in for UnionPay's order-panel content view base (not served): a LinearLayout with its two listener types,
// a title and a hint shown once a() builds it.
package com.unionpay.mobile.android.views.order;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AbstractMethod extends LinearLayout {

    public interface a {
    }

    public interface b {
        void a(String label, String href);
    }

    protected a clickListener;
    protected Drawable icon;
    protected String title;
    protected String hint;

    public AbstractMethod(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Builds the view: its title and hint texts. */
    public void a() {
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        addView(titleView);
        TextView hintView = new TextView(getContext());
        hintView.setText(hint);
        addView(hintView);
    }

    public void a(Drawable icon) {
        this.icon = icon;
    }

    public void a(a listener) {
        this.clickListener = listener;
    }

    public void a(b listener) {
    }

    public void c(String title) {
        this.title = title;
    }

    public void d(String hint) {
        this.hint = hint;
    }
}
