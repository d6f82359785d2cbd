// Stand-in for UnionPay's order-panel button bar (minified as CViewMethods; not served): a LinearLayout whose
// button reports its index to its listener.
package com.unionpay.mobile.android.views.order;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.HashMap;

public class CViewMethods extends LinearLayout {

    public interface a {
        void b(int index);
    }

    private a listener;
    private Drawable icon;
    private int flags;
    private HashMap<Integer, String> labels;
    private HashMap<Integer, Drawable> buttons;
    private String text;

    public CViewMethods(Context context) {
        super(context);
    }

    public static a a(CViewMethods view) {
        return view.listener;
    }

    public void a(Drawable icon) {
        this.icon = icon;
    }

    public void a(int flags) {
        this.flags = flags;
    }

    public void a(HashMap<Integer, String> labels) {
        this.labels = labels;
    }

    public void b(HashMap<Integer, Drawable> buttons) {
        this.buttons = buttons;
    }

    public CViewMethods a(String text) {
        this.text = text;
        return this;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** Builds the bar: one button with the text, reporting index 0. */
    public void a() {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.b(0);
                }
            }
        });
        addView(button);
    }
}
