package com.evrotia.bookv4.ui;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 带碎片页面的基类：日间/夜间模式（夜间在页面上盖一层半透明黑色）
 */
public class BaseFragmentActivity extends FragmentActivity {
    private View nightView;

    public void applyTheme(boolean night) {
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        if (night && nightView == null) {
            nightView = new View(this);
            nightView.setBackgroundColor(Color.argb(128, 0, 0, 0));
            content.addView(nightView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (!night && nightView != null) {
            content.removeView(nightView);
            nightView = null;
        }
    }
}
