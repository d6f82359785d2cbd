/*
 * Static wrappers around SharedPreferences that open a named private preferences file for each
 * call and read or write a single value, with null checks that return false, null or a default.
 * Some string methods use the file name as the key as well, and writes use commit, so they block
 * and return whether the write succeeded. A reflection pair saves and loads an object's declared
 * fields in a file named after its class, and several key constants and day-of-week helpers for
 * the bookshelf and attendance are also included.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class SharedPrefsHelper {

	public final static String PREFS_APP_NAME = "app_guli_new";

	public final static String USER_CONFIG = "USER_CONFIG";
	public static final String ADVANCED_READ = "ADVACNED_READ";
	public static final String IS_USE_DOUDOU = "IS_USE_DOUDOU";
	public static final String IS_AUTO_BUY = "IS_AUTO_BUY";

	/**
	 * 写入字符串到SharedPreferences（以文件名作为Key）
	 * @param fileName SharedPreferences的文件名
	 * @param strings 要写入的字符串
	 * @return 是否写入成功
	 */
	public static boolean putString(Context context, String fileName, String strings) {   	
		// Values written here can be read back with getString or getStringWithDefault, which use
		// the same file-name-as-key rule.
		return putString(context, fileName, fileName, strings);
	}

	/**
	 * 写入字符串到SharedPreferences
	 * @param fileName SharedPreferences的文件名
	 * @param key 键值
	 * @param values 要写入的字符串
	 * @return 是否写入成功
	 */
	public static boolean putString(Context context, String fileName, String key, String values) {
		// A null key is not checked here, unlike values, fileName and context.
		if(values==null||fileName==null||context==null){
			return false;
		}
		return context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE)
				.edit()
				.putString(key, values)
				.commit();
	}

	/**
	 * 写入int到SharedPreferences
	 */
	public static boolean putInt(Context context, String fileName, String key, int value) {
		if(fileName==null||context==null){
			return false;
		}

		return context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE)
				.edit()
				.putInt(key, value)
				.commit();
	}

	/**
	 * 写入long到SharedPreferences
	 */
	public static boolean putLong(Context context, String fileName, String key, long value) {
		if(fileName==null||context==null) {
			return false;
		}
		return context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE).edit().putLong(key, value).commit();
	}

	/**
	 * 写入boolean到SharedPreferences
	 */
	public static boolean putBoolean(Context context, String fileName, String key, boolean value) {
		// Unlike the other writers, fileName is not checked for null.
		if(context==null) {
			return false;
		}
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
				.putBoolean(key,value).commit();
	}

	public static boolean getBoolean(Context context, String fileName, String key) {
		if(context==null||fileName==null) {
			return false;
		}
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	/**
	 * A null context or fileName gives false, not the true default used when the key is missing.
	 */
	public static boolean getBooleanDefaultTrue(Context context, String fileName, String key) {
		if(context==null||fileName==null) {
			return false;
		}
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, true);
	}

	/**
	 * 获取字符串默认为Null
	 * @param fileName SharedPreferences的文件名，同时也作为key
	 */
	public static String getString(Context context, String fileName) {
		return getStringWithDefault(context, fileName, null);
	}

	/**
	 * 获取字符串,并指定默认值
	 * @param fileName 文件名，同时也作为key
	 * @param defValue 为空时返回的默认字符串值
	 * @return 以文件名为key保存的字符串，若不存在返回指定默认字符串
	 */
	public static String getStringWithDefault(Context context, String fileName, String defValue) {
		// A null context or fileName gives null, not defValue.
		if(context==null||fileName==null) {
			return null;
		}
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(fileName,
				defValue);
	}

	/**
	 * 获取字符串,若值为Null则返回默认字符串
	 * @param fileName SharedPreferences的文件名，同时也作为key
	 * @param defValue 为空时返回的默认字符串值
	 * @return 以文件名为key保存的字符串，若不存在返回指定默认字符串
	 */
	public static String getStringOrDefault(Context context, String fileName, String defValue, boolean bIsName) {
		// bIsName is not read; the only difference from getStringWithDefault is returning defValue
		// on null arguments.
		if(context==null||fileName==null) {
			return defValue;
		}

		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
				.getString(fileName, defValue);
	}

	/**
	 * 按key获取字符串，默认为null
	 */
	public static String getStringByKey(Context context, String strName,String strKey) {
		if(context==null|| strName==null) {
			return null;
		}
		return context.getSharedPreferences(strName, Context.MODE_PRIVATE)
				.getString(strKey, null);
	}

	public static int getInt(Context context, String fileName, String key, int defValue) {
		// A null context or fileName gives 0 rather than defValue.
		if(context==null||fileName==null){
			return 0;
		}
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defValue);
	}

	public static long getLong(Context context, String fileName, String key) {
		if(context==null||fileName==null){
			return 0;
		}
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, 0);
	}

	public static Map<String, ?> getAll(Context context, String fileName) {
		if(context==null|| fileName==null){
			return null;
		}
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getAll();
	}

	/**
	 * No null checks, so a null context throws; every key in the file is removed.
	 */
	public static void clear(Context context, String fileName) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
				.edit().clear()
				.commit();
	}

	// 调用方沿用的重载名
	public static String getString2(Context context, String fileName) {
		return getString(context, fileName);
	}

	public static boolean putString3(Context context, String fileName, String strings) {
		return putString(context, fileName, strings);
	}

	public static boolean putString2(Context context, String fileName, String key, String values) {
		return putString(context, fileName, key, values);
	}

	public static boolean getBoolean2(Context context, String fileName, String key) {
		return getBoolean(context, fileName, key);
	}

	public static boolean putBoolean2(Context context, String fileName, String key, boolean value) {
		return putBoolean(context, fileName, key, value);
	}

	public static int getInt2(Context context, String fileName, String key, int defValue) {
		return getInt(context, fileName, key, defValue);
	}

	public static boolean putInt2(Context context, String fileName, String key, int value) {
		return putInt(context, fileName, key, value);
	}

	public static boolean putLong2(Context context, String fileName, String key, long value) {
		return putLong(context, fileName, key, value);
	}

	public static void clear2(Context context, String fileName) {
		clear(context, fileName);
	}

	/**
	 * Writes each declared field that is not null to a file named by the class's simple name. int,
	 * long and float use their typed setters, double is stored as a String to avoid losing
	 * precision, and fields of other types are skipped.
	 */
	public static <T> boolean saveObjectFields(Context context, T t) {
		if(t==null||context==null){
			return false;
		}

		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(t.getClass().getSimpleName(),
					Context.MODE_PRIVATE).edit();
			Field[] fields = t.getClass().getDeclaredFields();
			for (Field field : fields) {
				// Needed so that private fields can be read through reflection.
				field.setAccessible(true);
				Object object = field.get(t);
				if (object == null) continue;
				Class<?> type = field.getType();
				String key = field.getName();
				if(int.class.equals(type)||Integer.class.equals(type)){
					editor.putInt(key, (Integer) object);
				}else if(String.class.equals(type)){
					editor.putString(key, String.valueOf(object));
				}else if(long.class.equals(type)||Long.class.equals(type)){
					editor.putLong(key, (Long) object);
				}else if(double.class.equals(type)||Double.class.equals(type)){
					editor.putString(key, String.valueOf(object));
				}else if(float.class.equals(type)||Float.class.equals(type)){
					editor.putFloat(key, (Float) object);
				}
				// Commits after each field, so an exception part way through leaves the earlier
				// fields saved.
				editor.commit();
			}
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Rebuilds an object from the file that saveObjectFields writes; tClass needs an accessible
	 * no-argument constructor, or null is returned.
	 */
	public static <T> T loadObjectFields(Context context, Class<T> tClass) {
		if(tClass==null||context==null){
			return null;
		}

		try {
			SharedPreferences sp = context.getSharedPreferences(tClass.getSimpleName(), Context.MODE_PRIVATE);
			T t = tClass.newInstance();
			Field[] fields = tClass.getDeclaredFields();
			for (Field field : fields) {
				field.setAccessible(true);
				Class<?> type = field.getType();
				String key = field.getName();
				if(int.class.equals(type)||Integer.class.equals(type)){
					// -2001 marks a missing key, so a saved value equal to -2001 is treated as
					// absent and the field keeps its constructor value.
					int temp = sp.getInt(key, -2001);
					if(temp!=-2001)field.set(t, temp);
				}else if(String.class.equals(type)){
					String temp = sp.getString(key, null);
					if(temp!=null)field.set(t, temp);
				}else if(long.class.equals(type)||Long.class.equals(type)){
					long temp = sp.getLong(key, -2001l);
					if(temp!=-2001l)field.set(t, temp);
				}else if(double.class.equals(type)||Double.class.equals(type)){
					String temp = sp.getString(key, null);
					// Doubles are read back from the String form that saveObjectFields wrote.
					if(temp!=null)field.set(t, Double.valueOf(temp));
				}else if(float.class.equals(type)||Float.class.equals(type)){
					float temp = sp.getFloat(key, -2001.0F);
					if(temp!=-2001.0F)field.set(t, temp);
				}
			}
			return t;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removes everything saved for the class, using the same file name as saveObjectFields.
	 */
	public static <T> boolean clearObjectPrefs(Context context, Class<T> tClass) {
		if(tClass==null||context==null){
			return false;
		}

		return context.getSharedPreferences(tClass.getSimpleName(), Context.MODE_PRIVATE)
				.edit()
				.clear()
				.commit();
	}

	public final static String CURRENT_READ = "CURRENT_READ";
	public final static String REFRESH_BOOKRACK = "refresh_bookrack";
	public final static String BOOKRACK = "bookrack";
	public final static String BOOKRACK_STYLE = "bookrack_style";
	public final static String BOOKRACK_LIST_OR_GRID="bookrack_list_or_grid";
	public final static String NATIVE_PLUG = "native_plug";
	public final static String THEME_PLUG = "theme_plug";//主题
	public final static String FONT_PLUG = "font_plug";//字体
	public final static String VOICEBOOK_PLUG = "voicebook_plug";//有声书
	public final static String TRANSCODING_PLUG = "transcoding_plug";//转码
	public final static String TXT_PLUG = "txt_plug";//txt
	public final static String EPUB_PLUG = "epub_plug";//epub
	public final static String UMD_PLUG = "umd_plug";//umd
	public final static String PDF_PLUG = "pdf_plug";//pdf
	public final static String NATIVE_PLUG_ID = "native_plug_id";
	public final static String UPDATE_BOOKS_COUNT = "update_books_count";//更新书籍数量
	public final static String FIRST_3_2 = "first_3_2";
	public final static String REFRESH_LEAD_TIPS = "refresh_lead_tips";//引导
	public final static String FIRST_CURRENT_3_2 = "first_current_3_2";
	public final static String REFRESH_CURRENT_TIPS = "refresh_current_tips";
	public final static String BOOKS_UPDATE_TIPS = "books_update_tips";//更新提示
	public final static String BOOKSELF_FIRST = "bookself_first";//书架第一次打开



	/**
	 * True only on Monday (index 1, with Sunday as 0) when the int at key bookself0 in the welcome
	 * file is not 0; the missing-key default of 0 gives false.
	 */
	public static boolean isFirstWeekdayWelcome(Context context){
		String []weekOfDays={"星期日","星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an index
		// from 0 to 6 into weekOfDays.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int d = cal.get(Calendar.DAY_OF_MONTH);
		int m = cal.get(Calendar.MONTH);
		String weekString = weekOfDays[w];
		Log.e("SharePreferenceUtils", "weekString:" + weekString + ",day:" + d + ",month:" + m);

		boolean ret = false;
		int lastWelcomeDay = SharedPrefsHelper.getInt(context,
				"welcome", "bookself0", 0);

		if (w == 1 && lastWelcomeDay != 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * 获取今天是星期几（0为星期日）
	 */
	public static int getWeekdayIndex(Context context){
		// Only w decides the result; for example, on a Wednesday DAY_OF_WEEK is 4, so 3 is
		// returned.
		String []weekOfDays={"星期日","星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());

		int w = cal.get(Calendar.DAY_OF_WEEK)-1;
		int d = cal.get(Calendar.DAY_OF_MONTH);
		int m = cal.get(Calendar.MONTH);
		String weekString = weekOfDays[w];

		int lastWelcome = getInt(context, "welcome", "bookself0", 0);
		return w;
	}

	/**
	 * 判断今日是否已打卡
	 */
	public static boolean isAttendedToday(Context context){
		// A missing value reads as 0, which formats as the epoch date, so the result is false
		// unless a time from today was stored.
		long lastAttendTime = SharedPrefsHelper.getLong(context, "attend", "day");
		long time = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Both times are compared as yyyy-MM-dd strings in the default time zone, so any two
		// moments on the same local day count as today.
		String date = formatter.format(lastAttendTime);
		String date2 = formatter.format(time);
		return date.equals(date2);
	}

}
