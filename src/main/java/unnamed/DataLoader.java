package unnamed;

import android.graphics.Bitmap;
import android.view.animation.Animation;

/** Display options for an image load: the bitmaps shown while loading and on error, the animation and the load type. */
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
