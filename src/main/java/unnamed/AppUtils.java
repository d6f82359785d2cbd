/*
 * Static helpers for an Android app. They check PIN strings and phone numbers, attach digit-only
 * input filters to EditText fields, convert dp to pixels and read the clipboard and connectivity
 * services. They also format numbers, amounts and durations, and crop or recycle bitmaps. Each
 * method stands alone; the only shared state is the network-check flag and two DecimalFormat
 * instances reused across calls. The recycle helpers chain from view to drawable to bitmap, and
 * each step skips nulls.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.ClipboardManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {

	private static final String EXT_TXT = "txt";
	private static final String EXT_PDF = "pdf";
	private static final String EXT_DOC = "doc";
	private static final String EXT_DOCX = "docx";
	private static final String EXT_PPT = "ppt";
	private static final String EXT_PPTX = "pptx";
	private static final String EXT_XLS = "xls";
	private static final String EXT_XLSX = "xlsx";
	private static final String EXT_MP3 = "mp3";
	private static final String EXT_AMR = "amr";
	private static final String EXT_MP4 = "mp4";
	private static final String EXT_ZIP = "zip";
	private static final String EXT_PNG = "png";
	private static final String EXT_JPG = "jpg";
	private static final String EXT_WORD = "word";
	private static final String TAG = "Utility";
	public static final String THUMB_SUFFIX = ".thumb";

	/**
	 * Matches any character followed by two more copies of itself, for example "1112" or "aaa".
	 */
	private static final String REPEAT_PATTERN = "(.)\\1{2}";

	/**
	 * When false, isNetworkOk reports true without querying connectivity.
	 */
	private static boolean NETWORK_CHECK_ENABLED = true;

	private static String SEQUENCE_DIGITS = "01234567890";

	/**
	 * True when the PIN is a run inside the digit sequence read forwards or backwards: "345" and
	 * "543" match, "135" does not. The trailing 0 lets "890" count as a run.
	 */
	public static boolean isSequentialDigits(String pins) {
		if (SEQUENCE_DIGITS.contains(pins)) {
			return true;
		}
		String orderStr = new StringBuffer(pins).reverse().toString();
		if (SEQUENCE_DIGITS.contains(orderStr)) {
			return true;
		}
		return false;
	}

	/**
	 * Finds three identical characters in a row anywhere in the string; the pattern is compiled
	 * again on every call.
	 */
	public static boolean hasTripleRepeat(String pins) {
		Pattern p = Pattern.compile(REPEAT_PATTERN);
		Matcher m = p.matcher(pins);
		if (m.find()) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, String msg) {
		ClipboardManager clip = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(msg);
	}

	/**
	 * Converts through the display metrics and truncates, so 10.3 dp at density 2.0 is 20.6 and
	 * gives 20, not 21.
	 */
	public static int dpToPxFloat(Context context, float v) {
		float tmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				context.getResources().getDisplayMetrics());
		return (int) tmp;
	}

	/**
	 * Rounds to nearest: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5.0, so 5.
	 */
	public static int dpToPx(Context context, int v) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (v * scale + 0.5f);
	}

	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, CharSequence msg) {
		ClipboardManager clip = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clip.setText(msg);
	}

	/**
	 * Needs an active network that reports both available and connected; a missing connectivity
	 * service counts as offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isAvailable() && ni.isConnected()) {
				return true;
			} else {
				return false;
			}
		}
	}

	public static boolean isNetworkOk(Context context) {
		if (NETWORK_CHECK_ENABLED) {
			return isNetworkAvailable(context);
		}
		return true;
	}

	/**
	 * Scans every network, not just the active one, and returns true on the first whose type name
	 * is WIFI and which is connected.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// 获取所有网络连接的信息
		if (null == connMgr) {
			return false;
		}
		NetworkInfo[] info = connMgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if ("WIFI".equals(info[i].getTypeName())
						&& info[i].isConnected()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Limits the field to digits and at most 11 characters; setFilters replaces any filters
	 * already on the field.
	 */
	public static void applyPhoneFilter(EditText editText) {
		editText.setFilters(new InputFilter[] { new DigitsInputFilter(),
				new InputFilter.LengthFilter(11) });// 使用正则和设置EditText的最大长度
	}

	/**
	 * Same digit filter with a six-character limit.
	 */
	public static void applyCodeFilter(EditText editText) {
		editText.setFilters(new InputFilter[] { new DigitsInputFilter(),
				new InputFilter.LengthFilter(6) });// 使用正则和设置EditText的最大长度
	}

	/**
	 * Accepts or rejects each inserted chunk as a whole: a paste of "12a" is dropped entirely, not
	 * reduced to "12".
	 */
	static class DigitsInputFilter implements InputFilter {

		private static final String DIGITS_PATTERN = "[0-9]+";

		private DigitsInputFilter() {
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			CharSequence nullStr = "";
			// Because of the trim, " 123" passes with its spaces kept, since the untrimmed source
			// is returned. A deletion has an empty source, which fails the pattern, yet returning
			// "" still removes the text.
			boolean test = Pattern.matches(DIGITS_PATTERN, source.toString()
					.trim());
			return test ? source : nullStr;
		}
	}

	/**
	 * Compares the text after the last dot with the extension exactly and case-sensitively, so
	 * ("a.PDF", "pdf") is false. An extension of "." accepts any name containing a dot; a name
	 * without a dot is always false.
	 */
	public static boolean hasExtension(String inputString, String extension) {
		Boolean flag;
		if (inputString.contains(".")) {
			if (inputString.substring(inputString.lastIndexOf(".") + 1).equals(extension)) {
				flag = true;
			} else if (extension.equals(".")) {
				flag = true;
			} else {
				flag = false;
			}
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Shared by formatTwoDecimals and formatAmount; always prints two decimals, so 2.5 gives
	 * "2.50".
	 */
	private static DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("0.00");

	public static String formatTwoDecimals(double value) {
		return TWO_DECIMAL_FORMAT.format(value);
	}

	/**
	 * Treats the int as hundredths: 1234 becomes 12 + 0.34, formatted "12.34"; 5 becomes "0.05".
	 */
	public static String formatAmount(int amount) {
		int intPart = amount / 100;
		int decimalPart = amount % 100;
		return TWO_DECIMAL_FORMAT.format(intPart + decimalPart / 100.0);

	}

	/**
	 * Drops a zero fraction: 3.0 gives "3", 3.14 gives "3.1".
	 */
	private static DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("0.#");

	public static String formatOneDecimal(double value) {
		return ONE_DECIMAL_FORMAT.format(value);
	}

	/**
	 * Timestamp text from DateUtils, then the suffix, then a random number from 0 to 999 without
	 * padding, so two names from the same second differ only by that number.
	 */
	public static String makeFileName(long mtime, String suffix) {
		int num = (int) (Math.random() * 1000);

		return DateUtils.formatYymmddhhmmss(mtime) + suffix + num;
	}

	/**
	 * A time equal to the current time counts as after.
	 */
	public static boolean isAfterNow(long time) {
		long now = System.currentTimeMillis();
		return time >= now;
	}

	/**
	 * Accepts exactly 11 digits: 13 or 15 with any third digit, or 18 with a third digit from the
	 * bracket class, then eight more digits.
	 */
	public static boolean isPhoneNumber(String text) {
		String patternStr = "^((13[0-9])|(15[0-9])|(18[0,5-9]))\\d{8}$";
		Pattern pattern = Pattern.compile(patternStr);// 验证正则表达式
		Matcher matcher = pattern.matcher(text);
		if (matcher.matches()) {// 判断字符串是否符合正则表达式
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Follows String.split: "a,b" gives [a, b], "a,,b" keeps an empty middle entry and trailing
	 * empties are dropped. An empty string gives an empty list.
	 */
	public static ArrayList<String> splitToList(String str) {
		ArrayList<String> dataList = new ArrayList<String>();
		if (str.contains(",")) {
			String[] data = str.split(",");
			for (int i = 0; i < data.length; i++) {
				dataList.add(data[i]);
			}
		} else if (str.length() > 0) {
			dataList.add(str);
		}
		return dataList;
	}

	/**
	 * 格式化数字(字)
	 */
	public static String formatWanCount(String listenCount) {
		// Whole part is count / 10000, followed by one truncated decimal digit: 123456 gives
		// "12.3" plus the unit suffix. Non-numeric input is logged and yields null.
		String formatCount = null;
		try {
			int count = Integer.parseInt(listenCount);
			formatCount = count / 10000 + "." + count % 10000 / 1000 + "万字";
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return formatCount;
	}

	/**
	 * 中点裁剪
	 */
	public static Bitmap centerCropBitmap(Bitmap bmp, int size) {
		// Scales the shorter side down to size keeping proportions, then cuts out the middle
		// square. For 400x200 and size 100, x = 400*100/200 = 200, so it scales to 200x100 and
		// crops from (50, 0). If either side is already at or below size, the input comes back
		// untouched; any failure returns null.
		if (bmp == null || size <= 0) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		if (w > size && h > size) {
			int scaleW = w;
			int scaleH = h;
			int x;
			int y;

			x = Math.max(w, h) * size / Math.min(w, h);
			scaleW = w > h ? x : size;
			scaleH = w > h ? size : x;
			try {
				bmp = Bitmap.createScaledBitmap(bmp, scaleW, scaleH, true);
			} catch (Exception e) {
				return null;
			}
			x = (scaleW - size) / 2;
			y = (scaleH - size) / 2;
			try {
				Bitmap cropped = Bitmap.createBitmap(bmp, x, y, size, size);
				// Frees the intermediate scaled bitmap once the crop is a separate object.
				if (cropped != bmp) {
					bmp.recycle();
				}
				bmp = cropped;
			} catch (Exception e) {
				return null;
			}
		}
		return bmp;
	}

	/**
	 * Seconds to mm:ss: 125 gives "02:05"; minutes are not capped, so 6000 gives "100:00".
	 */
	public static String formatDuration(int duration) {
		int mm = duration / 60;
		int ss = duration % 60;
		return padTwoDigits(mm) + ":" + padTwoDigits(ss);
	}

	private static String padTwoDigits(int n) {
		return (n > 9 ? "" + n : "0" + n).toString();
	}

	/**
	 * The view's drawable must be a BitmapDrawable or null, otherwise the cast throws; an already
	 * recycled bitmap is skipped.
	 */
	public static void recycleImageViewDrawable(ImageView imageView) {
		if (imageView != null) {
			BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
			recycleDrawable(drawable);
		}
	}

	private static void recycleDrawable(BitmapDrawable drawable) {
		if (drawable != null) {
			Bitmap bitmap = drawable.getBitmap();
			recycleBitmap(bitmap);
		}
	}

	private static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Same precondition as above, applied to the background drawable.
	 */
	public static void recycleBackground(ImageView imageView) {
		if (imageView != null) {
			BitmapDrawable drawable = (BitmapDrawable) imageView
					.getBackground();
			recycleDrawable(drawable);
		}
	}

	/**
	 * Hours with one decimal: 5400 gives "1.5"; only zero or negative input carries the "h"
	 * suffix.
	 */
	public static String formatHours(int seconds) {
		if (seconds <= 0) {
			return "0h";
		} else {
			DecimalFormat format = new DecimalFormat("0.0");
			return format.format(seconds / 3600.f);
		}
	}

	/**
	 * Minutes rounded half up to one decimal: 95 s is 1.5833, giving 1.6.
	 */
	public static float toRoundedMinutes(int seconds) {
		float minutes = seconds / 60f;
		BigDecimal b = new BigDecimal(minutes);
		float f = b.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		return f;
	}
	
	/**
	 * Any value from 0 to 1499 ms yields 1, because a zero result is raised to 1; 1500 gives 2.
	 */
	public static int msToSeconds(int milliseconds) {
		// 毫秒转秒，四舍五入
		int seconds = (int) ((milliseconds / 1000.f) + 0.5);
		if (seconds >= 0 && seconds < 1) {
			return 1;
		}
		return seconds;
	}

}
