/*
 * Runs the app's launch screen: it asks for permissions, may show a splash ad picked from a saved
 * JSON setting, then opens the next screen. onCreate reads the first-run flag, sends the
 * home-screen shortcut broadcast, starts the ad-setting fetch and opens the permission prompt.
 * Only the prompt's onFinish goes on, through loadSplashAd, either straight to navigateNext or to
 * an ad whose AdCallback.onAdLoad calls navigateNext. navigateNext routes a URI launch to book
 * detail, a first run through import or sync and then MSG_LAUNCH on the main-thread handler, and
 * any other run to openMainActivity. Push-click and launch-image paths also finish into these
 * methods, and several fields (isFirst, versionType, isJrttAd, isImageClicked,
 * shouldLaunchOnResume) steer which path runs.
 */
package com.evrotia.bookv4.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ad.AdCallback;
import com.evrotia.bookv4.ad.AdUtils;
import com.evrotia.bookv4.ad.ApiReBean;
import com.evrotia.bookv4.ad.GDTAdUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.service.AppService;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import unnamed.BookDetail;
import unnamed.LaunchImageInfo;
import unnamed.CacheStore;
import unnamed.AppConfig;
import unnamed.DateUtils;
import unnamed.FileUtils;
import unnamed.Logger;
import unnamed.SharedPrefsHelper;
import unnamed.StringUtils;
import unnamed.AppLog;
import unnamed.BookRackLoader;
import unnamed.BookInfoAndCollectionLoader;
import unnamed.CollectionSyncer;
import unnamed.LocalBookImporter;
import unnamed.StartDisplayTask;
import unnamed.CollectionSync;
import unnamed.StatisticsAgent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import unnamed.JsonUtils;

/**
 * The ad helper reports its results back through the AdCallback methods at the bottom of this
 * class, and only onAdLoad acts on them.
 */
@SuppressWarnings("deprecation")
public class WelcomeActivity extends Activity implements View.OnClickListener, AdCallback{
    private ImageView welcomeImage;
    /**
     * Built fresh by each startPreloadTask call and given the handler below, so the messages it
     * posts arrive in handleMessage.
     */
    private StartDisplayTask preloadTask;
    /**
     * The message code that the first-run background thread sends once import or sync is done; the
     * handler then opens the launch destination.
     */
    private final static int MSG_LAUNCH = 10001;
    private static final String TAG = WelcomeActivity.class.getSimpleName();
    private Gson gson = new GsonBuilder().create();
    private String versionType;
    private SharedPreferences firstPrefs;
    /**
     * Read in onCreate before createShortcut writes false under the same key, so it stays true for
     * the whole of the first run.
     */
    private boolean isFirst;
    boolean pending = false;
    /**
     * Set by checkFocusAndLaunch on its first call without window focus, so a second call goes on
     * to navigate.
     */
    public boolean focusRequested;
    private View gointoButton = null;
    public RelativeLayout adsContainer;
    /**
     * Built anew for the chosen ad type in loadSplashAd; stays null when no ad is tried, which is
     * why onDestroy checks it.
     */
    private GDTAdUtil adUtil;
    /**
     * Held so onDestroy can dispose the ad-setting subscription if the fetch has not yet finished.
     */
    private Disposable apiDisposable;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        StatisticsAgent.setDebugMode(true);

        bindViews();

