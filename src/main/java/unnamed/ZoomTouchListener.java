package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * 单指拖动平移，双指张合缩放，改动写进 ZoomState
 */
public class ZoomTouchListener implements View.OnTouchListener {
    private ZoomState zoomState;
    private float x;
    private float y;
    private float gap;

    public void setZoomState(ZoomState zoomState) {
        this.zoomState = zoomState;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (zoomState == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX();
                y = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                gap = gap(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2 && gap > 0) {
                    float newGap = gap(event);
                    zoomState.setZoom(zoomState.getZoom() * newGap / gap);
                    gap = newGap;
                } else if (event.getPointerCount() == 1 && v.getWidth() > 0 && v.getHeight() > 0) {
                    float dx = (event.getX() - x) / v.getWidth();
                    float dy = (event.getY() - y) / v.getHeight();
                    zoomState.setPanX(zoomState.getPanX() - dx / zoomState.getZoom());
                    zoomState.setPanY(zoomState.getPanY() - dy / zoomState.getZoom());
                    x = event.getX();
                    y = event.getY();
                }
                zoomState.notifyObservers();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                gap = 0;
                int left = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(left);
                y = event.getY(left);
                break;
            default:
                break;
        }
        return true;
    }

    private float gap(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
