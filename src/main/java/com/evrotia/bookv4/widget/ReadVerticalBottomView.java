/*
 * TextView whose drawing is handed to BookVerticalFactory.drawReadPercent, using the percent text,
 * time text and menu name most recently passed to doTouchEvent.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;
import android.util.AttributeSet;
import android.view.Gravity;

import unnamed.BookVerticalFactory;

public class ReadVerticalBottomView extends TextView {
	BookVerticalFactory factory;
	private String percent;
	private String systemTime;		
	private String menuName;
	private Context context;

	public ReadVerticalBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Kept because drawReadPercent takes a Context when onDraw runs.
		this.context = context;
	}

	public ReadVerticalBottomView(Context context) {
		super(context);
		// Only this constructor sets vertical centering; the XML constructor leaves gravity to the
		// layout attributes.
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.context = context;
	}

	public boolean doTouchEvent(BookVerticalFactory factory, String string,
			String mreString, String name) {
		this.factory = factory;
		this.percent = string;
		this.systemTime = mreString;
		this.menuName = name;
		invalidate();
		return true;
	}


	/**
	 * super.onDraw is not called, so the TextView's own text never appears, only what the factory
	 * draws.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (factory == null) {

		} else {
			factory.drawReadPercent(canvas, percent, systemTime, menuName, context);
		}
	}
}
