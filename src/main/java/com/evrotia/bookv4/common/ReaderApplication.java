/*
 * Sets up the app process at startup and holds state that the rest of the app reads through static
 * fields and the shared instance. onCreate stores the instance first, because later steps such as
 * initAnalytics and Http.getInstance read it back through getInstance. It then starts the
 * third-party services, builds the HTTP stack and download manager, and measures the screen. It
 * also fills the note colour table. The remaining methods are package lookups, lazily created
 * helpers, set-once flags and navigation-bar detection.
 */
package com.evrotia.bookv4.common;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.huawei.android.hms.agent.HMSAgent;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ad.GDTAdUtil;
import com.evrotia.bookv4.http.Http;
import com.evrotia.bookv4.service.AppService;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import unnamed.StatisticsAgent;
import unnamed.ChannelUtils;
import unnamed.BookHistory;
import unnamed.CacheStore;
import unnamed.ChapterDownloadThread;
import unnamed.DateTextUtils;
import unnamed.DisplayHelper;
import unnamed.DownloadConfig;
import unnamed.DownloadManager;
import unnamed.PlanItem;
import unnamed.ReaderHelper;
import unnamed.SharedPrefsHelper;
import unnamed.SizeOption;
import unnamed.UserInfo;

/**
 * One instance exists per process. Static fields such as dataManager, picConfig, wxApi and
 * noteColors are only valid after onCreate has run.
 */
public class ReaderApplication extends Application {
    /**
     * Starts as "0". This class only initialises it and never changes it.
     */
    public String appStatus = "0";
    public UserInfo appConfig;

    public static BookHistory dataManager;

    // 大小图片的配置
    public static SizeOption picConfig;

    public static final String singleBookType = "single_book"; // 单本书
    public static final String allBookType = "all_book"; // 整套书
    public static final String collectionBookType = "collection_book"; // 收藏夹

    public static IWXAPI wxApi;

    public static final String bigPicName = "210_280.jpg";
    /**
     * Twelve string ids in calendar order, so month number m is found at index m - 1; for example,
     * March is index 2.
     */
    public int[] monthNameIds = new int[] { R.string.month_1, R.string.month_2,
            R.string.month_3, R.string.month_4, R.string.month_5,
            R.string.month_6, R.string.month_7, R.string.month_8,
            R.string.month_9, R.string.month_10, R.string.month_11,
            R.string.month_12 };

    public boolean nightMode;

    public static final int bookLimit = 10000000;

    public static boolean enabled;
    public static long startTime;
    public static int sessionCount;
    /**
     * Like the other static update fields, it is only declared here. Other classes set and read
     * it.
     */
    public static boolean initialized; // a newer version was found
    public static String latestDownloadUrl;
    public static String latestUpdateLog;
    /**
     * Built in buildDeviceInfo during onCreate, so getItemLayoutParams returns null before then.
     */
    private RelativeLayout.LayoutParams itemLayoutParams; // 每本书的布局

    public boolean debugMode;

    public static boolean appFlag;

    public static String userId = "";
    public static String userName = "";

    /**
     * Keyed by the note colour codes 201 to 204 and filled at the end of onCreate.
     */
    public static SparseArray<Integer> noteColors = new SparseArray<Integer>();
    /**
     * Callers of getDataMap get this live map, not a copy, so their changes are seen app-wide.
     */
    private HashMap<Integer, ChapterDownloadThread> dataMap = new HashMap<Integer, ChapterDownloadThread>();
    public static int mode;
    /**
     * Parallel to darkThemeColors: both hold six entries in the same order, so index i names the
     * same colour in each theme.
     */
    public static int[] lightThemeColors = {
            Color.rgb(0xEC, 0xEC, 0xEC), // 灰色
            Color.rgb(0xFD, 0xE8, 0xE7), // 红色
            Color.rgb(0xFB, 0xF8, 0xDB),// 黄色
            Color.rgb(0xCF, 0xE1, 0xC8),// 浅綠色
            Color.rgb(0x21, 0x35, 0x2E),// 深綠色
            Color.rgb(0x0C, 0x0C, 0x0C) // 黑色
    };
    public static int[] darkThemeColors = {
            Color.rgb(0x33, 0x33, 0x33), // 灰色
            Color.rgb(0x48, 0x2D, 0x2D), // 红色
            Color.rgb(0x55, 0x43, 0x35),// 黄色
            Color.rgb(0x1D, 0x30, 0x1E),// 浅綠色
            Color.rgb(0x46, 0x6B, 0x64),// 深綠色
            Color.rgb(0x43, 0x3F, 0x3F) // 黑色
    };
    /**
     * The four flags can only be set, never cleared, so once true they stay true for the rest of
     * the process.
     */
    private boolean flagOne;
    private boolean flagTwo;
    private boolean flagThree;
    private boolean flagFour;

