/*
 * Gallery placed in a ViewPager that uses the slope of a drag to decide whether to take the touch
 * stream from its children. Each fling turns one item by simulating a D-pad key press instead of
 * scrolling by velocity. The start point recorded on ACTION_DOWN is shared state that the later
 * ACTION_MOVE check measures against.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Gallery that turns pages on fling and intercepts mostly horizontal moves.
 *
 */
public class ReaderGallery extends Gallery {

    /**
     * The hosting viewpager
     */
    private ViewPager viewPager;

    /**
     * Touch-down position; each ACTION_MOVE in onInterceptTouchEvent measures its offset from
     * here.
     */
    private float gTouchStartX = 0;
    private float gTouchStartY = 0;
    public ReaderGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReaderGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Set the current viewpager
     * @param viewPager The viewpager that is currently displayed
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    private boolean isScrollingLeft(final MotionEvent e1,final MotionEvent e2) {
       // True when the finger ended to the right of where it started.
       return (e2.getX() > e1.getX());
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Height is bounded AT_MOST by Integer.MAX_VALUE >> 2. This is effectively unbounded but
        // still fits in MeasureSpec's size bits, so children can take their full height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean ret = false;

        int action = event.getAction();
        switch (action) {

        case MotionEvent.ACTION_DOWN:
            gTouchStartX = event.getX();
            gTouchStartY = event.getY();
            // Passing DOWN to onTouchEvent lets Gallery track the gesture from its start even if
            // no later event is intercepted.
            super.onTouchEvent(event);
            break;

        case MotionEvent.ACTION_MOVE:
            float x = event.getX() - gTouchStartX;
            float y = event.getY() - gTouchStartY;
            // Intercepts only when horizontal travel is more than twice the vertical. For dx 30
            // and dy 10, 20 < 30, so it returns true; for dy 15, 30 >= 30, so it returns false.
            return !(Math.abs(y) * 2 >= Math.abs(x)); 
        }

        return ret;
    }
    
    
    
    /**
     * super.onFling is not called, so a fling moves by only the single item selected through
     * onKeyDown, whatever its velocity.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (isScrollingLeft(e1, e2)) {
            onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        } else {
            onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
        }
        return false;
    }

}
