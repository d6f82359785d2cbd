package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * 显示与存储配置：屏幕尺寸、应用目录，以及阅读设置的SharedPreferences
 */
public class DisplayHelper {

	public static String storagePath = Environment.getExternalStorageDirectory().getPath() + "/3gbook";
	public static String basePath = storagePath + "/";
	public static String rootPath = basePath;
	public static String ROOT_PATH = basePath;
	public static String cacheRoot = basePath;
	public static String backupBasePath = basePath;
	public static String appDir = storagePath;
	public static String sdCardPath = basePath;
	public static String BASE_URL = basePath;
	public static String BASE_DIR = basePath;
	public static String fileDir = basePath;
	public static String sdPath = basePath;
	public static String STORAGE_ROOT = storagePath;

	private static DisplayHelper instance;
	private SharedPreferences prefs;
	private int screenWidth;
	private int screenHeight;
	private float scaledDensity;
	private int bannerHeight;
	public int menuBottomMargin;

	private DisplayHelper(Context context) {
		prefs = context.getSharedPreferences("display", Context.MODE_PRIVATE);
		bannerHeight = prefs.getInt("bannerHeight", 0);
	}

	public static synchronized DisplayHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DisplayHelper(context.getApplicationContext());
		}
		return instance;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setScaledDensity(float scaledDensity) {
		this.scaledDensity = scaledDensity;
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	/**
	 * 清除书籍的下载进度记录（以书ID为key）
	 */
	public void clearBookData(String bookId) {
		prefs.edit().remove(bookId).commit();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public static DisplayHelper getPrefs(Context context) {
		return getInstance(context);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void remove(String key) {
		prefs.edit().remove(key).commit();
	}

	/** 阅读设置中的字号（未设置为 0） */
	public int getFontSize() {
		return DateTextUtils.toIntSafe((Object) prefs.getString("rdfontsize", "0"));
	}

	public int getBannerHeight() {
		return bannerHeight;
	}

	public void setBannerHeight(int bannerHeight) {
		this.bannerHeight = bannerHeight;
	}

	/** 保存广告条高度，下次启动用 */
	public void commit() {
		prefs.edit().putInt("bannerHeight", bannerHeight).commit();
	}
}
