/*
 * GridView that logs its touch handling for each action. On API level 10 and below it never
 * intercepts and always consumes its own touches; on newer levels it returns GridView's own
 * result. Each override calls super first, so GridView still processes every event whatever is
 * returned.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

import unnamed.Logger;

public class CustomGridView extends GridView {
	private static final String TAG = "CustomGridView" ;
	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context) {
		super(context);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = super.onInterceptTouchEvent(ev);
		// The raw getAction value is switched on, so pointer actions carrying an index match no
		// case and are not logged.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Logger.d(TAG, result + "   onInterceptTouchEvent   ACTION_DOWN");
			break;
		case MotionEvent.ACTION_MOVE:
			Logger.d(TAG, result + "   onInterceptTouchEvent    ACTION_MOVE");
			break;

		case MotionEvent.ACTION_UP:
			Logger.d(TAG, result + "   onInterceptTouchEvent     ACTION_UP");
			break;

		case MotionEvent.ACTION_CANCEL:
			Logger.d(TAG, result + "   onInterceptTouchEvent    ACTION_CANCEL");
			break;
		}
		// Returning false keeps the whole gesture going to the children, while GridView has still
		// seen it through super.
		if(Build.VERSION.SDK_INT <= 10){
			return false;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = super.onTouchEvent(ev);
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Logger.d(TAG, result + "   onTouchEvent   ACTION_DOWN");
				break;
			case MotionEvent.ACTION_MOVE:
				Logger.d(TAG, result + "   onTouchEvent    ACTION_MOVE");
				break;

			case MotionEvent.ACTION_UP:
				Logger.d(TAG, result + "   onTouchEvent     ACTION_UP");
				break;

			case MotionEvent.ACTION_CANCEL:
				Logger.d(TAG, result + "   onTouchEvent    ACTION_CANCEL");
				break;
		}
		// Returning true claims the rest of the gesture for this view even when GridView did not.
		if(Build.VERSION.SDK_INT <= 10){
			return true;
		}
		return result;
	}
}
