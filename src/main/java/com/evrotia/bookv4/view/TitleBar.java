/*
 * Wraps a title bar whose children are looked up by id on every call: a centre title text, a left
 * image button, a right text view and a progress bar. The bar inflates nothing itself, so each
 * method works only once those children are inside it, and a missing child gives null and a
 * NullPointerException. The static from() helpers find the bar by R.id.title_bar, the same id
 * setTitleBg uses.
 */
package com.evrotia.bookv4.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

public class TitleBar extends RelativeLayout {
    public static final int ID_BTN_TITLE_BAR_LEFT = R.id.bt_back;
    public static final int ID_BTN_TITLE_BAR_RIGHT = R.id.pb_attendance;

    private static final int ID_TXT_TITLE_BAR_TITLE = R.id.tv_head;
    private static final int ID_TITLE_BAR_RIGHT_TXT = R.id.tv_right;
    private static final int ID_TITLE_BAR_COLOR = R.id.title_bar;

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBar(Context context) {
        super(context);
    }

    /**
     * Returns null when nothing under the given view has that id, and the cast fails if the found
     * view is not a TitleBar.
     */
    public static TitleBar from(View view) {
        return (TitleBar) view.findViewById(R.id.title_bar);
    }

    public static TitleBar from(Activity activity) {
        return (TitleBar) activity.findViewById(R.id.title_bar);
    }

    public void setTitleText(int resId) {
        ((TextView) findViewById(ID_TXT_TITLE_BAR_TITLE)).setText(resId);
    }

    public void setTitleText(CharSequence txt) {
        ((TextView) findViewById(ID_TXT_TITLE_BAR_TITLE)).setText(txt);
    }

    /**
     * Also forces the left image visible, so calling this after setLeftBtnGone shows it again.
     */
    public void bindLeftBtn(View.OnClickListener listener) {
        ImageView imgBtnLeft = (ImageView) findViewById(ID_BTN_TITLE_BAR_LEFT);
        imgBtnLeft.setVisibility(View.VISIBLE);
        imgBtnLeft.setOnClickListener(listener);
    }

    public void setRightText(int resId) {
        ((TextView) findViewById(ID_TITLE_BAR_RIGHT_TXT)).setText(resId);
    }

    /**
     * The clickable right control is the tv_right text view, the same one setRightText fills; the
     * id named as the right button is only read by getRightBar, as a progress bar.
     */
    public void bindRightBtn(View.OnClickListener listener) {
        TextView textView = (TextView) findViewById(ID_TITLE_BAR_RIGHT_TXT);
        textView.setVisibility(VISIBLE);
        textView.setOnClickListener(listener);
    }

    public void setLeftBtnBackground(int icon) {
        ((ImageView) findViewById(ID_BTN_TITLE_BAR_LEFT)).setBackgroundResource(icon);
    }

    public void setLeftBtnGone() {
        ((ImageView) findViewById(ID_BTN_TITLE_BAR_LEFT)).setVisibility(View.GONE);
    }

    /**
     * 改变顶部标题栏背景颜色
     */
    public void setTitleBg(int resColor) {
        // findViewById checks this view's own id before its children, so if the bar itself carries
        // R.id.title_bar the colour is set on the bar.
        findViewById(ID_TITLE_BAR_COLOR).setBackgroundColor(resColor);
    }
    
    public TextView getMiddleTitle() {
        return (TextView) findViewById(ID_TXT_TITLE_BAR_TITLE);
    }
    
    public ProgressBar getRightBar() {
        return (ProgressBar) findViewById(ID_BTN_TITLE_BAR_RIGHT);
    }
}
