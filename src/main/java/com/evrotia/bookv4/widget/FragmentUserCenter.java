/*
 * Runs the user-center panel of MainActivity. It shows the signed-in user's name, balances,
 * avatar, notice count and gift button, plus a strip of category links, and sends taps on to
 * login, recharge, tasks, settings and similar screens. A shared main-thread Handler takes results
 * from background work and updates views, while per-request handlers deal with user-info lookups
 * and gift claims. Account state lives in the ReaderApplication singleton (appConfig, appStatus)
 * and in preferences keyed by the stored ggid; logout clears them and sets isExit, which stops
 * getUserInfo and refreshUI here. Most refresh methods also pass the same call to the book store's
 * companion user-center fragment so both panels stay in step, and a broadcast receiver lets other
 * screens trigger refreshes.
 */
package com.evrotia.bookv4.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.ui.AboutActivity;
import com.evrotia.bookv4.ui.BindPhoneActivity;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.ui.DailyTaskActivity;
import com.evrotia.bookv4.ui.MainActivity;
import com.evrotia.bookv4.ui.MessageActivity;
import com.evrotia.bookv4.ui.MonthDetailActivity;
import com.evrotia.bookv4.ui.PlugListActivity;
import com.evrotia.bookv4.ui.RecommendActivity;
import com.evrotia.bookv4.ui.SettingActivity;
import com.evrotia.bookv4.ui.UserAttendanceActivity;
import com.evrotia.bookv4.ui.UserFeedbackActivity;
import com.evrotia.bookv4.ui.UserLoginActivity;
import com.evrotia.bookv4.ui.WebActivity;

import java.io.File;
import java.util.List;

import unnamed.ActivityItem;
import unnamed.AreaInfo;
import unnamed.BookDetail;
import unnamed.UserInfo;
import unnamed.SlideCategory;
import unnamed.AppInfo;
import unnamed.ApiResponse;
import unnamed.VersionCheckResult;
import unnamed.CacheStore;
import unnamed.DisplayHelper;
import unnamed.AppConfig;
import unnamed.Logger;
import unnamed.SharedPrefsHelper;
import unnamed.AppLog;
import unnamed.ActivityGiftLoadTask;
import unnamed.ActivityGiftTask;
import unnamed.GiftRecordUtil;
import unnamed.BookInfoAndCollectionLoader;
import unnamed.UserInfoTask;
import androidx.annotation.NonNull;
import unnamed.GiftSendTask;
import unnamed.GgidTask;
import unnamed.SlideCategoryTask;
import unnamed.AvatarUploadTask;
import unnamed.GlideImageLoader;
import unnamed.AppUtils;
import unnamed.CommonDialog;
import unnamed.StatisticsAgent;

public class FragmentUserCenter extends Fragment implements View.OnClickListener {
    private static final String TAG = FragmentUserCenter.class.getSimpleName();
    public static final String TYPE_USER_VIEW = "userCenterView";

    /**
     * Request code for the bind-phone screen; the screen is started on the host activity, so the
     * result goes to MainActivity.
     */
    public static final int BING_PHONE = 0x21;

    /**
     * Request code for the attendance screen opened from the attendance button;
     * RESULT_ATTEND_MONEY shares the value 1000.
     */
    public static final int GET_ATTEND_MONEY = 1000;
    /**
     * Request codes for the avatar camera and gallery pickers; both are started on the host
     * activity, so its onActivityResult receives the picture, not this fragment.
     */
    public static final int GET_USER_CAMERA = 10001;
    public static final int GET_USER_GALLERY = 10002;
    public static final int RESULT_ATTEND_MONEY = 1000;

    /**
     * Host captured in onAttach; onCreate already needs it for the dp conversion and receiver
     * registration, before any view exists.
     */
    private Context context;

    /**
     * Inflated once and kept for the fragment's whole life; onCreateView hands back this same tree
     * on later calls.
     */
    private View userCenterView;
    // 签到/兑换图标
    private LinearLayout attendBt;
    // 消费记录
    private LinearLayout consumerBt;
    // 充值中心与关于
    private LinearLayout rechargeBt, aboutBt;
    // 关于，获取插件，商城意见反馈
    private LinearLayout bt_plugin, bt_recommend;
    private TextView bt_feed_back, bt_setting, bt_day_night;
    // 设置
    private LinearLayout settingBt;
    // 用户名
    private TextView userNameTv;
    // 豆豆
    public TextView doudouTv;
    // 谷粒
    public TextView guliTv;
    // 消息条数
    private TextView unReadCount;
    // VIP等级
    private TextView vipIcon;

    private RelativeLayout gift_layout, modifyNameDef, layoutNotice;
    // 礼物图标
    private ImageView giftBt;
    // 用户头像
    private ImageView userIcon;
    // 公告图标
    private ImageView iv_notice;
    /**
     * Top margin in pixels, converted from 35 dp in onCreate, that setBgHeight applies to
     * bg_layout when a gift or notice row is showing.
     */
    private int bgHeight;

    /**
     * Left icons for the day/night button; their bounds are set once in initView because
     * setCompoundDrawables draws nothing without bounds.
     */
    private Drawable dayIv, nightIv;

    /**
     * Mirrors the stored nightstyle preference; true means night mode is active and the button
     * offers the day style.
     */
    private boolean isDayNight;

    /**
     * Non-null only while registered; unregistBroad nulls it so onCreateView can tell it must
     * register again.
     */
    private UserCenterReceiver receiver;

    private LinearLayout layout_auto, bg_layout;

    /**
     * Last gift list delivered by ActivityGiftLoadTask; an item's index in it is the state the
     * gift list dialog reports back.
     */
    private List<ActivityItem> activityGiftList;
    /**
     * Gift being claimed; giftObtain sets it before the request starts so refreshGiftUI can build
     * its message and record from it.
     */
    private ActivityItem claimedGift;
    private List<AppInfo> recommends;
    private CommonDialog imageDialog;
    private CommonDialog readerDialog;
    private CommonDialog giftListDialog;
    /**
     * Assigned only when the view is first created and cleared in onDetach, so delayed callbacks
     * check it for null before touching the host.
     */
    private MainActivity activity;

    private ProgressBar loadingPb;
    private ReaderApplication readerApplication;

    // 手动退出
    private boolean isExit;

    /**
     * Current user-info request; getUserInfo and the logout tap cancel it before replacing or
     * dropping it.
     */
    private UserInfoTask bookUserUtil;

    /**
     * True from the start of a user-info request until refreshUI runs; showLoadingDialog shows the
     * bar only while it is set.
     */
    public boolean loading = false;

