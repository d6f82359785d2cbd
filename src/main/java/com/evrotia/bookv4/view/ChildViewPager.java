package com.evrotia.bookv4.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 放在可滚动父布局里的轮播 ViewPager：滑动时不让父布局拦截，单击时报告当前页
 */
public class ChildViewPager extends ViewPager {
    private onSimpleClickListener onSimpleClickListener;
    private GestureDetector gestureDetector;

    public interface onSimpleClickListener {
        void setOnSimpleClickListenr(int position);
    }

    public ChildViewPager(Context context) {
        super(context);
        init(context);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (onSimpleClickListener != null) {
                    onSimpleClickListener.setOnSimpleClickListenr(getCurrentItem());
                }
                return true;
            }
        });
    }

    public void setOnSimpleClickListener(onSimpleClickListener listener) {
        this.onSimpleClickListener = listener;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
