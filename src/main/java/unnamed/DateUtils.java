package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化，"yyyy-MM-dd HH:mm:ss" 由 DateTextUtils.parseDateTime 读回
 */
public class DateUtils {

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}

	public static String formatCnYmdHm(Date date) {
		return new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(date);
	}

	public static String formatYymmddhhmmss(long time) {
		return new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA).format(new Date(time));
	}

	/** This month in Chinese, e.g. "12月". */
	public static String getCurrentChineseMonth() {
		return new SimpleDateFormat("M月", Locale.CHINA).format(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss" 转为毫秒，无法解析时为 0 */
	public static long parse(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(text).getTime();
		} catch (Exception e) {
			return 0L;
		}
	}
}
