/*
 * TextView that draws a batch of text lines through BookVerticalFactory instead of its own text.
 * It picks Draw or DrawRefresh from the refresh flag and index last given to doTouchEvent.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import unnamed.BookVerticalFactory;

public class ReadVerticalTextView extends TextView {

	int index=0;
	BookVerticalFactory factory;
	public ReadVerticalTextView(Context context) {
		super(context);
	}

	public ReadVerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts empty, so onDraw draws nothing until doTouchEvent supplies lines; after that it holds
	 * the caller's list itself.
	 */
	private List<String> m_lines = new Vector<String>();
	private boolean refresh = false;

	public boolean doTouchEvent(BookVerticalFactory factory,List<String> lines, boolean isrefresh,int i) {
		this.factory = factory;
		m_lines = lines;
		refresh = isrefresh;
		index=i;
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// An empty list skips drawing, so the factory is not used.
		if (m_lines.size() > 0) {
			if (refresh) {
				factory.DrawRefresh(canvas, m_lines);
			} else {		
				// Draw is used only when refresh is off and index is 0. For example, refresh false
				// with index 2 still goes to DrawRefresh.
				if (index==0) {
					factory.Draw(canvas, m_lines);					
				}else{
					factory.DrawRefresh(canvas, m_lines);	
				}

			}
		}
	}
}
