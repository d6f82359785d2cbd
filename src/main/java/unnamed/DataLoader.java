package unnamed;

import android.graphics.Bitmap;
import android.view.animation.Animation;

/** 图片加载的显示选项：加载中和失败时的图片、动画和加载方式 */
public class DataLoader {

    private Animation animation;
    private int loadType;
    private Bitmap loadingBitmap;
    private Bitmap errorBitmap;

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public void setLoadingBitmap(Bitmap loadingBitmap) {
        this.loadingBitmap = loadingBitmap;
    }

    public Bitmap getErrorBitmap() {
        return errorBitmap;
    }

    public void setErrorBitmap(Bitmap errorBitmap) {
        this.errorBitmap = errorBitmap;
    }
}
