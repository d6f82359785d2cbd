/*
 * TextView that paints the vertical-mode chapter header through BookVerticalFactory, drawing the
 * chapter name first and then the index for the stored menu id.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;
import android.util.AttributeSet;

import unnamed.BookVerticalFactory;

/**
 * 纵向滚动Menu
 * 
 */
public class ReadVerticalTitleView extends TextView {

	BookVerticalFactory factory;
	private String name;
	private int currnetMenuId;
	public ReadVerticalTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@SuppressWarnings("unused")
	public ReadVerticalTitleView(Context context) {
		super(context);
	}


	/**
	 * Caches the factory, name and menu index and requests a redraw, so the values are read at the
	 * next draw.
	 */
	public boolean doTouchEvent(BookVerticalFactory factory,String string,int index) {
		this.factory = factory;
		this.name=string;
		this.currnetMenuId=index;
		invalidate();
		return true;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// Without a factory nothing is drawn, not even the TextView's own text, because
		// super.onDraw is never called.
		if (factory != null) {
			factory.drawChapterMenu(canvas,name);
			factory.drawIndexChapter(canvas,currnetMenuId);
		}
	}

}
