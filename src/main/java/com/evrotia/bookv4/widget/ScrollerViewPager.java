/*
 * A ViewPager whose paging can be turned off with setSlide. While off, it neither intercepts nor
 * handles touches, so they go to its children. It also reports any HorizontalScrollView as
 * scrollable, so drags over one scroll that view instead of changing the page.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class ScrollerViewPager extends ViewPager {

	private boolean hasSlide = true;

	public ScrollerViewPager(Context context) {
		super(context);
	}

	public ScrollerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
		// Returns true for any direction, so the pager never takes a drag that starts on such a
		// view.
		if (view instanceof HorizontalScrollView) {
			return true;
		}
		return super.canScroll(view, checkV, dx, x, y);
	}

	public void setSlide(boolean hasSlide) {
		this.hasSlide = hasSlide;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (hasSlide) {
			return super.onTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (hasSlide) {
			return super.onInterceptTouchEvent(ev);
		}
		return false;
	}
}
