/*
 * View that paints the vertical-mode reading background by handing its canvas to the
 * BookVerticalFactory supplied through doTouchEvent. Until a factory is given, only the base View
 * drawing runs.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import unnamed.BookVerticalFactory;

/**
 * 纵向模式
 *阅读界面背景布局
 */
public class ReadVerticalBgView extends View {

	BookVerticalFactory factory;
	public ReadVerticalBgView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}
	@SuppressWarnings("unused")
	public ReadVerticalBgView(Context context) {
		super(context);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
	}

	/**
	 * Stores the factory and schedules a redraw; the result is always true.
	 */
	public boolean doTouchEvent(BookVerticalFactory factory) {
		this.factory = factory;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no factory yet, nothing is painted before the superclass draw.
		if (factory == null) {

		} else {
			factory.drawBitmap(canvas);
		}
		super.onDraw(canvas);
	}
}
