package com.evrotia.bookv4.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * 侧滑菜单：内容在上，菜单在下；打开左菜单时内容右移露出菜单，打开右侧菜单时内容左移（名字同 jfeinstein SlidingMenu）
 */
public class SlidingMenu extends RelativeLayout {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private FrameLayout behindFrame;
    private FrameLayout aboveFrame;
    private int mode = LEFT;
    private int behindOffset;
    private int shadowWidth;
    private int shadowDrawableRes;
    private float fadeDegree;
    private int touchModeAbove;
    private OnOpenedListener onOpenedListener;
    private OnClosedListener onClosedListener;
    /** 0 内容，1 左菜单，2 右侧菜单 */
    private int state;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindFrame = new FrameLayout(context);
        behindFrame.setVisibility(View.INVISIBLE);
        aboveFrame = new FrameLayout(context);
        addView(behindFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(aboveFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View view) {
        aboveFrame.removeAllViews();
        aboveFrame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behindFrame.removeAllViews();
        behindFrame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawableRes = resId;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    private int menuWidth() {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        return Math.max(0, width - behindOffset);
    }

    private void setState(int newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        if (newState == 0) {
            aboveFrame.setTranslationX(0);
            behindFrame.setVisibility(View.INVISIBLE);
            if (onClosedListener != null) {
                onClosedListener.onClosed();
            }
        } else {
            behindFrame.setVisibility(View.VISIBLE);
            // 菜单只占内容让出的那一边
            behindFrame.setPadding(newState == 2 ? behindOffset : 0, 0, newState == 1 ? behindOffset : 0, 0);
            aboveFrame.setTranslationX(newState == 1 ? menuWidth() : -menuWidth());
            if (onOpenedListener != null) {
                onOpenedListener.onOpened();
            }
        }
    }

    /** 菜单开着时，点在露出的内容上就收起菜单 */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX() - aboveFrame.getTranslationX();
        return state != 0 && x >= 0 && x < aboveFrame.getWidth() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != 0 && ev.getAction() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return state != 0 || super.onTouchEvent(ev);
    }

    public void showMenu() {
        if (mode != RIGHT) {
            setState(1);
        }
    }

    public void showSecondaryMenu() {
        if (mode != LEFT) {
            setState(2);
        }
    }

    public void showContent() {
        setState(0);
    }

    /** 菜单开着就收起，否则打开左菜单 */
    public void toggle() {
        if (state != 0) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return state == 1;
    }

    public boolean isSecondaryMenuShowing() {
        return state == 2;
    }
}
