package unnamed;

import android.graphics.Bitmap;

/**
 * 位图工具：按给定宽高缩放位图（标签页下方的游标图）
 */
public class BitmapUtil {

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
