package unnamed;

import android.content.Context;
import android.os.Vibrator;

/**
 * 震动
 */
public class VibrateHelper {

    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(milliseconds);
        }
    }
}
