package unnamed;

import android.content.Context;

/**
 * dp 转 px
 */
public class DensityUtil {
    private float scale;

    public DensityUtil(Context context) {
        scale = context.getResources().getDisplayMetrics().density;
    }

    public int dip2px(float dpValue) {
        return (int) (dpValue * scale + 0.5f);
    }
}
