package com.evrotia.bookv4.scroll_library;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.ScrollListener;
import unnamed.VerticalScrollable;

/**
 * 头部随内容上滑而收起的布局：先把自己滚到 maxScrollY（头部收起），再让内容自己滚；
 * 内容回到顶部后下拉再把头部拉出来
 */
public class ScrollableLayout extends FrameLayout {
    private int maxScrollY;
    private View draggableView;
    private VerticalScrollable canScrollVerticallyDelegate;
    private ScrollListener onScrollChangedListener;
    private boolean contentEmpty;
    private float lastY;
    private boolean draggingView;
    private final Rect draggableRect = new Rect();

    public ScrollableLayout(Context context) {
        super(context);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxScrollY(int maxScrollY) {
        this.maxScrollY = maxScrollY;
        requestLayout();
    }

    public void setDraggableView(View view) {
        this.draggableView = view;
    }

    public void setCanScrollVerticallyDelegate(VerticalScrollable delegate) {
        this.canScrollVerticallyDelegate = delegate;
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        this.onScrollChangedListener = listener;
    }

    /** 没有内容时不收起头部 */
    public void setContentEmpty(boolean contentEmpty) {
        this.contentEmpty = contentEmpty;
    }

    /** 回到顶部（头部全部露出） */
    public void setToTop(boolean smooth) {
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        if (mode != MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(heightMeasureSpec) + maxScrollY, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void scrollTo(int x, int y) {
        int max = contentEmpty ? 0 : maxScrollY;
        super.scrollTo(x, Math.max(0, Math.min(max, y)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(t, oldt, maxScrollY);
        }
    }

    private boolean contentCanScrollUp() {
        return canScrollVerticallyDelegate != null && canScrollVerticallyDelegate.canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                draggingView = false;
                if (draggableView != null) {
                    draggableView.getGlobalVisibleRect(draggableRect);
                    draggingView = draggableRect.contains((int) ev.getRawX(), (int) ev.getRawY());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float y = ev.getRawY();
                int dy = (int) (lastY - y);
                lastY = y;
                int scrollY = getScrollY();
                int max = contentEmpty ? 0 : maxScrollY;
                boolean scrollSelf;
                if (dy > 0) {
                    scrollSelf = scrollY < max;
                } else {
                    scrollSelf = scrollY > 0 && (draggingView || !contentCanScrollUp());
                }
                if (dy != 0 && scrollSelf) {
                    scrollBy(0, dy);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
