package com.evrotia.bookv4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 下拉刷新：内容在顶部时往下拉过一段距离松手即刷新，刷新结束内容回位后通知动画结束
 */
public class PullRefreshLayout extends FrameLayout {
    private static final int DURATION = 200;
    private OnRefreshListener onRefreshListener;
    private OnAnimationListener onAnimationListener;
    private ProgressBar progressBar;
    private boolean refreshing;
    private float downY;
    private boolean dragging;
    private int touchSlop;
    private int refreshDistance;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnAnimationListener {
        void onAnimationFinished();
    }

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        addView(progressBar, lp);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.onRefreshListener = listener;
    }

    public void setOnAnimationListener(OnAnimationListener listener) {
        this.onAnimationListener = listener;
    }

    private View getTarget() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != progressBar) {
                return child;
            }
        }
        return null;
    }

    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        progressBar.bringToFront();
        View target = getTarget();
        if (refreshing) {
            if (target != null) {
                target.animate().translationY(refreshDistance).setDuration(DURATION).start();
            }
        } else {
            moveBack();
        }
    }

    private void moveBack() {
        View target = getTarget();
        if (target == null) {
            finishAnimation();
            return;
        }
        target.animate().translationY(0).setDuration(DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                finishAnimation();
            }
        }).start();
    }

    private void finishAnimation() {
        if (!refreshing && onAnimationListener != null) {
            onAnimationListener.onAnimationFinished();
        }
    }

    private boolean canChildScrollUp() {
        View target = getTarget();
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing) {
            return super.onTouchEvent(ev);
        }
        View target = getTarget();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (target != null) {
                    target.setTranslationY(Math.max(0, (ev.getY() - downY) / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (target != null && target.getTranslationY() >= refreshDistance) {
                    setRefreshing(true);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh();
                    }
                } else if (target != null) {
                    target.animate().translationY(0).setDuration(DURATION).start();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
