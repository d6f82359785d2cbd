package com.evrotia.bookv4.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

import unnamed.ZoomState;

/**
 * 按 ZoomState 的平移和缩放画出图片（头像裁剪预览）
 */
public class ImageZoomView extends View implements Observer {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect rectSrc = new Rect();
    private final Rect rectDst = new Rect();
    private float aspectQuotient;
    private Bitmap bitmap;
    private ZoomState zoomState;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        calculateAspectQuotient();
        invalidate();
    }

    public void setZoomState(ZoomState state) {
        if (zoomState != null) {
            zoomState.deleteObserver(this);
        }
        zoomState = state;
        zoomState.addObserver(this);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || zoomState == null || aspectQuotient == 0) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        float panX = zoomState.getPanX();
        float panY = zoomState.getPanY();
        float zoomX = zoomState.getZoomX(aspectQuotient) * viewWidth / bitmapWidth;
        float zoomY = zoomState.getZoomY(aspectQuotient) * viewHeight / bitmapHeight;

        rectSrc.left = (int) (panX * bitmapWidth - viewWidth / (zoomX * 2));
        rectSrc.top = (int) (panY * bitmapHeight - viewHeight / (zoomY * 2));
        rectSrc.right = (int) (rectSrc.left + viewWidth / zoomX);
        rectSrc.bottom = (int) (rectSrc.top + viewHeight / zoomY);
        rectDst.set(0, 0, viewWidth, viewHeight);

        if (rectSrc.left < 0) {
            rectDst.left += -rectSrc.left * zoomX;
            rectSrc.left = 0;
        }
        if (rectSrc.right > bitmapWidth) {
            rectDst.right -= (rectSrc.right - bitmapWidth) * zoomX;
            rectSrc.right = bitmapWidth;
        }
        if (rectSrc.top < 0) {
            rectDst.top += -rectSrc.top * zoomY;
            rectSrc.top = 0;
        }
        if (rectSrc.bottom > bitmapHeight) {
            rectDst.bottom -= (rectSrc.bottom - bitmapHeight) * zoomY;
            rectSrc.bottom = bitmapHeight;
        }
        canvas.drawBitmap(bitmap, rectSrc, rectDst, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        calculateAspectQuotient();
    }

    private void calculateAspectQuotient() {
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            aspectQuotient = ((float) bitmap.getWidth() / bitmap.getHeight())
                    / ((float) getWidth() / getHeight());
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        invalidate();
    }
}
