package unnamed;

import java.lang.reflect.Method;

/**
 * 从系统属性认出厂商 ROM
 */
public class RomUtils {

    public static String getRomType() {
        if (!isEmpty(getSystemProperty("ro.miui.ui.version.name"))) {
            return "MIUI";
        }
        String display = getSystemProperty("ro.build.display.id");
        if (display != null && display.toLowerCase().contains("flyme")) {
            return "FLYME";
        }
        return "OTHER";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
