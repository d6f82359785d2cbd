package unnamed;

import java.util.Observable;

/**
 * 图片缩放状态：平移位置（0~1，图片中的相对位置）和缩放倍数，改动后通知 ImageZoomView 重画
 */
public class ZoomState extends Observable {
    private float zoom = 1f;
    private float panX = .5f;
    private float panY = .5f;

    public float getPanX() {
        return panX;
    }

    public float getPanY() {
        return panY;
    }

    public float getZoom() {
        return zoom;
    }

    public void setPanX(float panX) {
        if (panX != this.panX) {
            this.panX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != this.panY) {
            this.panY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != this.zoom) {
            this.zoom = zoom;
            setChanged();
        }
    }

    /** 横向缩放倍数；aspectQuotient = 图片宽高比 / 控件宽高比 */
    public float getZoomX(float aspectQuotient) {
        return Math.min(zoom, zoom * aspectQuotient);
    }

    public float getZoomY(float aspectQuotient) {
        return Math.min(zoom, zoom / aspectQuotient);
    }
}