        firstPrefs = getSharedPreferences("first", Activity.MODE_PRIVATE);
        // The key is spelled "isfrist" and must stay so to match the write in createShortcut; it
        // defaults to true, so a fresh install counts as a first run.
        isFirst = firstPrefs.getBoolean("isfrist", true);
        ReaderApplication.enabled = isFirst;
        createShortcut(isFirst);// 创建快捷方式
        versionType = getString(R.string.version_type);
        //加载广告配置
        loadApiConfig();
        //load ad or open mainactivity
        requestPermissions();
    }

    private void bindViews() {
        welcomeImage = (ImageView) findViewById(R.id.iv_welcome);
        adsContainer = (RelativeLayout) findViewById(R.id.ads_rl);
        gointoButton = findViewById(R.id.gointo);
        gointoButton.setOnClickListener(this);
    }

    private void startPreloadTask() {
        preloadTask = new StartDisplayTask(handler);
        preloadTask.execute();
    }

    /**
     * 请求权限
     */
    private void requestPermissions() {
        // Phone-state and external-storage permissions are asked for together; each item pairs a
        // permission with a label string and an icon for the prompt.
        List<PermissionItem> permissonItems = new ArrayList<PermissionItem>();
        permissonItems.add(new PermissionItem(Manifest.permission.READ_PHONE_STATE, getResources().getString(R.string.check_per_phone), R.drawable.permission_ic_phone));
        permissonItems.add(new PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, getResources().getString(R.string.check_per_file), R.drawable.permission_ic_storage));
        HiPermission.create(this)
                .title(getResources().getString(R.string.per_tip1))
                .msg(getResources().getString(R.string.per_tip2, getResources().getString(R.string.app_name)))
                .permissions(permissonItems)
                .animStyle(R.style.PermissionAnimFade)
                .checkMutiPermission(new PermissionCallback() {
                    @Override
                    public void onClose() {
                        Log.e("", "onClose");
                    }

                    @Override
                    public void onFinish() {
                        // 全部权限申请完毕
                        AppConfig.getInstance().init();
                        // AppConfig is saved only when init left the app key blank, so an existing
                        // key is not written over.
                        if (StringUtils.isBlank(AppConfig.appKey)) {
                            AppConfig.getInstance().save();
                        }
                        //api config
                        loadSplashAd();
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Log.e("", "onDeny");
                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Log.e("", "onGuarantee");
                    }
                });

    }

    /**
     * Chooses the next screen from the launch intent and the first-run flag; ad callbacks, the
     * launch-image timer, onResume and the skip button all call it.
     */
    private void navigateNext() {
            startService(new Intent(this, AppService.class));

            Intent intent2 = getIntent();
            // A non-null URI means the app was opened from a link rather than the launcher icon.
            Uri data = intent2.getData();
            if (data != null) {// 如果是从豌豆荚
                System.out.println("从豌豆荚得到的信息-->" + data.toString());
                List<String> pathSegments = data.getPathSegments();
                intent2 = new Intent(WelcomeActivity.this, BookDetailActivity.class);
                BookDetail bookInfo = new BookDetail();
                for (int a = 0; a < pathSegments.size(); a++) {
                    Log.i("wandou", "APP_URL参数" + pathSegments.get(a));
                }

                // Only a first path segment of 1 to 9 digits is used as a book id; nine digits
                // stay below Integer.MAX_VALUE, so parseInt cannot overflow. For example
                // "/12345/x" gives BookId 12345, while "/abc" falls back to MainActivity.
                if (pathSegments.size() > 0 && pathSegments.get(0).matches("\\d{1,9}")) {
                    bookInfo.BookId = Integer.parseInt(pathSegments.get(0));
                    intent2.putExtra("bookInfo", bookInfo);
                    // 来自豌豆荚的信息
                    intent2.putExtra("from", "wandou");
                } else {
                    intent2 = new Intent(WelcomeActivity.this, MainActivity.class);
                }
                startActivity(intent2);
                overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
                finish();
            } else {
                // Collections are merged before the first-run check, so both first and later
                // launches run it.
                new CollectionSync(this).mergeCollections();
                if (isFirst) {
                    // The single-book import runs on the main thread before the background thread
                    // starts, so it is done by the time MSG_LAUNCH arrives.
                    if (!StringUtils.isBlank(versionType) && versionType.equals("single_book")) {// 项目版本如果是一本书
                        Logger.info(TAG, "第一次使用软件单本");
                        LocalBookImporter localBookImporter = new LocalBookImporter(this);
                        localBookImporter.importLocalBook();
                    }
                    // The collection sync runs off the main thread; the message goes to the
                    // handler, whose callback runs on the main thread, so the screen switch
                    // happens there.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!StringUtils.isBlank(versionType) && versionType.equals("collection_book")) {// 项目版本如果是合集
                                CollectionSyncer syncer = new CollectionSyncer(WelcomeActivity.this);
                                syncer.syncCollection();
                            }
                            handler.sendEmptyMessage(MSG_LAUNCH);
                        }
                    }).start();
                } else {
                    // A zero delay still posts the call to the end of the main queue, so
                    // openMainActivity runs after the current callback returns.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            openMainActivity(null);
                        }
                    }, 0);
                }

            }
    }

    /**
     * 打开首页
     */
    private void openMainActivity(String push) {
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        intent.putExtra("push", push);
        // Users with no stored "ggid" share the "tourist" file prefix, e.g. userDir + "tourist_" +
        // bookCollectFile.
        String ggidUid = "tourist";
        if (SharedPrefsHelper.getString2(this, "ggid") == null) {
            ggidUid = "tourist";
        } else {
            ggidUid = SharedPrefsHelper.getString2(this, "ggid");
        }
        // 本地收藏list
        String collection = FileUtils.readFileLines(BookRackLoader.userDir + ggidUid + "_"
                + BookRackLoader.bookCollectFile);// 获取收藏
        // 转码收藏
        String transcode = FileUtils.readFileLines(BookRackLoader.userDir + ggidUid + "_"
                + BookRackLoader.transcodeFile);

        File userDirs = new File(BookRackLoader.getBackupPath(WelcomeActivity.this));
        String[] sdcardListBook = null;
        // If the backup path is missing or not a directory, sdcardListBook stays null and the
        // backup flag stays false.
        if (userDirs != null && userDirs.isDirectory()) {
            sdcardListBook = userDirs.list();
        }

        boolean flagEntity = false;// 收藏
        boolean flagTranscode = false;// 转码
        boolean flagbackup2sd = false;// 本地
        // A file counts as holding data only when it is not blank and is not exactly "{}\n".
        if (!StringUtils.isBlank(collection)) {
            if (StringUtils.isBlank(collection)) {
            } else if (!"{}\n".equals(collection)) {
                flagEntity = true;
            }
        }

        if (!StringUtils.isBlank(transcode)) {
            if (StringUtils.isBlank(transcode)) {
            } else if (!"{}\n".equals(transcode)) {
                flagTranscode = true;
            }
        }

        if (sdcardListBook != null) {
            if (sdcardListBook.length > 0) {
                flagbackup2sd = true;
            } else {
                flagbackup2sd = false;
            }
        }

        // "openright" is sent only when all three sources are empty, e.g. collection "{}\n",
        // transcode blank and an empty backup directory.
        if (!flagTranscode && !flagEntity && !flagbackup2sd) {
            intent.putExtra("openright", true);
        }

        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that a later navigateNext reads its URI through getIntent
        // instead of the first one.
        setIntent(intent);
    }

    /**
     * Starts the background service, stores the user id, registers for push and then acts on a
     * clicked push, falling back to the launch-image preload when there is none.
     */
    private void handlePushIntent() {
        startBackgroundService();

        // Moves a "ggid" from the cache into shared preferences and then deletes the cache entry,
        // so the move runs once per cached value.
        String ggid = CacheStore.getInstance().loadCache("ggid");
        if (ggid != null && ggid != "") {
            SharedPrefsHelper.putString3(this, "ggid", ggid);
            CacheStore.getInstance().deleteCache("ggid");
        }

        ggid = SharedPrefsHelper.getString2(this, "ggid");
        if (!StringUtils.isBlank(ggid)) {
            // Registers for push under the stored user id; both callbacks only log the token or
            // the error code.
            XGPushManager.registerPush(getApplicationContext(), ggid, new XGIOperateCallback() {

                @Override
                public void onSuccess(Object data, int flag) {
                    Log.d("TPush", "success，token:" + data);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.d("TPush", "error，code:" + errCode + ",info:" + msg);
                }
            });
        }

        // A null result means there is no push click to handle, so the preload task runs instead.
        XGPushClickedResult result = XGPushManager.onActivityStarted(this);
        if (result != null) {
            try {
                String json = result.getCustomContent();
                // Blank content or the literal "[]" is treated as no payload and also leads to the
                // preload task.
                if (!StringUtils.isBlank(json) && !"[]".equals(json)) {
                    Log.e("welcome", "json:" + json);
                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws JSONException when "push" or any later key is missing; the
                    // catch below only prints it, and no screen is opened.
                    String push = jsonObject.getString("push");
                    Logger.debug("welcome", "push:" + push);
                    // This branch returns at once; the other tags are distinct strings, so at most
                    // one of the following branches matches.
                    if (push.equals("main")) {
                        openMainActivity(push);
                        finish();
                        return;
                    }
                    // 建议
                    if (push.equals("advice")) {
                        String url = jsonObject.getString("url");
                        String title = jsonObject.getString("title");
                        Intent intent = new Intent(this, WebActivity.class);
                        intent.putExtra("pageid", 7);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        intent.putExtra("push", push);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        finish();
                    }

                    if (push.equals("topic")) {
                        Intent intent = new Intent(this, MainActivity.class);
                        intent.putExtra("push", "topic");
                        intent.putExtra("currIndex", 2);
                        intent.putExtra("index", 2);
                        intent.putExtra("openright", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        finish();
                    }

                    if (push.equals("topicDetail")) {
                        int type = jsonObject.getInt("type");
                        String showType = jsonObject.getString("showType");
                        int num = jsonObject.getInt("num");
                        Intent intent = new Intent(this, TopicDetailActivity.class);
                        intent.putExtra("push", "topicDetail");
                        intent.putExtra("type", type);
                        intent.putExtra("showType", showType);
                        intent.putExtra("num", num);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        finish();
                    }

                    if (push.equals("bookDetail")) {
                        String bookInfo = jsonObject.getString("bookInfo");
                        Intent intentGo = new Intent(this, BookDetailActivity.class);
                        intentGo.putExtra("from", "single_fisrt");
                        intentGo.putExtra("push", "bookDetail");
                        BookDetail boInfo;

                        try {
                            Type type = new TypeToken<BookDetail>() {
                            }.getType();
                            // A parse failure is caught and bookInfo is sent as null, so
                            // BookDetailActivity gets a null extra instead of the launch failing.
                            boInfo = gson.fromJson(bookInfo, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                            boInfo = null;
                        }
                        intentGo.putExtra("bookInfo", boInfo);
                        startActivity(intentGo);
                        overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
                        finish();
                    }
                    // 签到
                    if (push.equals("attendance")) {
                        Intent intentGo = new Intent(this, UserAttendanceActivity.class);
                        intentGo.putExtra("push", push);
                        startActivity(intentGo);
                        overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                        finish();
                    }

                    // 每月专区
                    if (push.equals("month")) {
                        // The month and discount branches start their screen but do not call
                        // finish, so this activity stays below them in the back stack.
                        Intent intentGo = new Intent(this, MonthAreaActivity.class);
                        intentGo.putExtra("type", 9);
                        startActivity(intentGo);
                    }

                    if (push.equals("quan3")) {
                        // The tags map to DiscountActivity type codes: quan3 is 3, quan5 is 2,
                        // zhe2 is 1 and zhe4 is 0, each with its own title.
                        Intent intentGo = new Intent(this, DiscountActivity.class);
                        intentGo.putExtra("type", 3);
                        intentGo.putExtra("title", "全本3元");
                        startActivity(intentGo);
                    }

                    if (push.equals("quan5")) {
                        Intent intentGo = new Intent(this, DiscountActivity.class);
                        intentGo.putExtra("type", 2);
                        intentGo.putExtra("title", "全本5元");
                        startActivity(intentGo);
                    }

                    if (push.equals("zhe2")) {
                        Intent intentGo = new Intent(this, DiscountActivity.class);
                        intentGo.putExtra("type", 1);
                        intentGo.putExtra("title", "2折专区");
                        startActivity(intentGo);
                    }

                    if (push.equals("zhe4")) {
                        Intent intentGo = new Intent(this, DiscountActivity.class);
                        intentGo.putExtra("type", 0);
                        intentGo.putExtra("title", "4折专区");
                        startActivity(intentGo);
                    }

                } else {
                    startPreloadTask();

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            startPreloadTask();
        }
    }

    /**
     * 加载广告
     */
    public void loadSplashAd(){
        final String jsonStr =  SharedPrefsHelper.getString2(this, "api_screen_new");
        String message = "jsonStr:" + jsonStr;
        AppLog.error(message);
        if (TextUtils.isEmpty(jsonStr)) {
            navigateNext();
        } else {
            // The parsed type string picks the branch; each ad branch builds a GDTAdUtil on
            // adsContainer and passes the skip button plus this activity as callback.
            final ApiReBean bean = JsonUtils.fromJson(jsonStr,ApiReBean.class);
            String adTypeStr = bean.type;
            switch (adTypeStr) {
                case "failure":
                    navigateNext();
                    break;
                case "gdp"://广点通
                    adUtil = new GDTAdUtil(this,adsContainer);
                    if(adUtil.ad()){
                        adUtil.setFeedBackParam(bean.info_id, bean.slot_id);
                        adUtil.fetchSplashAD(gointoButton, WelcomeActivity.this, GDTAdUtil.GDT_TYPE);
                    }else{
                        navigateNext();
                    }
                    break;
                case "bd"://百度
                    adUtil = new GDTAdUtil(this,adsContainer);
                    if(adUtil.ad()){
                        adUtil.setFeedBackParam(bean.info_id, bean.slot_id);
                        adUtil.fetchSplashAD(gointoButton, WelcomeActivity.this, GDTAdUtil.BD_TYPE);
                    }else{
                        navigateNext();
                    }
                    break;
                case "jrtt"://头条
                    // Set before ad() is checked, so onAdLoad(-1) also hides the skip button for
                    // this type even when the ad call is not made.
                    isJrttAd = true;
                    adUtil = new GDTAdUtil(this,adsContainer);
                    if(adUtil.ad()){
                        adUtil.setFeedBackParam(bean.info_id, bean.slot_id);
                        adUtil.fetchSplashAD(gointoButton, WelcomeActivity.this, GDTAdUtil.JRTT_TYPE);
                    }else{
                        navigateNext();
                    }
                    break;
                case "hx":
                    adUtil = new GDTAdUtil(this,adsContainer);
                    if(adUtil.ad()){
                        // For the "hx", "wm" and "mt" types the skip button is hidden before the
                        // ad is fetched.
                        if(gointoButton.getVisibility() == View.VISIBLE){
                            gointoButton.setVisibility(View.GONE);
                        }
                        adUtil.setFeedBackParam(bean.info_id, bean.slot_id);
                        adUtil.fetchSplashAD(gointoButton, WelcomeActivity.this, GDTAdUtil.HX_TYPE);
                    }else {
                        navigateNext();
                    }
                    break;
                case "wm":
                    adUtil = new GDTAdUtil(this,adsContainer);
                    if(adUtil.ad()){
                        if(gointoButton.getVisibility() == View.VISIBLE){
                            gointoButton.setVisibility(View.GONE);
                        }
                        adUtil.setFeedBackParam(bean.info_id, bean.slot_id);
                        adUtil.fetchSplashAD(gointoButton, WelcomeActivity.this, GDTAdUtil.WM_TYPE);
                    }else{
                        navigateNext();
                    }
                    break;
                case "mt":
                    adUtil = new GDTAdUtil(this,adsContainer);
                    if(adUtil.ad()){
                        if(gointoButton.getVisibility() == View.VISIBLE){
                            gointoButton.setVisibility(View.GONE);
                        }
                        adUtil.setFeedBackParam(bean.info_id, bean.slot_id);
                        adUtil.fetchSplashAD(gointoButton, WelcomeActivity.this, GDTAdUtil.MT_TYPE);
                    }else{
                        navigateNext();
                    }
                    break;
                default:
                    navigateNext();
                    break;
            }
        }
        // onClick acts only on the gointo id, so this listener makes image taps do nothing until
        // the launch-image handler sets its own listener.
        welcomeImage.setOnClickListener(this);
    }

    private void loadApiConfig(){
        // Fetches the ad setting on an IO thread and delivers it on the main thread; the handle is
        // kept so onDestroy can cancel it.
        apiDisposable = AdUtils.loadApi(ApiReBean.class,"api_screen_new").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ApiReBean>() {
                    @Override
                    public void accept(ApiReBean bean) throws Exception {
                        // The success consumer returns early on a null bean or the "failure" type
                        // and does nothing further in either case.
                        if(bean == null){
                            return;
                        }
                        if (bean.type.equals("failure")) {
                            return;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.error("accept 2>>"+throwable.getMessage());
                    }
                });
    }

    private boolean isJrttAd;
    @Override
    protected void onResume() {
        super.onResume();
        StatisticsAgent.onResume(this);
        // navigateNext runs here only when the flag is still true from an earlier onResume with no
        // onPause in between; the first onResume just sets it.
        if(shouldLaunchOnResume) {
            navigateNext();
        }
        shouldLaunchOnResume = true;//标记第一次onResume已经走过了
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
        // Tells the push library the activity has stopped; this pairs with onActivityStarted in
        // handlePushIntent.
        XGPushManager.onActivityStoped(this);
        shouldLaunchOnResume = false;
    }

    private boolean shouldLaunchOnResume;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad helper is released only when one was created for the chosen ad type.
        if(adUtil!=null){
            adUtil.onDestroy();
            Log.e("Welcome","onDestroy....");
        }
        // Drops pending MSG_LAUNCH and launch-image messages queued on this handler, so none
        // arrive after destruction.
        handler.removeCallbacksAndMessages(null);
        if(apiDisposable != null && !apiDisposable.isDisposed()){
            Log.e("Welcome","disposable....");
            apiDisposable.dispose();
        }
    }

    /**
     * Created while the activity is being built on the main thread, so it uses the main looper and
     * handleMessage runs on the UI thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Code 40 carries a LaunchImageInfo, or null, from StartDisplayTask; it may show
                // the image, makes it clickable and then waits two seconds before navigating.
                case 40:// 启动图信息
                    // While inside the first-start window the downloaded image is not shown, even
                    // if its own time range matches.
                    boolean firstDisplay = isInDisplayPeriod();
                    Logger.info(TAG, "firstDisplay:" + firstDisplay + "      " + msg.obj);
                    if (msg.obj != null) {
                        final LaunchImageInfo launchInfo = (LaunchImageInfo) msg.obj;
                        // The image is used only when its URL is set and both times are non-zero;
                        // the times are compared with the current time in seconds.
                        if (!TextUtils.isEmpty(launchInfo.img) && 0L != launchInfo.start_time && 0L != launchInfo.end_time) {
                            long now = System.currentTimeMillis() / 1000;
                            Logger.info(TAG, now + "  " + launchInfo.start_time + "   " + launchInfo.end_time);
                            // The start is exclusive and the end inclusive: with start 900 and end
                            // 1000, now 1000 is in range and now 900 is not.
                            boolean isInTime = (now > launchInfo.start_time && now <= launchInfo.end_time);

                            if (isInTime && !firstDisplay) {
                                Glide.with(WelcomeActivity.this).load(launchInfo.img).into(welcomeImage);
                            }
                        }
                        // The click listener is set whenever info is present, even if the image
                        // was not loaded, but it only acts when the info has a URL.
                        welcomeImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!StringUtils.isBlank(launchInfo.url)) {
                                    StatisticsAgent.onEvent(WelcomeActivity.this, "click_launch_image");
                                    Intent intent = new Intent(WelcomeActivity.this, WebActivity.class);
                                    intent.putExtra("pageid", 10);
                                    intent.putExtra("url", launchInfo.url);
                                    intent.putExtra("title", launchInfo.title);
                                    intent.putExtra("push", "start");
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                                    finish();
                                    // Setting this flag stops the two-second timer below from also
                                    // calling navigateNext after the web page has opened.
                                    isImageClicked = true;
                                }
                            }
                        });
                    }

                    // A new Handler is used here, so onDestroy's removeCallbacksAndMessages on the
                    // field handler does not cancel this delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isImageClicked)
                                navigateNext();
                        }
                    }, 2000);
                    break;
                case MSG_LAUNCH:
                    // Both single_book and collection_book builds open book detail with the
                    // locally stored book info on first run; other builds go to MainActivity.
                    if ((!StringUtils.isBlank(versionType) && versionType.equals("single_book"))
                            || (!StringUtils.isBlank(versionType) && versionType.equals("collection_book"))) { // 单本项目首次进入详情页
                        // 简介信息
                        Intent intent = new Intent(WelcomeActivity.this, BookDetailActivity.class);
                        intent.putExtra("from", "single_fisrt");
                        BookInfoAndCollectionLoader BookInfoAndCollectionLoader = new BookInfoAndCollectionLoader();
                        BookDetail bookInfo = BookInfoAndCollectionLoader.readLocalBookInfo(WelcomeActivity.this);
                        intent.putExtra("bookInfo", bookInfo);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.alpha_sllow_in, R.anim.alpha_sllow_out);
                    } else {
                        openMainActivity(null);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well after this
            // callback.
            return false;
        }
    });

    private boolean isImageClicked;

    /**
     * Compares the current time in milliseconds with the parsed first-start bounds: start
     * exclusive, end inclusive.
     */
    private boolean isInDisplayPeriod() {
        long now = System.currentTimeMillis();
        long firstStart = DateUtils.parse(StartDisplayTask.firstStartTime);
        long firstEnd = DateUtils.parse(StartDisplayTask.firstEndTime);
        return (now > firstStart && now <= firstEnd);
    }

    /**
     * Starts AppService with type 1002; navigateNext starts the same service with no type extra.
     */
    private void startBackgroundService() {
        Intent serviceIntent = new Intent(this, AppService.class);
        serviceIntent.putExtra("type", 1002);
        startService(serviceIntent);
    }

    /**
     * 创建快捷方式
     */
    private void createShortcut(boolean isFirst) {
        // 首次安装创建一个快捷方式,在系统的桌面上
        if (isFirst) {
            Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            // "duplicate" set to false asks the launcher not to add a second icon if one already
            // exists.
            shortcutIntent.putExtra("duplicate", false);// 不允许重复创建
            // 快捷方式的名称
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));

            // 快捷方式的图标
            Intent.ShortcutIconResource iconres = Intent.ShortcutIconResource.fromContext(
                    getApplicationContext(), R.drawable.ic_launcher);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconres);

            // 设置快捷方式启动哪一个Activity
            Intent intentfirst = new Intent(getApplicationContext(), WelcomeActivity.class);
            // The shortcut targets this activity with the MAIN action and LAUNCHER category, the
            // same entry the launcher icon uses.
            intentfirst.setAction("android.intent.action.MAIN");
            intentfirst.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intentfirst);


            // 发送广播
            sendBroadcast(shortcutIntent);

            // 创建完快捷方式后，就会创建一个标志
            SharedPreferences.Editor editor = firstPrefs.edit();
            // Written under the same misspelled key that onCreate reads; commit writes it before
            // this method returns.
            editor.putBoolean("isfrist", false);
            editor.commit();
        }
    }

    /**
     * Without window focus, the first call only sets focusRequested; any later call, or a call
     * made while focused, navigates.
     */
    private void checkFocusAndLaunch() {
        Log.d("test", "this.hasWindowFocus():" + (this.hasWindowFocus()));
        if (!this.hasWindowFocus() && !focusRequested) {
            focusRequested = true;
        } else {
            navigateNext();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the skip button navigates; other views using this listener, such as the welcome
        // image, do nothing here.
        if (id == R.id.gointo) {
            navigateNext();
        }
    }

    @Override
    public void onLoadTTReward(TTRewardVideoAd ad) {

    }

    @Override
    public void lonLoadTTNativtView(View ad2, List<View> clickViews, List<View> creativeViews, TTNativeAd nativeAd) {

    }

    @Override
    public void onLoadView(View mSplashContainer) {

    }

    @Override
    public void onAdLoad(int id, String adType) {
        // Result codes 1 to 4 all lead to navigateNext; -1 hides the welcome image and keeps the
        // ad visible, and any other code is ignored.
        switch(id){
            case 1:
                navigateNext();
                break;
            case 2:
                navigateNext();
                break;
            case 3:
                navigateNext();
                break;
            case 4:
                navigateNext();
                break;
            case -1:
                // The skip button is hidden on -1 only for the "jrtt" ad type, which is set in
                // loadSplashAd.
                if(isJrttAd){
                    gointoButton.setVisibility(View.GONE);
                }
                welcomeImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