    public static List<PlanItem> bookList;

    private static ReaderApplication instance;

    public String channelId;
    private AppException exceptionHandler;
    private ReaderHelper helper;

    /**
     * MultiDex.install must run here, before onCreate, so that classes in secondary dex files can
     * be loaded when onCreate touches them.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        registerActivityLifecycleCallbacks(callback);
    }

    /**
     * The tourist files are renamed for the given user and mode before the collection sync starts,
     * so the sync sees the renamed files.
     */
    public void initService(String userId, int mode) {
        CacheStore.renameTouristFiles(userId, mode);
        new AppService().syncCollections(instance);
    }

    public HashMap<Integer, ChapterDownloadThread> getDataMap() {
        return dataMap;
    }

    public static IWXAPI getWxApi() {
        return wxApi;
    }

    public RelativeLayout.LayoutParams getItemLayoutParams() {
        return itemLayoutParams;
    }

    /**
     * Walks the full installed-package list and stops at the first exact package-name match.
     */
    public boolean isTranscodingPluginInstalled() {
        List<PackageInfo> packInfos = instance.getPackageManager()
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo info : packInfos) {
            if ("com.evrotia.transcodingplugin".equals(info.packageName))
                return true;
        }
        return false;
    }

    /** Super search is on when the transcoding plugin is installed (as BookSearchActivity shows it). */
    public boolean isSuperMode() {
        return isTranscodingPluginInstalled();
    }

    /**
     * Unlike isTranscodingPluginInstalled, it returns false straight away when the list is null or
     * empty. pkgName must not be null, because it is the receiver of equals.
     */
    public boolean isPackageInstalled(String pkgName) {
        List<PackageInfo> packInfos = instance.getPackageManager()
                .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        if (null == packInfos || packInfos.isEmpty()) {
            return false;
        }
        for (PackageInfo info : packInfos) {
            if (pkgName.equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for one package directly instead of scanning the list. NameNotFoundException is the
     * only signal that the package is absent.
     */
    public boolean hasPackage(String packageName) {
        PackageManager pm = instance.getPackageManager();
        boolean hasAlipay = false;
        try {
            pm.getPackageInfo(packageName, 1);
            hasAlipay = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasAlipay = false;
        }
        return hasAlipay;
    }

    public void setFlagOne() {
        this.flagOne = true;
    }

    public boolean isFlagOne() {
        return this.flagOne;
    }

    public void setFlagTwo() {
        this.flagTwo = true;
    }

    public boolean isFlagTwo() {
        return this.flagTwo;
    }

    public void setFlagThree() {
        this.flagThree = true;
    }

    public boolean isFlagThree() {
        return this.flagThree;
    }

    public void setFlagFour() {
        this.flagFour = true;
    }

    public boolean isFlagFour() {
        return this.flagFour;
    }

    /**
     * Returns null until onCreate has run. getApplicationInstance returns the same object.
     */
    public static ReaderApplication getInstance() {
        return instance;
    }

    public static ReaderApplication getApplicationInstance() {
        return instance;
    }

    public static boolean isTestMode() {
        return false;
    }

    private static boolean isOverseas() {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        HMSAgent.init(instance);//华为服务
        // 广告初始化
        GDTAdUtil.init(instance);
        initAnalytics();
        // 初始化OkHttp
        Http.initHttp(ReaderApplication.this);
        dataManager = new BookHistory();
        // 获取大小图片的配置
        picConfig = new SizeOption();
        // Reads the saved "bigPicSize" preference and falls back to bigPicName when none is
        // stored.
        picConfig.size = SharedPrefsHelper.getStringOrDefault(instance, "bigPicSize", bigPicName, true);

        startTime = System.currentTimeMillis();

        // Creates the handler eagerly, so getExceptionHandler normally just returns it.
        exceptionHandler = AppException.getAppExceptionHandler(instance);

        String deviceInfo = buildDeviceInfo(instance);
        Log.i("fb", "3g-->" + deviceInfo);

        // The WeChat API object is created and registered once here. getWxApi returns it unchanged
        // afterwards.
        wxApi = WXAPIFactory.createWXAPI(instance, null);
        wxApi.registerApp("YOUR_WX_APP_ID");

        // These OkGo settings apply to every OkGo request: no caching, a cache time of -1 and up
        // to 3 retries.
        OkGo.getInstance().init(instance)
                .setCacheMode(CacheMode.NO_CACHE)           //全局统一缓存模式
                .setCacheTime(-1L)      //全局统一缓存时间
                .setRetryCount(3);     //全局统一超时重连次数

        initDownloadConfig();
        XGPushManager.registerPush(instance);

        //笔记颜色
        noteColors.put(201, getInstance().getResources().getColor(R.color.notes_color1));
        noteColors.put(202, getInstance().getResources().getColor(R.color.notes_color2));
        noteColors.put(203, getInstance().getResources().getColor(R.color.notes_color3));
        noteColors.put(204, getInstance().getResources().getColor(R.color.notes_color4));
    }

    /**
     * Takes the framework's config_showNavigationBar value and lets the qemu.hw.mainkeys property
     * override it: "1" forces no bar and "0" forces a bar. When the framework resource id is 0, it
     * instead assumes a bar whenever there is no permanent menu key.
     */
    public static boolean hasSoftNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id != 0) {
            boolean hasNav = res.getBoolean(id);
            // check override flag
            String sNavBarOverride = getNavBarProperty();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else {// fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    /**
     * Reads a system property through reflection on the hidden SystemProperties.get. It returns
     * null below API 19, and also when any reflection step throws.
     */
    private static String getNavBarProperty() {
        String value = null;
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method m = c.getDeclaredMethod("get", String.class);
                m.setAccessible(true);
                value = (String) m.invoke(null, "qemu.hw.mainkeys");
            } catch (Throwable e) {
                value = null;
            }
        }
        return value;
    }

    /**
     * Calls Display.getRealMetrics through reflection so that the height includes system bars. It
     * returns 0 if the call fails.
     */
    private int getRealHeightPixels(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int heightPixels;
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Class.forName("android.view.Display")
                    .getMethod("getRealMetrics", DisplayMetrics.class).invoke(display, metrics);
            heightPixels = metrics.heightPixels;
        } catch (Exception ex) {
            heightPixels = 0;
            ex.printStackTrace();
        }
        return heightPixels;
    }

    private void initAnalytics() {
        // 初始化友盟统计
        channelId = ChannelUtils.getChannel(ReaderApplication.getInstance());
        // A blank channel falls back to "900", so analytics always starts with a non-empty
        // channel.
        if (DateTextUtils.isBlank(channelId)) {
            channelId = "900";
        }
        StatisticsAgent.startWithConfigure(new StatisticsAgent.UMAnalyticsConfig(ReaderApplication.getInstance(),
                "YOUR_UMENG_APP_KEY", channelId));
    }

    private AppException getExceptionHandler() {
        if (null != exceptionHandler) {
            return exceptionHandler;
        } else {
            exceptionHandler = AppException.getAppExceptionHandler(instance);
        }
        return exceptionHandler;
    }

    /**
     * The helper is created on the first call and the same object is returned after that.
     */
    public ReaderHelper getHelper() {
        if (null == helper) {
            helper = new ReaderHelper();
        }
        return helper;
    }

    private void initDownloadConfig() {
        DownloadConfig config = new DownloadConfig();
        // Sets a download pool of 9 and 3 retries, and hands the config to DownloadManager before
        // any download can start.
        config.setPoolSize(9);
        config.setRetryCount(3);
        DownloadManager.getInstance().init(instance, config);
    }

    /**
     * Besides building the log string, it stores the screen size and scaled density in
     * DisplayHelper and sizes the book-item layout.
     */
    private String buildDeviceInfo(Context context) {
        DisplayMetrics dm;
        dm = context.getResources().getDisplayMetrics();
        StringBuilder sb = new StringBuilder();
        float density = dm.density;
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int densityDPI = dm.densityDpi;
        float scaledDensity = dm.scaledDensity;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;

        DisplayHelper.getInstance(context).setScreenWidth(dm.widthPixels);
        DisplayHelper.getInstance(context).setScreenHeight(dm.heightPixels);
        DisplayHelper.getInstance(context).setScaledDensity(dm.scaledDensity);

        // The item is a quarter of the screen width with a 3:4 aspect ratio, using integer
        // division before multiplying. For width 1000: 1000 / 4 = 250, then 250 / 3 = 83, and 83 *
        // 4 = 332.
        int itemWidth = DisplayHelper.getInstance(context).getScreenWidth() / 4;
        int itemHeight = itemWidth / 3 * 4;
        itemLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);

        sb.append("Density=");
        sb.append(density).append(", ");
        sb.append("Width=");
        sb.append(width).append(", ");
        sb.append("Height=");
        sb.append(height).append(", ");

        sb.append("ScaledDensity=");
        sb.append(scaledDensity).append(", ");

        sb.append("xdpi=");
        sb.append(xdpi).append(", ");

        sb.append("ydpi=");
        sb.append(ydpi).append(", ");

        sb.append("DensityDpi=");
        sb.append(densityDPI);

        return sb.toString();
    }


}