    /**
     * Installed version code and name, read in newVersion; the code is compared with the server's
     * in message 1.
     */
    private int curVersionCode;
    private String curVersionName;

    /**
     * When above zero, onResume resets it to 0 and sends the stored app_guli_new reward once.
     */
    private int hasUpdateGuli;
    /**
     * Follows isBindMobile from the last user info: true for 1, false for 0, unchanged for any
     * other value.
     */
    private boolean hasSuccess;
    private long mExitTime;
    /**
     * Account id read from preferences; it also prefixes the avatar path key ggid + "avtar".
     */
    private String ggid;

    private CommonDialog updateVersionDialog;
    /**
     * Channel and product id that newVersion reads from AppConfig and sends with the version
     * check.
     */
    private String m_ver;
    private int pid = 0;

    /**
     * Set when a loaded gift has is_start "1"; together with isNew it drives the bookshelf tip in
     * setIndexNewTip.
     */
    public boolean isGiftFlag = false;

    /**
     * Set when the version check finds a build newer than the installed one.
     */
    public boolean isNew = false;

    /**
     * Passed as the second argument to UserInfoTask. It is set to "cacheRefresh" after a
     * successful 10004 reply and cleared when user info arrives, so the forced refresh lasts until
     * one lookup succeeds.
     */
    private String cacheRefresh = "";

    private ImageView bg_user;

    public boolean isModifyName = false;

    /**
     * Set by the change_icon broadcast; refreshUI reloads the avatar only while it is true.
     */
    public boolean isNeedUpdateIcon = true;

    /**
     * Book id sent with the version check; newVersion chooses it from the version_type resource.
     */
    private int bookId;

    /**
     * Built on the main thread, so it delivers messages on the UI thread, including those posted
     * from the version-check thread and from any task given this handler. Returning false lets
     * Handler.handleMessage run afterwards, and that method does nothing in a plain Handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                // A failed version check still posts its message, but what stays 0, so it falls to
                // default and no dialog appears.
                case 1:
                    if (msg.what == 1) {
                        VersionCheckResult versionCheckResult = (VersionCheckResult) msg.obj;
                        // Only a non-null result whose versionCode is above the installed one
                        // shows the dialog. For example, installed 30 and server 31 shows it,
                        // while an equal or lower code does nothing.
                        if ((versionCheckResult != null && curVersionCode < versionCheckResult.getVersionCode())) {
                            Logger.debug(TAG, "版本更新");
                            isNew = true;
                            // Records the update in ReaderApplication statics. That skips the
                            // check in newVersion from then on and keeps the download URL
                            // available for the dialog listener.
                            ReaderApplication.initialized = true;
                            ReaderApplication.latestDownloadUrl = versionCheckResult.getDownloadUrl();
                            ReaderApplication.latestUpdateLog = versionCheckResult.getUpdateLog();
                            ReaderApplication.sessionCount = versionCheckResult.getVersionCode();

                            CommonDialog.OnDialogClickListener updateListener = new CommonDialog.OnDialogClickListener() {

                                @Override
                                public void onDialogClick(int state) {
                                    // Only state 10001 dismisses the dialog and starts the
                                    // download; other states are ignored here.
                                    if (state == 10001) {
                                        updateVersionDialog.dismiss();
                                        AppConfig.startDownload(ReaderApplication.latestDownloadUrl);
                                    }
                                }
                            };
                            updateVersionDialog = new CommonDialog(context, R.style.select_dialog,
                                    21, versionCheckResult.getVersionName(),
                                    ReaderApplication.latestUpdateLog, updateListener);
                            updateVersionDialog.show();
                            updateVersionDialog.setTextSize(R.id.tv_content, 15);
                        }
                    }
                    break;

                case 50:// 推荐app 返谷粒

                    Logger.debug(TAG, "推荐app 返谷粒:" + msg.obj);
                    // Only a Boolean true triggers a fresh user lookup to pick up the new balance;
                    // null or false is ignored.
                    if (msg.obj != null && (Boolean) msg.obj) {
                        getUserInfo();
                    }

                    break;
                case 37: {
                    if (msg.obj != null) {
                        String message = (String) msg.obj;
                        // An empty or "0" count hides the notice row, and a null object is handled
                        // the same way. Any other text shows as the unread count: "3" makes the
                        // row visible with 3. The application's nightMode flag is set to match
                        // whether the row shows.
                        if ("".equals(message) || "0".equals(message)) {
                            readerApplication.appStatus = "0";
                            layoutNotice.setVisibility(View.GONE);
                            readerApplication.nightMode = false;
                        } else {
                            readerApplication.appStatus = message;
                            unReadCount.setText(message);
                            layoutNotice.setVisibility(View.VISIBLE);
                            readerApplication.nightMode = true;
                        }
                    } else {
                        readerApplication.appStatus = "0";
                        layoutNotice.setVisibility(View.GONE);
                        readerApplication.nightMode = false;
                    }

                    break;
                }
                case 289: {
                    if (msg.obj != null) {
                        // Unchecked cast to a list of SlideCategory; addView turns each entry into
                        // a row of layout_auto.
                        List<SlideCategory> bookItems = (List<SlideCategory>) msg.obj;
                        addView(bookItems);
                    }
                    break;
                }
                case 10004:
                    if (msg.obj != null) {
                        ApiResponse response = (ApiResponse) msg.obj;
                        // Both outcomes toast ErrorMsg; only success sets cacheRefresh and
                        // requests the user info again so the lookup bypasses the cache.
                        if (response.Success) {
                            Toast.makeText(context, response.ErrorMsg, Toast.LENGTH_LONG).show();
                            cacheRefresh = "cacheRefresh";
                            getUserInfo();
                        } else {
                            Toast.makeText(context, response.ErrorMsg, Toast.LENGTH_LONG).show();

                        }

                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // Stored here because onAttach runs before onCreate, which uses this context straight
        // away.
        this.context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the delayed runnables from requestData see null and skip
        // their work.
        if (activity != null) {
            activity = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the reference is dropped here; the task itself is not cancelled.
        if (bookUserUtil != null) {
            bookUserUtil = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        StatisticsAgent.onPageStart("userCenter");
        // The reward string is stored as "appId,adapterType".
        if (hasUpdateGuli > 0) {
            hasUpdateGuli = 0;
            String getGuliForDownApp = SharedPrefsHelper.getString2(activity, "app_guli_new");
            Logger.debug(TAG, "onResume   getGuliForDownApp:" + getGuliForDownApp);
            if (!TextUtils.isEmpty(getGuliForDownApp)) {
                // "12,3" gives appId 12 and type 3, while "12" gives an empty type; an empty
                // preference sends nothing.
                String[] info = getGuliForDownApp.split(",");
                getGuliForDownApp(info.length > 0 ? info[0] : "", info.length > 1 ? info[1] : "");
            }
        }
        // The usercenter/login flag is consumed once. It is cleared before refreshing so the next
        // resume does not repeat the reload.
        if (SharedPrefsHelper.getBoolean2(activity, "usercenter", "login")) {
            SharedPrefsHelper.putBoolean2(activity, "usercenter", "login", false);
            getUserInfo();
            getUnReadCount();
            getActivityList();
        }
        // Consumes message/tip1 the same way to hide the notice row once.
        if (SharedPrefsHelper.getBoolean2(activity, "message", "tip1")) {
            setMessageGone();
            SharedPrefsHelper.putBoolean2(activity, "message", "tip1", false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the context from onAttach; the resulting pixel value is what setBgHeight applies as
        // a margin.
        bgHeight = AppUtils.dpToPx(context, 35);
        // Paired with unregistBroad in onDestroyView; a reused view registers again in
        // onCreateView.
        registBroad();
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPageEnd("userCenter");
    }

    @Override
    public void setUserVisibleHint(boolean userVisibleHint) {
        super.setUserVisibleHint(userVisibleHint);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tree outlives onDestroyView, so a later call returns it with its state instead of
        // inflating and loading again.
        if (userCenterView != null) {
            AppLog.e("onCreateView");
            // A View can have only one parent, so it is detached from the old container before
            // being returned.
            ViewGroup p = (ViewGroup) userCenterView.getParent();
            if (p != null) {
                p.removeView(userCenterView);
            }
            if (receiver == null) {
                registBroad();
            }
        } else {
            // First creation path: inflate, capture the host as MainActivity, bind views, then
            // start loading. initUI must come before requestData because the replies touch the
            // bound views.
            userCenterView = inflater.inflate(R.layout.fragment_user_center, null);
            activity = (MainActivity) getActivity();
            initUI();
            requestData();
        }
        return userCenterView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Persists the flag under usercenter/exit; the logout tap sets isExit directly without
     * persisting it.
     */
    public void setHasExit(boolean isExit) {
        this.isExit = isExit;
        SharedPrefsHelper.putBoolean2(activity, "usercenter", "exit",
                this.isExit);
    }

