package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.widget.Toast;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.evrotia.bookv4.common.ReaderApplication;

/**
 * 应用配置：版本、渠道、设备信息与网络状态
 */
public class AppConfig {

	/** 产品ID，接口参数 pid */
	private static final int PID = 1;

	private static AppConfig instance;
	private Context context;

	/** 版本号、版本名与联合ID（广告配置接口的参数），取到实例时从包信息填入 */
	public static int versionCode;
	public static String versionName = "";
	public static String unionId = "";
	/** 用户ID（广告请求的参数） */
	public String userId = "";

	private AppConfig(Context context) {
		this.context = context;
		versionCode = getPackageInfo().versionCode;
		versionName = getPackageInfo().versionName;
	}

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig(ReaderApplication.getInstance());
		}
		return instance;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 用浏览器打开链接 */
	public static void openLink(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ReaderApplication.getInstance().startActivity(intent);
	}

	public boolean isNetworkAvailable() {
		return isNetworkAvailable(context);
	}

	/** 有网络时才能下载 */
	public static boolean canDownload(Context context) {
		return isNetworkAvailable(context);
	}

	public PackageInfo getPackageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return new PackageInfo();
		}
	}

	public PackageInfo getVersionInfo() {
		return getPackageInfo();
	}

	public String getPackageName(Context context) {
		return context.getPackageName();
	}

	/** 渠道号（ReaderApplication从APK读出，默认900） */
	public String getChannel(int index) {
		return ReaderApplication.getInstance().channelId;
	}

	public String getMid(int index) {
		return getChannel(index);
	}

	public int getChannelId() {
		return DateTextUtils.parseIntOrDefault(getChannel(0), 0);
	}

	public int getPid() {
		return PID;
	}

	public int getUserId() {
		return getPid();
	}

	public String getImei() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getMVer() {
		return Build.MODEL;
	}

	public String getSVer() {
		return Build.VERSION.RELEASE;
	}

	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	public int getScreenWidth() {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/*
	 * 各任务按同一顺序取设备参数（versionCode, mid, imei, m_ver, pid, s_ver, 是否联网），
	 * 只是取名不同：下面是这些名字
	 */
	public String getChannelId(int index) {
		return getChannel(index);
	}

	public String getDeviceId() {
		return getImei();
	}

	public String getDeviceId(int index) {
		return getImei();
	}

	public String getUserKey() {
		return getImei();
	}

	public String getClientId() {
		return getMVer();
	}

	public String getModel() {
		return getMVer();
	}

	public String getDeviceKey() {
		return getMVer();
	}

	public String getAppKey() {
		return getMVer();
	}

	public int getPlatformId() {
		return getPid();
	}

	public int getSourceId() {
		return getPid();
	}

	public int getUserType() {
		return getPid();
	}

	public String getClientName() {
		return getSVer();
	}

	public String getUserName() {
		return getSVer();
	}

	public String getSessionId() {
		return getSVer();
	}

	/** 联网时才向服务器取数据（否则用缓存） */
	public boolean isOnline() {
		return isNetworkAvailable();
	}

	public boolean isLoggedIn() {
		return isNetworkAvailable();
	}

	public boolean isRefreshEnabled() {
		return isNetworkAvailable();
	}

	public boolean isCacheEnabled() {
		return !isNetworkAvailable();
	}

	public boolean isAvailable() {
		return isNetworkAvailable();
	}

	/** 已登录用户的 ggid（未登录为 ""） */
	public String getGgid() {
		return SharedPrefsHelper.getString2(context, "ggid");
	}

	/** 订阅章节时提交的用户 id */
	public String getOrderSetting() {
		return String.valueOf(getUserId());
	}

	/** 阅读设置中选的翻页特效 */
	public int getPageSetting() {
		return DateTextUtils.toIntSafe((Object) DisplayHelper.getInstance(context).getString("rdreadspecialeffects", "0"));
	}

	/** 版本类型（检查更新时的来源标识） */
	public String getVersionType() {
		return context.getString(com.evrotia.bookv4.R.string.version_type);
	}

	/** 服务器没有推荐时，清掉书架底部的推荐 */
	public void clearBottomList() {
		CacheStore.getInstance().deleteCache("bookself_bottom");
	}

	/** 用系统下载管理器下载文件（新版本安装包） */
	public static void startDownload(String url) {
		DownloadManager manager = (DownloadManager) ReaderApplication.getInstance().getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(new DownloadManager.Request(Uri.parse(url))
				.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED));
	}

	/** 退出应用：停止章节下载 */
	public void onExit() {
		BookDownloader.getInstance().clearAll();
	}

	/** 列表为空或加载失败：提示用户 */
	public void onLoadFailed() {
		Toast.makeText(context, com.evrotia.bookv4.R.string.load_failed, Toast.LENGTH_SHORT).show();
	}

	/** 应用标识：权限申请完毕后 init() 从本地读回，为空时 save() 生成并保存 */
	public static String appKey = "";

	public void init() {
		appKey = context.getSharedPreferences("app_config", Context.MODE_PRIVATE).getString("appKey", "");
	}

	public void save() {
		if (appKey == null || appKey.length() == 0) {
			appKey = java.util.UUID.randomUUID().toString();
		}
		context.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putString("appKey", appKey).apply();
	}
}
