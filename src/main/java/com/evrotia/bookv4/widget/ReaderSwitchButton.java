/*
 * A two-state toggle view that draws one of two bitmaps and flips state on each press. ACTION_DOWN
 * toggles nowStatus, moves nowX to 0 or the "on" bitmap's width, notifies the listener and
 * redraws. onDraw derives the picture only from nowX, so nowX is the state shared by touch input,
 * setChecked and drawing. setChecked sets the same state without calling the listener. init must
 * have loaded both bitmaps before any draw, touch or setChecked, because all of them read bitmap
 * widths.
 */
package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evrotia.bookv4.R;

public class ReaderSwitchButton extends View {
	private Matrix matrix;
	private Paint paint;

	private Bitmap bg_on;
	private Bitmap bg_off;

	private float nowX;
	private boolean nowStatus;

	private OnChangedListener listener;

	public ReaderSwitchButton(Context context) {
		super(context);
		matrix = new Matrix();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		nowStatus = false;
		// Keeps onDraw enabled so the bitmaps are actually painted.
		this.setWillNotDraw(false);
		init();
	}

    public ReaderSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        nowStatus = false;
        this.setWillNotDraw(false);
        init();
    }

    public ReaderSwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        matrix = new Matrix();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        nowStatus = false;
        this.setWillNotDraw(false);
        init();
    }
	
	public void init() {
		bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.frame1);
		bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.frame2);
		// Because this listener returns false, the view still passes every event on to
		// onTouchEvent.
		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas) {

		canvas.save();
		// The threshold uses integer division: with a 100 px wide "on" bitmap, nowX 0 draws bg_off
		// and nowX 100 is at least 50, so it draws bg_on.
		if (nowX < (bg_on.getWidth() / 2)) {// 根据当前位置选择开关背景
			canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景
			
		} else {
			canvas.drawBitmap(bg_on, matrix, paint);// 画出打开时的背景

		}
		canvas.restore();
	}

	/** 触屏事件监听 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE: {
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			// Only the press toggles the state; MOVE and UP change nothing, so dragging does not
			// slide the switch.
			if (nowStatus) {
				nowStatus = false;
				nowX = 0;
			} else {
				nowStatus = true;
				nowX = bg_on.getWidth();
			}
			if (listener != null) {
				listener.OnChanged(ReaderSwitchButton.this, nowStatus);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			break;
		}
		default:
			break;
		}
		invalidate();
		
		// The base View's answer decides whether later events of the same gesture reach this view.
		return super.onTouchEvent(event);
	}
	
	/** 为ReaderSwitchButton设置一个监听器 */
	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/** 事件回调接口 */
	public interface OnChangedListener {
		public void OnChanged(ReaderSwitchButton collapseButton,
				boolean checkState);
	}

	public void setChecked(boolean ischeck) {
		// nowX takes bg_off's width here, and onDraw shows the on image whenever that value is at
		// least half of bg_on's width.
		if(ischeck)
			nowX = bg_off.getWidth();
		else
			nowX = 0;
		nowStatus = ischeck;
		invalidate();
	}

}
