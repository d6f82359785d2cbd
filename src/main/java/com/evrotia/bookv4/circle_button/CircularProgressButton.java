package com.evrotia.bookv4.circle_button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 下载按钮：显示下载状态图标，或下载中的圆形进度
 */
public class CircularProgressButton extends Button {

    private int progress;
    private boolean showProgress;
    private Paint paint;
    private RectF oval = new RectF();

    public CircularProgressButton(Context context) {
        super(context);
        init();
    }

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.parseColor("#ff8a00"));
    }

    public void setBackgroundCompat(int drawableRes) {
        showProgress = false;
        setBackgroundResource(drawableRes);
        invalidate();
    }

    public void showProgress() {
        showProgress = true;
        setBackgroundResource(0);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showProgress) {
            float stroke = paint.getStrokeWidth();
            oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            canvas.drawArc(oval, -90, progress * 360f / 100, false, paint);
        }
    }
}
