package unnamed;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MIUI / Flyme 上把状态栏图标改成深色（厂商接口，反射调用）
 */
public class StatusBarUtils {

    public static void setMiuiStatusBarDarkMode(boolean darkmode, Activity activity) throws Exception {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
        Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
        int darkModeFlag = field.getInt(layoutParams);
        Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
        extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);
    }

    public static void setMeizuStatusBarDarkIcon(Window window, boolean dark) throws Exception {
        WindowManager.LayoutParams lp = window.getAttributes();
        Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
        Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
        darkFlag.setAccessible(true);
        meizuFlags.setAccessible(true);
        int bit = darkFlag.getInt(null);
        int value = meizuFlags.getInt(lp);
        value = dark ? (value | bit) : (value & ~bit);
        meizuFlags.setInt(lp, value);
        window.setAttributes(lp);
    }
}