    public boolean getHasExit() {
        return isExit;
    }

    private void initUI() {
        // Application singleton whose appConfig and appStatus are read by refreshUI and the shared
        // handler.
        readerApplication = ReaderApplication.getApplicationInstance();
        initView();
    }

    /**
     * Staggers startup work. User info loads after 500 ms and the gift list after 3000 ms. The
     * HMSAgent update check, GgidTask and SlideCategoryTask start at once, the last two reporting
     * to the shared handler.
     */
    private void requestData() {
        // 用户信息
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The fragment may have been detached during the delay, and onDetach nulls
                // activity.
                if (activity != null) {
                    getUserInfo();
                }
            }
        }, 500);
        // 更新版本检测接口（华为）
        updateForHW();
        // 获取活动奖品
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (activity != null) {
                    getActivityList();
                }
            }
        }, 3000);
        GgidTask ggidTask = new GgidTask(activity, handler);
        ggidTask.execute();

        SlideCategoryTask bookListTask2 = new SlideCategoryTask(activity, handler);
        bookListTask2.execute();

    }

    /**
     * Connects the HMSAgent client, then asks it for an update check; the result codes of both
     * steps are ignored.
     */
    private void updateForHW() {
        HMSAgent.connect(activity, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                HMSAgent.checkUpdate(activity, new CheckUpdateHandler() {

                    @Override
                    public void onResult(int rst) {
                    }
                });
            }
        });
    }

    /**
     * Binary megabytes with two decimals: 1048576 bytes gives "1.00MB" and 1572864 gives "1.50MB".
     * The default locale picks the decimal separator.
     */
    private String byteToMb(long byteNum) {
        return String.format("%.2fMB", byteNum / 1048576f);
    }

    /**
     * Starts a fresh GgidTask, as requestData does, so its reply reaches the shared handler again.
     */
    public void getUnReadCount() {
        GgidTask ggidTask = new GgidTask(activity, handler);
        ggidTask.execute();
    }

    // 设置头像
    public void setAvatar() {
        // Reads the cached avatar path; the upload starts only when that file exists, and the
        // header refreshes either way.
        String userBitPah = DisplayHelper.getInstance(activity).getString(ggid + "avtar", "");
        File avatarFile = new File(userBitPah);
        if (avatarFile.exists()) {
            AvatarUploadTask avatarUploadTask = new AvatarUploadTask(activity, handler, ggid, avatarFile);
            avatarUploadTask.execute();
        }
        refreshUI();
    }

    private void newVersion() {
        try {
            // NameNotFoundException for the app's own package is only logged, which leaves the
            // version code at 0 and the name null.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            curVersionName = pi.versionName;
            curVersionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        AppConfig config = AppConfig.getInstance();
        m_ver = config.getChannel(0);// 设置渠道号
        pid = config.getPid();

        // all_book builds use 10000000. collection_book parses the stored collection id, and a
        // non-numeric value throws NumberFormatException. Other builds use the local book's id, or
        // 0 when none is stored.
        bookId = 0;
        if ("all_book".equals(activity.getResources().getString(R.string.version_type))) {
            bookId = 10000000;
        } else if ("collection_book".equals(activity.getResources().getString(R.string.version_type))) {
            bookId = Integer.parseInt(new BookInfoAndCollectionLoader().readLocalCollection(activity).collection_book_id);
        } else {
            BookDetail detail = new BookInfoAndCollectionLoader().readLocalBookInfo(activity);
            if (detail != null) {
                bookId = detail.BookId;
            }
        }
        // Runs only while no newer version has been recorded. The one-second sleep and the network
        // call happen off the main thread, and the result is posted as message 1.
        if (!ReaderApplication.initialized) {
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    VersionCheckResult versionCheckResult = null;
                    try {
                        sleep(1000);
                        String rdEffect = DisplayHelper.getInstance(activity).getString("rdreadspecialeffects", "0");
                        versionCheckResult = VersionCheckResult.get(bookId, m_ver, pid, curVersionName, curVersionCode,
                                rdEffect);
                        msg.what = 1;
                        msg.obj = versionCheckResult;
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Sent even after an exception; what then stays 0, so the handler ignores it.
                    handler.sendMessage(msg);
                }
            }.start();
        }
    }

    private void addView(List<SlideCategory> bookItems) {
        // Stops on a null list or once the host is finishing. Each pass appends a row, so rows
        // from earlier calls stay in layout_auto.
        for (int i = 0; null != bookItems && (activity == null || !(activity.isFinishing())) && i < bookItems.size(); i++) {
            final int position = i;
            final SlideCategory category = bookItems.get(position);
            View view1 = LayoutInflater.from(activity).inflate(R.layout.view_slide_category, null);
            ImageView imageView = (ImageView) view1.findViewById(R.id.iv_img);
            TextView textView = (TextView) view1.findViewById(R.id.tv_text);
            textView.setText(category.title);
            GlideImageLoader.getInstance().loadImage(context, category.img, imageView, R.drawable.icon_slide_normal, false);
            view1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    StatisticsAgent.onEvent(context, "sidebar_activity");
                    Intent intent = null;
                    // Type 9 opens book detail with info parsed as the id, and a non-numeric id
                    // becomes 0. Type 2 opens the link in WebActivity with pageid 10, type 7 opens
                    // the monthly area, and any other type opens nothing.
                    if ("9".equals(category.type)) {// 链接单本
                        BookDetail detail = new BookDetail();
                        try {
                            detail.BookId = Integer.parseInt(category.info);
                        } catch (Exception e) {
                            detail.BookId = 0;
                        }
                        intent = new Intent();
                        intent.putExtra("bookInfo", detail);
                        intent.setClass(context, BookDetailActivity.class);
                    } else if ("2".equals(category.type)) {// 链接Web
                        intent = new Intent(context, WebActivity.class);
                        intent.putExtra("pageid", 10);
                        intent.putExtra("url", category.link);
                        intent.putExtra("title", category.title);
                    } else if ("7".equals(category.type)) {// 链接包月
                        AreaInfo areaInfo = new AreaInfo();
                        areaInfo.area_id = category.info;
                        intent = new Intent(context, MonthDetailActivity.class);
                        intent.putExtra("data", areaInfo);
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
            layout_auto.addView(view1);
        }
    }

    /**
     * Turns the bookshelf tip on while an update was found or a started gift exists, and off
     * otherwise.
     */
    private void setIndexNewTip() {
        if (isNew || isGiftFlag) {
            activity.setBookshelfNewTip(true);
        } else {
            activity.setBookshelfNewTip(false);
        }
    }

    /**
     * Binds views from the cached layout and routes their clicks to this fragment's onClick.
     */
    private void initView() {
        giftBt = (ImageView) userCenterView.findViewById(R.id.bt_gift);
        gift_layout = (RelativeLayout) userCenterView.findViewById(R.id.gift_layout);
        attendBt = (LinearLayout) userCenterView.findViewById(R.id.bt_user_attendence);
        consumerBt = (LinearLayout) userCenterView.findViewById(R.id.bt_consumer);
        rechargeBt = (LinearLayout) userCenterView.findViewById(R.id.bt_recharge);
        userNameTv = (TextView) userCenterView.findViewById(R.id.tv_username);
        modifyNameDef = (RelativeLayout) userCenterView.findViewById(R.id.modify_name_def);
        guliTv = (TextView) userCenterView.findViewById(R.id.tv_guli);
        doudouTv = (TextView) userCenterView.findViewById(R.id.tv_doudou);
        unReadCount = (TextView) userCenterView.findViewById(R.id.user_unread_count);
        layoutNotice = (RelativeLayout) userCenterView.findViewById(R.id.layout_notice);
        userIcon = (ImageView) userCenterView.findViewById(R.id.user_icon_iv);
        vipIcon = (TextView) userCenterView.findViewById(R.id.iv_vip);
        loadingPb = (ProgressBar) userCenterView.findViewById(R.id.pb_usercenter_loading);
        iv_notice = (ImageView) userCenterView.findViewById(R.id.iv_notice);
        bt_recommend = (LinearLayout) userCenterView.findViewById(R.id.bt_recommend);
        bt_feed_back = (TextView) userCenterView.findViewById(R.id.bt_feed_back);
        bt_setting = (TextView) userCenterView.findViewById(R.id.bt_setting);
        bt_day_night = (TextView) userCenterView.findViewById(R.id.bt_day_night);
        layout_auto = (LinearLayout) userCenterView.findViewById(R.id.layout_auto);
        bg_layout = (LinearLayout) userCenterView.findViewById(R.id.bg_layout);

        dayIv = getResources().getDrawable(R.drawable.icon_user_slide_day);
        dayIv.setBounds(0, 0, dayIv.getMinimumWidth(), dayIv.getMinimumHeight());
        nightIv = getResources().getDrawable(R.drawable.icon_user_slide_night);
        nightIv.setBounds(0, 0, nightIv.getMinimumWidth(), nightIv.getMinimumHeight());
        // The button names the mode a tap switches to: day mode shows the night label and icon,
        // night mode the day ones.
        isDayNight = DisplayHelper.getInstance(activity).getBoolean("nightstyle", false);
        if (!isDayNight) {
            bt_day_night.setText("夜间");
            bt_day_night.setCompoundDrawables(nightIv, null, null, null);
        } else {
            bt_day_night.setText("日间");
            bt_day_night.setCompoundDrawables(dayIv, null, null, null);
        }

        userNameTv.setOnClickListener(this);
        gift_layout.setOnClickListener(this);
        attendBt.setOnClickListener(this);
        consumerBt.setOnClickListener(this);
        rechargeBt.setOnClickListener(this);
        vipIcon.setOnClickListener(this);
        iv_notice.setOnClickListener(this);
        bt_recommend.setOnClickListener(this);
        bt_feed_back.setOnClickListener(this);
        bt_setting.setOnClickListener(this);
        bt_day_night.setOnClickListener(this);
        bg_layout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        userCenterView.findViewById(R.id.iv_guli_tip).setOnClickListener(this);
        userCenterView.findViewById(R.id.bind_phone).setOnClickListener(this);
        userCenterView.findViewById(R.id.bt_plugin).setOnClickListener(this);
        userCenterView.findViewById(R.id.bt_about).setOnClickListener(this);
        userCenterView.findViewById(R.id.lo_exit).setOnClickListener(this);
    }

    /**
     * Needs external storage. It creates 3GBOOK, then user, then images one level at a time,
     * because mkdir makes only the last folder of a path.
     */
    public void btnUploadPicture(View v) {
        if (PhotoUtil.isSDCardReady()) {
            try {
                ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            String m3Gbookpath = android.os.Environment.getExternalStorageDirectory().getPath() + "/3GBOOK";
            File m3GbookFile = new File(m3Gbookpath);
            if (!m3GbookFile.exists()) {
                m3GbookFile.mkdir();
            }

            String muserpath = android.os.Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/user";
            File muserFile = new File(muserpath);
            if (!muserFile.exists()) {
                muserFile.mkdir();
            }

            String msrc = android.os.Environment.getExternalStorageDirectory().getPath() + "/3GBOOK/user/images";
            File msrcFile = new File(msrc);
            if (!msrcFile.exists()) {
                msrcFile.mkdir();
            }
            CommonDialog.OnDialogClickListener imageListener = new CommonDialog.OnDialogClickListener() {

                @Override
                public void onDialogClick(int state) {
                    // Each dialog click builds a new timestamped path and saves it as avtarO
                    // before the choice is known, so the camera result can be found through that
                    // key.
                    String photoName = android.os.Environment.getExternalStorageDirectory().getPath()
                            + "/3GBOOK/user/images/" + System.currentTimeMillis() + ".jpg";
                    DisplayHelper.getInstance(activity).putString("avtarO", photoName);
                    if (state == 10001) {
                        imageDialog.dismiss();
                        PackageManager pm = context.getPackageManager();
                        // The camera writes to the saved path through EXTRA_OUTPUT; without a
                        // camera feature only a toast appears.
                        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                            Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");
                            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoName)));
                            activity.startActivityForResult(cameraintent, GET_USER_CAMERA);
                        } else {
                            Toast.makeText(context,
                                    context.getResources().getString(R.string.selectcameraapp_none),
                                    Toast.LENGTH_LONG).show();
                        }
                    } else if (state == 10002) {
                        Logger.debug(TAG, "DIALOG  GET_USER_GALLERY");
                        imageDialog.dismiss();
                        // The gallery pick returns content through the result intent rather than
                        // writing to the saved path.
                        Intent galIntent = new Intent();
                        galIntent.setType("image/*");
                        galIntent.setAction(Intent.ACTION_GET_CONTENT);
                        activity.startActivityForResult(galIntent, GET_USER_GALLERY);
                    }
                }
            };
            imageDialog = new CommonDialog(context, R.style.select_dialog, 6,
                    context.getResources().getString(R.string.dialog_change_avtar_title), R.drawable.dialog_tip_icon,
                    "", imageListener);
            imageDialog.setCanceledOnTouchOutside(true);
            imageDialog.show();

        } else {
            Toast.makeText(context, context.getResources().getString(R.string.selectsdkapp_none), Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Returns the cached tree, which here outlives onDestroyView, instead of the framework's
     * current view; it is null before the first onCreateView.
     */
    public View getView() {
        return userCenterView;
    }

    /**
     * giftObtain passes the item's id parsed to an int, and it is sent back as a string. Without a
     * stored ggid the login screen opens and nothing is claimed.
     */
    private void obtainActvityGift(int position) {
        try {
            ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (ggid != null && !TextUtils.isEmpty(ggid)) {
            loadingPb.setVisibility(View.VISIBLE);
            try {
                ActivityGiftTask activityGiftTask = new ActivityGiftTask(activity, new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {

                        switch (msg.what) {
                            // 1004 with true means success and reloads the list; 1005 with false
                            // reports failure, with arg1 giving the failure type for
                            // refreshGiftUI.
                            case 1004:
                                if (msg.obj != null && (Boolean) msg.obj) {
                                    refreshGiftUI(true, 0);
                                    getActivityList();
                                }
                                break;
                            case 1005:
                                if (msg.obj != null && !(Boolean) msg.obj) {
                                    Log.i("activity", "没有领取成功");
                                    refreshGiftUI(false, msg.arg1);
                                }
                                break;
                        }
                        return false;
                    }
                }), ggid, String.valueOf(position));
                activityGiftTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Intent intent = new Intent(activity, UserLoginActivity.class);
            intent.putExtra("frompage", "usercenter");
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
        }
    }

    /**
     * Hides the spinner. On success it lists each reward and adds doudou and guli to appConfig. On
     * failure, types 0 and 1 save the gift record and show their message, and other types only
     * hide the spinner.
     */
    private void refreshGiftUI(boolean result, int type) {
        loadingPb.setVisibility(View.GONE);
        if (result) {

            String doudou_guli_book = claimedGift.title
                    + "\n"
                    + activity.getResources().getString(R.string.activity_gift_get_success)
                    + "\n";

            // Each reward line is added only when its value is non-empty and not "0". For example,
            // doudou "5" with guli "0" adds just the doudou line and raises appConfig.doudou by 5.
            // parseInt throws on a non-numeric value.
            if (claimedGift.doudou != null && !claimedGift.doudou.equals("")
                    && !claimedGift.doudou.equals("0")) {
                doudou_guli_book = doudou_guli_book
                        + activity.getResources().getString(R.string.activity_gift_doudou) + claimedGift.doudou + " ";
                readerApplication.appConfig.doudou += Integer.parseInt(claimedGift.doudou);
            }
            if (claimedGift.guli != null && !claimedGift.guli.equals("")
                    && !claimedGift.guli.equals("0")) {
                doudou_guli_book = doudou_guli_book
                        + activity.getResources().getString(R.string.activity_gift_guli) + claimedGift.guli + " ";
                // Guli is added to gift_money, the field refreshUI writes into doudouTv.
                readerApplication.appConfig.gift_money += Integer.parseInt(claimedGift.guli);
            }

            if (claimedGift.empiric != null && !claimedGift.empiric.equals("")
                    && !claimedGift.empiric.equals("0")) {
                doudou_guli_book = doudou_guli_book
                        + activity.getResources().getString(R.string.activity_gift_empiric) + claimedGift.empiric;
            }
            if (claimedGift.books != null && !claimedGift.books.equals("")) {
                doudou_guli_book = doudou_guli_book + activity.getResources().getString(R.string.activity_gift_book) + claimedGift.books;
            }

            showDilog(doudou_guli_book);

            refreshUI();
        } else {
            if (type == 0) {
                GiftRecordUtil.saveGift(claimedGift, ggid);
                showDilog(activity.getResources().getString(R.string.activity_none));
            } else if (type == 1) {
                showDilog(activity.getResources().getString(R.string.activity_gift_had_obtained));
                GiftRecordUtil.saveGift(claimedGift, ggid);
            }

        }
    }

    /**
     * A non-empty list shows the gift button and sets isGiftFlag when any item has is_start "1"; a
     * list with none started leaves the flag as it was. A null or empty list hides the button and
     * clears the flag.
     */
    private void refreshGiftList() {
        if (activityGiftList != null && !activityGiftList.isEmpty()) {
            giftBt.setVisibility(View.VISIBLE);
            setBgHeight(true);
            for (ActivityItem item : activityGiftList) {
                if ("1".equals(item.is_start)) {
                    if ("1".equals(item.is_start)) {
                        isGiftFlag = true;
                    }
                }
            }

        } else {
            setBgHeight(false);
            giftBt.setVisibility(View.GONE);
            isGiftFlag = false;
        }
    }

    public void setGiftGone() {
        if (giftBt != null && giftBt.getVisibility() == View.VISIBLE) {
            giftBt.setVisibility(View.GONE);
        }
    }

    /**
     * Without a stored ggid, the gift button and bookshelf tip are shown to prompt a visitor.
     * Otherwise the list loads in the background and refreshGiftList applies it. The call is then
     * passed on to the companion fragment.
     */
    public void getActivityList() {
        String ggidFromLocal = SharedPrefsHelper.getString2(getActivity(), "ggid");
        if (ggidFromLocal == null || ggidFromLocal.equals("")) {
            giftBt.setVisibility(View.VISIBLE);
            setBgHeight(true);
            if (activity != null) {
                activity.setBookshelfNewTip(true);
            }
        } else {
            final ActivityGiftLoadTask activityGiftLoadTask = new ActivityGiftLoadTask(activity, new Handler(
                    new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            switch (msg.what) {
                                case 1003:
                                    activityGiftList = (List<ActivityItem>) msg.obj;
                                    refreshGiftList();
                                    break;
                            }
                            return false;
                        }
                    }));
            activityGiftLoadTask.execute(ggidFromLocal);
        }

        if (activity.getBookStoreFragment().getFragmentUserCerterNew() != null) {
            activity.getBookStoreFragment().getFragmentUserCerterNew().getActivityList();
        }
    }

    public void setLogining() {
        if (activity != null) {
            userNameTv.setText(activity.getResources().getString(R.string.logining));
        }
    }

    /**
     * After logout (isExit) nothing is loaded here. With a ggid, any running lookup is replaced
     * and refreshUI applies the reply; without one, the visitor state with zero balances is shown.
     * The companion fragment is asked to reload in every case.
     */
    public void getUserInfo() {
        if (isExit == false) {
            ggid = SharedPrefsHelper.getString2(getActivity(), "ggid");
            Logger.debug(TAG, "cacheRefresh:" + cacheRefresh + ";ggid:" + ggid);
            if (ggid != null && !ggid.equals("")) {
                loadingPb.setVisibility(View.VISIBLE);
                loading = true;
                if (bookUserUtil != null) {
                    bookUserUtil.cancel(true);
                }
                bookUserUtil = new UserInfoTask(activity, new Handler(new Handler.Callback() {

                    @Override
                    public boolean handleMessage(Message msg) {
                        switch (msg.what) {
                            case 1001:
                                if (msg.obj != null) {
                                    cacheRefresh = "";
                                    readerApplication.appConfig = (UserInfo) msg.obj;
                                    int is_bind = readerApplication.appConfig.isBindMobile;
                                    // isBindMobile 1 sets debugMode and hasSuccess, 0 clears both,
                                    // and any other value leaves them unchanged.
                                    if (is_bind == 1) {
                                        readerApplication.debugMode = true;
                                        hasSuccess = true;
                                    } else if (is_bind == 0) {
                                        readerApplication.debugMode = false;
                                        hasSuccess = false;
                                    }
                                    refreshUI();
                                }
                                break;
                        }
                        return false;
                    }
                }), false);
                bookUserUtil.execute(ggid, cacheRefresh);
            } else {
                if (activity != null) {
                    userNameTv.setText(activity.getResources().getString(R.string.user_tourist));
                }
                vipIcon.setVisibility(View.GONE);
                guliTv.setText("0");
                doudouTv.setText("0");
                userIcon.setImageResource(R.drawable.user_head);
            }
        }

        if (activity.getBookStoreFragment().getFragmentUserCerterNew() != null) {
            Log.e("Bookstore", "getUsercenterNew");
            activity.getBookStoreFragment().getFragmentUserCerterNew().getUserInfo();
        }
    }

    /**
     * Cancels any earlier dialog first, so only the latest gift message is on screen.
     */
    private void showDilog(String info) {
        if (readerDialog != null) {
            readerDialog.cancel();
        }
        readerDialog = new CommonDialog(activity, R.style.readerDialog, 2,
                context.getResources().getString(R.string.book_gif_pop_title), info);
        readerDialog.show();
    }

    /**
     * Skipped after logout. It fills the header from appConfig, or visitor defaults when appConfig
     * is null, then hides the spinner and refreshes the companion fragment.
     */
    public void refreshUI() {
        if (isExit) {
            return;
        }
        Logger.debug(TAG, "刷新用户信息");
        loading = false;
        if (readerApplication.appConfig != null) {
            String userBookFirend = context.getResources().getString(R.string.user_book_friend);
            // An empty nickname, or one equal to the ggid, shows the user_book_friend text
            // followed by the ggid. For example, ggid 123 with no nickname shows that text plus
            // 123.
            if (TextUtils.isEmpty(readerApplication.appConfig.site_nick_name)
                    || readerApplication.appConfig.site_nick_name.equals(readerApplication.appConfig.ggid)) {
                userNameTv.setText(userBookFirend + readerApplication.appConfig.ggid);
            } else {
                userNameTv.setText(readerApplication.appConfig.site_nick_name);
            }
            guliTv.setText("" + readerApplication.appConfig.charge_money);
            doudouTv.setText("" + readerApplication.appConfig.gift_money);
            String userBitPah = DisplayHelper.getInstance(activity).getString(ggid + "avtar", "");

            // 判断头像缓存是否超过24小时
            boolean needDeleteUserAvatarCache = CacheStore.getInstance().isExpired(userBitPah, 60 * 24);
            // 60 * 24 = 1440 is the age limit the comment above ties to 24 hours. An expired file
            // and its preference key are removed, so the server picture is used instead.
            if (needDeleteUserAvatarCache) {
                File file = new File(userBitPah);
                if (file.exists()) {
                    file.delete();
                }
                DisplayHelper.getInstance(activity).remove(ggid + "avtar");
            }

            if (isNeedUpdateIcon) {
                // Checks again after any deletion. A fresh cached file is loaded; otherwise
                // face_pic is used, or the default head when it is empty. A fresh entry whose file
                // is missing leaves the icon unchanged.
                if (!CacheStore.getInstance().isExpired(userBitPah, 60 * 24)) {
                    File file = new File(userBitPah);
                    if (file.exists()) {
                        GlideImageLoader.getInstance().loadImage(context, userBitPah, userIcon, R.drawable.user_head, true);
                    }
                } else {
                    if (readerApplication.appConfig.face_pic.equals("")) {
                        userIcon.setImageResource(R.drawable.user_head);
                    } else {
                        GlideImageLoader.getInstance().loadImage(context, readerApplication.appConfig.face_pic, userIcon,
                                R.drawable.user_head, true);
                    }
                }
            }

            // 是否VIP
            if (readerApplication.appConfig.level > 0) {
                // Level 3 gives the text VIP3, but the label stays hidden in both branches.
                vipIcon.setText(context.getResources().getString(R.string.VIP) + readerApplication.appConfig.level);
                vipIcon.setVisibility(View.GONE);
            } else {
                vipIcon.setVisibility(View.GONE);
            }

            // 判断有无公告通知
            if (readerApplication.appStatus.equals("") || readerApplication.appStatus.equals("0")) { // 无
                setBgHeight(false);
            } else {// 有
                unReadCount.setText(readerApplication.appStatus);
                layoutNotice.setVisibility(View.VISIBLE);
                setBgHeight(true);
            }
        } else {
            userNameTv.setText(activity.getResources().getString(R.string.user_tourist));
            vipIcon.setVisibility(View.GONE);
            guliTv.setText("0");
            doudouTv.setText("0");
            userIcon.setImageResource(R.drawable.user_head);
        }

        cancelLoadingDialog();
        if (activity.getBookStoreFragment().getFragmentUserCerterNew() != null) {
            activity.getBookStoreFragment().getFragmentUserCerterNew().refreshUI();
        }
    }

    /**
     * Handles every view bound in initView. Account-only entries check appConfig and its ggid and
     * open login when either is missing.
     */
    @Override
    public void onClick(View v) {
        CommonDialog mediaDialog;
        switch (v.getId()) {
            case R.id.bg_layout:
                // Closing the overlay stores useCenter/guide as true and drops the bg_user
                // reference.
                if (bg_layout.getVisibility() == View.VISIBLE) {
                    SharedPrefsHelper.putBoolean2(activity, "useCenter", "guide", true);
                    bg_layout.setVisibility(View.GONE);
                    bg_layout.removeView(bg_user);
                    bg_user = null;
                }
                break;
            case R.id.bind_phone:
                Intent intent = new Intent(activity, BindPhoneActivity.class);
                activity.startActivityForResult(intent, BING_PHONE);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_about:
                activity.startActivity(new Intent(context, AboutActivity.class));
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_consumer:
                if (readerApplication.appConfig == null || readerApplication.appConfig.ggid == null
                        || readerApplication.appConfig.ggid.equals("")) {
                    StatisticsAgent.onEvent(activity, "login_left");
                    Intent intent2 = new Intent(activity, UserLoginActivity.class);
                    intent2.putExtra("frompage", "usercenter");
                    activity.startActivity(intent2);
                } else {
                    StatisticsAgent.onEvent(activity, "into_task");
                    activity.startActivity(new Intent(context, DailyTaskActivity.class));
                }
                break;
            case R.id.bt_day_night:
                // Reads the current mode before flipping it. The preference, the activity theme,
                // the button and isDayNight all end on the opposite mode.
                boolean nightMode = isDayNight;
                StatisticsAgent.onEventValue(activity, "daynight_mode", "sidebar");
                DisplayHelper.getInstance(activity).putBoolean("nightstyle", !nightMode);
                activity.applyNightMode(!nightMode);
                if (!nightMode) {
                    bt_day_night.setText("日间");
                    bt_day_night.setCompoundDrawables(dayIv, null, null, null);
                    DisplayHelper.getInstance(activity).putBoolean("nightstyle", true);
                } else {
                    bt_day_night.setText("夜间");
                    bt_day_night.setCompoundDrawables(nightIv, null, null, null);
                    DisplayHelper.getInstance(activity).putBoolean("nightstyle", false);
                }
                isDayNight = !isDayNight;

                break;
            case R.id.bt_feed_back:
                StatisticsAgent.onEvent(activity, "suggestion_feedback");
                startActivity(new Intent(getActivity(), UserFeedbackActivity.class));
                break;
            case R.id.bt_plugin:
                Intent intent3 = new Intent(activity, PlugListActivity.class);
                activity.startActivity(intent3);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_recharge:
                StatisticsAgent.onEventValue(activity, "recharge", "sidebar_recharge");
                Intent intent4 = new Intent(context, WebActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("pageid", 4);
                bundle.putString("from", "user_center");
                intent4.putExtras(bundle);
                activity.startActivity(intent4);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_recommend:
                StatisticsAgent.onEvent(activity, "free_grain");
                Intent intent5 = new Intent(context, RecommendActivity.class);
                activity.startActivity(intent5);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.bt_setting:
                StatisticsAgent.onEvent(activity, "setting");
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.bt_user_attendence:
                if (readerApplication.appConfig == null || readerApplication.appConfig.ggid == null
                        || readerApplication.appConfig.ggid.equals("")) {
                    StatisticsAgent.onEvent(activity, "login_left");
                    Intent intent1 = new Intent(activity, UserLoginActivity.class);
                    intent1.putExtra("frompage", "usercenter");
                    activity.startActivity(intent1);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                } else {
                    StatisticsAgent.onEvent(activity, "sign_in_sidebar");
                    activity.startActivityForResult(new Intent(context, UserAttendanceActivity.class),
                            GET_ATTEND_MONEY);
                }
                break;
            case R.id.gift_layout:
                if (readerApplication.appConfig == null || readerApplication.appConfig.ggid == null
                        || readerApplication.appConfig.ggid.equals("")) {
                    StatisticsAgent.onEvent(activity, "login_left");
                    Intent intent6 = new Intent(context, UserLoginActivity.class);
                    activity.startActivity(intent6);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                } else {
                    // giftObtain indexes this list by the reported state, so until the list has
                    // loaded the tap opens nothing.
                    if (activityGiftList != null) {
                        giftListDialog = new CommonDialog(context, R.style.select_dialog,
                                9, context.getResources().getString(R.string.gift_list_tip),
                                activityGiftList, giftObtain);
                        giftListDialog.setCanceledOnTouchOutside(true);
                        giftListDialog.show();
                    }
                }
                break;
            case R.id.iv_guli_tip:
                mediaDialog = new CommonDialog(context, R.style.select_dialog, 7,
                        context.getResources().getString(R.string.dialog_title_tip), 1);
                mediaDialog.setCanceledOnTouchOutside(true);
                mediaDialog.show();
                break;
            case R.id.iv_notice:
                System.out.println("iv_notice");
                Intent intent2 = new Intent(activity, MessageActivity.class);
                activity.startActivity(intent2);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;
            case R.id.iv_vip:
                mediaDialog = new CommonDialog(context, R.style.select_dialog, 8,
                        context.getResources().getString(R.string.dialog_title_tip), "");
                mediaDialog.setCanceledOnTouchOutside(true);
                mediaDialog.show();
                break;
            case R.id.lo_exit:// 退出操作
                if (bookUserUtil != null) {
                    bookUserUtil.cancel(true);
                }
                // Clears the stored ggid first; the rest of the reset runs only when deleting the
                // user_info cache reports success.
                SharedPrefsHelper.clear2(activity, "ggid");
                boolean cacheRemove = CacheStore.getInstance().deleteCache("user_info");
                DisplayHelper.getInstance(activity).putBoolean("sdk", false);
                if (cacheRemove) {
                    if (activity.getBookStoreFragment().getFragmentUserCerterNew() != null) {
                        activity.getBookStoreFragment().getFragmentUserCerterNew().setInit(true);
                    }
                    // From here getUserInfo and refreshUI do nothing in this fragment until
                    // setHasExit(false) is called.
                    isExit = true;
                    readerApplication.appConfig = null;
                    readerApplication.appStatus = "0";
                    if (activity.getBookStoreFragment().getFragmentUserCerterNew() != null) {
                        activity.getBookStoreFragment().getFragmentUserCerterNew().refreshUI();
                        activity.getBookStoreFragment().getFragmentUserCerterNew().getActivityList();
                    }
                    setMessageGone();
                    userNameTv.setText(activity.getResources().getString(R.string.user_tourist));
                    vipIcon.setVisibility(View.GONE);
                    guliTv.setText("0");
                    doudouTv.setText("0");
                    userIcon.setImageResource(R.drawable.user_head);
                    // Reloads the bookshelf collection for the signed-out state.
                    activity.getBookshelfFragment().getCollection(false);
                }
                break;
            case R.id.tv_username:
                // The name opens login only for a visitor or after logout.
                if (readerApplication.appConfig == null || isExit == true) {
                    Intent intent1 = new Intent(activity, UserLoginActivity.class);
                    intent1.putExtra("frompage", "usercenter");
                    activity.startActivity(intent1);
                    activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                }
                break;
            case R.id.user_icon_iv:
                // Opens a fixed activity page in WebActivity with pageid 10, the same page id the
                // slide links use.
                Intent activity3 = new Intent(activity, WebActivity.class);
                activity3.putExtra("pageid", 10);
                activity3.putExtra("url", "http://book.example/index.php?m=Act190520&a=indexapk");
                activity3.putExtra("title", getString(R.string.activity_tip1));
                startActivity(activity3);
                break;
            default:
                break;
        }
    }

    public void setMessageGone() {
        layoutNotice.setVisibility(View.GONE);
    }

    /**
     * Runs GiftSendTask.sendGift on its own thread, handing it the shared handler for its reply.
     */
    private void getGuliForDownApp(final String appId, final String adapterType) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                new GiftSendTask(activity, handler).sendGift(appId, adapterType);
            }
        }).start();
    }

    /**
     * Shows modifyNameDef and clears isModifyName.
     */
    public void setModifyGone() {
        modifyNameDef.setVisibility(View.VISIBLE);
        isModifyName = false;
    }

    // 显示加载进度
    public void showLoadingDialog() {
        // Shows the bar only while a user-info request is in flight.
        if (loading) {
            loadingPb.setVisibility(View.VISIBLE);
        }
    }

    // 隐藏加载进度
    public void cancelLoadingDialog() {
        // refreshUI calls this at its end, so every finished refresh hides the bar.
        loadingPb.setVisibility(View.GONE);
    }

    /**
     * Acts only while bg_user is present and visible. It sizes bg_layout to fill its parent, with
     * a top margin of bgHeight when state is true and 0 when false.
     */
    private void setBgHeight(boolean state) {
        if (bg_user != null && bg_user.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bg_layout.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            if (state) {
                params.topMargin = bgHeight;
            } else {
                params.topMargin = 0;
            }
            bg_layout.setLayoutParams(params);
        }
    }

    /**
     * Registers on the host context for seven actions; onDestroyView undoes this through
     * unregistBroad.
     */
    public void registBroad() {
        receiver = new UserCenterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("clear_window");
        filter.addAction("message_gone");
        filter.addAction("get_user_info");
        filter.addAction("refresh_ui");
        filter.addAction("change_icon");
        filter.addAction("register");
        filter.addAction("set_gift_gone");
        context.registerReceiver(receiver, filter);
    }

    public void unregistBroad() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here rather than in onDestroy matches the re-registration check in
        // onCreateView for a reused view.
        unregistBroad();
    }

    /**
     * Maps each action to the matching method. clear_window applies the mode in the flag extra,
     * defaulting to night when the extra is missing, and updates the button the same way initView
     * does.
     */
    class UserCenterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("clear_window")) {
                boolean night_mode = intent.getBooleanExtra("flag", true);
                DisplayHelper.getInstance(activity).putBoolean("nightstyle", night_mode);
                activity.applyNightMode(night_mode);
                isDayNight = night_mode;
                if (!isDayNight) {
                    bt_day_night.setText("夜间");
                    bt_day_night.setCompoundDrawables(nightIv, null, null, null);
                } else {
                    bt_day_night.setText("日间");
                    bt_day_night.setCompoundDrawables(dayIv, null, null, null);
                }
            } else if (action.equals("message_gone")) {
                setMessageGone();
            } else if (action.equals("get_user_info")) {
                getUserInfo();
            } else if (action.equals("refresh_ui")) {
                refreshUI();
            } else if (action.equals("change_icon")) {
                isNeedUpdateIcon = true;
            } else if (action.equals("register")) {
                // register reloads both the gift list and the user info.
                getActivityList();
                getUserInfo();
            } else if (action.equals("set_gift_gone")) {
                setGiftGone();
            }
        }
    }

    public void setBindPhone(boolean isBound) {
    }

    // (礼物)
    CommonDialog.OnDialogClickListener giftObtain = new CommonDialog.OnDialogClickListener() {

        @Override
        public void onDialogClick(int state) {
            // The state is the chosen item's index. claimedGift must be set before
            // obtainActvityGift, because the reply path reads it.
            claimedGift = activityGiftList.get(state);
            obtainActvityGift(Integer.parseInt(activityGiftList.get(state).id));
            giftListDialog.dismiss();
        }
    };

    @SuppressWarnings("unused")
    private void updateForBD() {
    }

}
