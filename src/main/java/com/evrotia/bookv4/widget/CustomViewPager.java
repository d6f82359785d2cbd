/*
 * ViewPager with custom touch handling for API level 10 and below. There, dispatchTouchEvent asks
 * the parent not to intercept, and onInterceptTouchEvent takes the gesture only once horizontal
 * travel from the down point exceeds move_distance. onTouchEvent always returns true. Newer levels
 * use plain ViewPager behaviour.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import unnamed.Logger;

public class CustomViewPager extends ViewPager {
    private static final String TAG = "CustomViewPager";
    private float x;
    /**
     * Read from the application's resources when the pager is constructed, so
     * ReaderApplication.getInstance() must already be available.
     */
    private final float move_distance = ReaderApplication.getInstance().getResources().getDimension(R.dimen.dp_16);
    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (Build.VERSION.SDK_INT <= 10) {
            // ViewPager only receives the event through the super calls inside these log
            // statements. Actions matching no case, such as indexed pointer actions, never reach
            // super, and removing the logging would stop paging.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    Logger.d(TAG, super.onTouchEvent(ev) + "   onTouchEvent   ACTION_DOWN");
                    break;
                case MotionEvent.ACTION_MOVE:
                    Logger.d(TAG, super.onTouchEvent(ev) + "   onTouchEvent   ACTION_MOVE");
                    break;
                case MotionEvent.ACTION_UP:
                    Logger.d(TAG, super.onTouchEvent(ev) + "   onTouchEvent    ACTION_UP");
                    break;

                case MotionEvent.ACTION_CANCEL:
                    Logger.d(TAG, super.onTouchEvent(ev) + "   onTouchEvent     ACTION_CANCEL");
                    break;
            }

            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (Build.VERSION.SDK_INT <= 10) {
            // Done on every event before dispatching, so the parent cannot take over any part of
            // the gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (Build.VERSION.SDK_INT <= 10) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down x is the reference point for the distance check on later moves.
                    x = ev.getX();
                    Logger.d(TAG, super.onInterceptTouchEvent(ev)
                            + "   onInterceptTouchEvent   ACTION_DOWN");
                    break;

                case MotionEvent.ACTION_MOVE:
                    Logger.d(TAG, super.onInterceptTouchEvent(ev)
                            + "   onInterceptTouchEvent    ACTION_MOVE");
                    // Example: if move_distance is 32 px, a down at x 100 followed by a move to x
                    // 140 differs by 40, so the pager intercepts and the children lose the
                    // gesture.
                    if(Math.abs(ev.getX() - x) > move_distance){
                        return true;
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    Logger.d(TAG, super.onInterceptTouchEvent(ev)
                            + "   onInterceptTouchEvent     ACTION_UP");
                    break;

                case MotionEvent.ACTION_CANCEL:
                    Logger.d(TAG, super.onInterceptTouchEvent(ev)
                            + "   onInterceptTouchEvent    ACTION_CANCEL");
                    break;
            }
            return false;
        } else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
