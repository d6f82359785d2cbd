/*
 * Runs the app's main screen: a sliding menu whose behind view holds the user-center fragment and
 * whose front view holds the book-store fragment, with status-bar spacer views sized to the system
 * bar. At creation it also asks a remote config whether to show an exit ad; if so a native ad and
 * its image load asynchronously into exitAdData and exitAdImage, which stay null until those
 * callbacks fire. The back key walks a fixed chain that dismisses open UI in order and ends in an
 * exit prompt that shows that image when present. Launch extras read in initSlidingMenu are acted
 * on in onPostCreate, so onCreate must run first. onActivityResult routes camera, gallery, crop,
 * recharge and other results to the fragments and stored settings.
 */
package com.evrotia.bookv4.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ad.AdUtils;
import com.evrotia.bookv4.ad.ApiReBean;
import com.evrotia.bookv4.ad.GDTAdUtil;
import com.evrotia.bookv4.common.PhotoUtil;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.slidingmenu.SlidingFragmentActivity;
import com.evrotia.bookv4.slidingmenu.SlidingMenu;
import com.evrotia.bookv4.widget.FragmentBookStore;
import com.evrotia.bookv4.widget.FragmentBookself;
import com.evrotia.bookv4.widget.FragmentUserCenter;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.tencent.android.tpush.XGPushManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.DisplayHelper;
import unnamed.AppConfig;
import unnamed.BookDownloader;
import unnamed.Logger;
import unnamed.SharedPrefsHelper;
import unnamed.DateTextUtils;
import unnamed.AppUpdater;
import unnamed.AppLog;
import androidx.annotation.RequiresApi;
import unnamed.RomUtils;
import unnamed.StatusBarUtils;
import unnamed.CommonDialog;
import unnamed.StatisticsAgent;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MainActivity extends SlidingFragmentActivity implements
        View.OnClickListener {
    /**
     * Used as the log tag for the image-result logging in onActivityResult.
     */
    private final String tag = MainActivity.class.getSimpleName();

    /**
     * Request code for the zoom activity started after a camera or gallery pick; its result
     * returns to the REQUEST_IMAGE_CROP case, where only result code 11000 refreshes the avatar.
     */
    private static final int REQUEST_IMAGE_CROP = 10201;
    /**
     * Public so other screens can use it; the result stores the returned SDPATH extra and flags
     * the book rack for refresh.
     */
    public static final int REQUEST_SD_PATH = 3;

    /**
     * Cached from getSlidingMenu() in initSlidingMenu, so it is null until onCreate has run;
     * showMenu, isMenuClosed, onNewIntent and handleBackPress all dereference it.
     */
    public SlidingMenu slidingMenu;

    protected FragmentUserCenter userCenterFragment;
    /**
     * Not assigned in this class; every use here checks it for null first.
     */
    public FragmentBookself bookshelfFragment;
    protected FragmentBookStore bookStoreFragment;
    /**
     * Built lazily on the first back press that takes the dialog path, then reused on later
     * presses.
     */
    private CommonDialog exitDialog;

    /**
     * Set from the "openright" launch extra or by a "topic" push intent; when true, onPostCreate
     * opens the secondary menu.
     */
    private boolean openRight;
    /**
     * Taken from the "index" launch extra; a value of 1 makes onPostCreate open the menu.
     */
    private int startIndex;
    /**
     * The view passed to the ad exposure and click reports and to the updater prompt.
     */
    private View mainLayout;

    /**
     * First ad returned by loadExitAd; null when no ad was requested, none was returned, or
     * loading has not finished.
     */
    private NativeADDataRef exitAdData;
    /**
     * Image of exitAdData once Glide has delivered it; passed to the exit prompt, which gets null
     * if the user exits before the load completes.
     */
    private GlideDrawable exitAdImage;

    /**
     * Builds a native ad request from the app and exit placement ids and asks for one ad. On
     * success the first ad is kept and its image URL is fetched through Glide into exitAdImage; a
     * missing ad and ad errors are only logged.
     */
    private void loadExitAd() {
        NativeAD adManager = new NativeAD(
                MainActivity.this,
                GDTAdUtil.APP_ID,
                GDTAdUtil.EXIT_ID,
                new NativeAD.NativeAdListener() {
                    @Override
                    public void onADLoaded(List<NativeADDataRef> list) {
                        AppLog.e("onADLoaded:");
                        // An empty list leaves both exit-ad fields null, so the exit prompt then
                        // shows no image and reports nothing.
                        if(list.size()>0){
                            exitAdData = list.get(0);
                            try {
                                // Glide.with can throw when the activity is already destroyed; the
                                // catch keeps that from escaping the ad callback.
                                Glide.with(MainActivity.this)
                                        .load(exitAdData.getImgUrl())
                                        .into(new SimpleTarget<GlideDrawable>() {
                                            @Override
                                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                                                exitAdImage = resource;
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onNoAD(AdError adError) {
                        AppLog.e("onNoAD:"+adError.getErrorMsg()+",code:"+adError.getErrorCode());
                    }

                    @Override
                    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                    }

                    @Override
                    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
                        AppLog.e("onADError:"+adError.getErrorMsg()+",code:"+adError.getErrorCode());
                    }
                });
        // Asks for a single ad, matching the use of only list.get(0) above.
        adManager.loadAD(1);
    }

    /**
     * Fetches the "api_home_exit_new" config and only on type "gdp" loads the native exit ad;
     * "failure" and "api" take no action, a null bean returns early and stream errors are only
     * logged. Results are observed on an io scheduler thread, so loadExitAd is called from that
     * thread.
     */
    public void checkExitAd(){
        AdUtils.loadApi(ApiReBean.class, "api_home_exit_new")
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<ApiReBean>() {

                    @Override
                    public void accept(ApiReBean bean) throws Exception {
                        if(bean==null){
                            return;
                        }
                        if(bean.type.equals("failure")){
                        }else if(bean.type.equals("gdp")){
                            loadExitAd();
                        }else if("api".equals(bean.type)){
                        }
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        AppLog.e("accept 2>>"+throwable.getMessage());
                    }
                });
    }

    /**
     * 0 while both menus are closed, 1 after the left menu opens, 2 when pendingRightMenu was set
     * at opening; only setState writes it.
     */
    private int currentState = 0;

    private TextView statusBarSlideView;
    private TextView statusBarMainView;
    /**
     * Pixel height from initStatusBarHeight; stays 0 when the reflective lookup fails, which
     * collapses both spacers in adjustStatusBar.
     */
    private int statusBarHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this precedes
        // setContentView.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Must run before adjustStatusBar, which copies statusBarHeight into the spacer heights.
        initStatusBarHeight();
        setContentView(R.layout.fragment_bookshelf_temp);
        // The behind view holds R.id.menu_frame, where the user-center fragment is placed below.
        super.setBehindContentView(R.layout.fragment_left_menu_temp);
        setTitle("no title");

        // Besides configuring the menu this reads the launch extras that onPostCreate acts on.
        initSlidingMenu();

        // On a fresh start both fragments are created and committed; on recreation the fragment
        // manager has already restored them, so they are looked up by container id instead of
        // being added a second time.
        if (savedInstanceState == null) {
            userCenterFragment = new FragmentUserCenter();
            FragmentTransaction t = this.getSupportFragmentManager()
                    .beginTransaction();
            t.replace(R.id.menu_frame, userCenterFragment);
            t.commit();

            bookStoreFragment = new FragmentBookStore();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fgm_bookshelf,
                            bookStoreFragment).commit();
        } else {
            userCenterFragment = (FragmentUserCenter) this
                    .getSupportFragmentManager().findFragmentById(R.id.menu_frame);
            bookStoreFragment = (FragmentBookStore) this
                    .getSupportFragmentManager().findFragmentById(R.id.fgm_bookshelf);
        }

        // Looked up only after setContentView; adjustStatusBar dereferences both views.
        statusBarMainView = (TextView) findViewById(R.id.tv_statusBar_main);
        statusBarSlideView = (TextView) findViewById(R.id.tv_statusBar_slide);
        adjustStatusBar();
        // Started here so the exit ad has time to load before the user presses back.
        checkExitAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the StatisticsAgent.onPause call in onPause so session timing stays
        // balanced.
        StatisticsAgent.onResume(this);
        // A non-null result only writes a debug log; no navigation depends on it.
        Object clickedResult = XGPushManager.onActivityStarted(this);
        if(clickedResult!=null){
            Logger.d("welcome", "mainactivity:-----------");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
        XGPushManager.onActivityStoped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.e("onDestroy");
    }


    /**
     * On API 19 and up the status bar is made translucent so content draws beneath it, and both
     * spacer views are set to the status-bar height to push content back below it. ROM-specific
     * dark-icon calls are wrapped so any failure is ignored. On exactly API 19 the main spacer is
     * painted bg_color; below 19 both spacers are hidden.
     */
    public void adjustStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = this.statusBarHeight;
            // The cast requires each spacer's parent to be a RelativeLayout; another parent type
            // would throw ClassCastException here.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusBarSlideView
                    .getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarSlideView.setLayoutParams(layoutParams);
            layoutParams = (RelativeLayout.LayoutParams) statusBarMainView
                    .getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarMainView.setLayoutParams(layoutParams);

            try {
                // getRomType() is called again in the else branch, and any exception from either
                // branch is swallowed by the empty catch.
                if (RomUtils.getRomType().equals("MIUI")) {
                    Log.e("MainActivity", "rom_miui");
                    StatusBarUtils.setMiuiStatusBarDarkMode(true, this);
                } else if (RomUtils.getRomType().equals("FLYME")) {
                    StatusBarUtils.setMeizuStatusBarDarkIcon(getWindow(), true);
                }
            }catch(Exception e){
            }
            if(Build.VERSION.SDK_INT == 19){
                statusBarMainView.setBackgroundColor(getResources().getColor(R.color.bg_color));
            }
        } else {
            statusBarMainView.setVisibility(View.GONE);
            statusBarSlideView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and ORs one extra bit into the decor view's system UI
     * visibility, keeping every bit already set.
     */
    @RequiresApi(api = 11)
    public void setOppoStatusBar() {
        Log.e("MainActivity", "setStatusOppo");
        Window window = MainActivity.this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int oldFlag = window.getDecorView().getSystemUiVisibility();
        int newFlag = oldFlag | 0x00000010;
        window.getDecorView().setSystemUiVisibility(newFlag);
    }

    /**
     * Handles a relaunch of the running activity. setIntent makes later getIntent calls see the
     * new extras. "onbookshelf" 1 closes whichever menu is open after 200 ms; push "topic" or
     * "topicDetail" opens the secondary menu, and "main" toggles the menu.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        int isBookshelf = intent.getIntExtra("onbookshelf", 0);
        String fromPush = intent.getStringExtra("push");
        int currIndex = intent.getIntExtra("currIndex", 0);

        if (isBookshelf == 1) {
            // toggle closes the menu only because this check confirms one is showing; with both
            // closed nothing is posted.
            if (slidingMenu.isSecondaryMenuShowing() || slidingMenu.isMenuShowing()) {
                slidingMenu.postDelayed(new Runnable() {
                    public void run() {
                        slidingMenu.toggle();
                    }
                }, 200);
            }
        }

        if (fromPush != null) {
            if (fromPush.equals("topic") || fromPush.equals("topicDetail")) {
                // For push "topic", openRight becomes true and the secondary menu opens at once
                // rather than waiting for onPostCreate, which does not run again for a new intent.
                openRight = true;
                slidingMenu.setMode(2);
                slidingMenu.showSecondaryMenu();
            } else if (fromPush.equals("main")) {
                showMenu();
            }
        }
    }

    /**
     * Runs after onCreate, so openRight and startIndex already hold the launch extras.
     * showSecondaryMenu is posted to the menu view so it runs once layout is done. If "openright"
     * is true and "index" is 1, both branches run.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Log.e("MainActivity", "openright:" + openRight);
        if (openRight) {
            slidingMenu.setMode(2);

            slidingMenu.post(new Runnable() {
                public void run() {
                    slidingMenu.showSecondaryMenu();
                }
            });
        }

        if (startIndex == 1) {
            slidingMenu.showMenu();
        }
    }

    /**
     * Clears openRight when set; both branches leave the menu in mode 2.
     */
    public void resetMenuMode() {
        Logger.d("welcome", "setMode");
        if (openRight) {
            openRight = false;
            slidingMenu.setMode(2);
        } else {
            slidingMenu.setMode(2);
        }
    }

    // Reads the system status bar height through the internal dimen resource
    private void initStatusBarHeight() {
        try {
            // The class is instantiated only to supply a receiver for Field.get; the field's value
            // is a resource id that getDimensionPixelSize turns into pixels, also cached in
            // DisplayHelper under "statusBarHeight". Any failure leaves statusBarHeight at 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            int statusBarHeight = getResources().getDimensionPixelSize(height);
            this.statusBarHeight = statusBarHeight;
            DisplayHelper.getInstance(this).putInt("statusBarHeight",
                    statusBarHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SlidingMenu getSlidingMenu() {
        return super.getSlidingMenu();
    }

    public FragmentBookStore getBookStoreFragment() {
        return bookStoreFragment;
    }

    /**
     * Caches the menu, applies mode, shadow, offset, fade and touch settings, installs open and
     * close listeners, and reads the "openright" and "index" extras.
     */
    private void initSlidingMenu() {
        mainLayout = findViewById(R.id.main_layout);

        slidingMenu = getSlidingMenu();
        getSlidingMenu().setMode(2);
        getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
        getSlidingMenu().setShadowDrawable(R.drawable.shadow);
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
        getSlidingMenu().setFadeDegree(0f);
        getSlidingMenu().setTouchModeAbove(1);
        getSlidingMenu().setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
            public void onOpened() {
                // Each opening of the left menu calls userCenterFragment.getUserInfo(), so the
                // user center is refreshed every time it is shown.
                if (pendingRightMenu) {
                    setState(2);
                } else {
                    userCenterFragment.getUserInfo();
                    setState(1);
                }
            }
        });
        getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // Closing clears pendingRightMenu, resets the state to 0 and asks the book store
                // to show its data again.
                if (pendingRightMenu) {
                    pendingRightMenu = false;
                }
                setState(0);
                if (bookStoreFragment != null) {
                    bookStoreFragment.showData();
                }
            }
        });

        openRight = getIntent().getBooleanExtra("openright", false);
        startIndex = getIntent().getIntExtra("index", 0);
    }

    public void setState(int state) {
        currentState = state;
    }

    /** 夜间模式：整个窗口蒙上一层暗色，日间去掉 */
    public void applyNightMode(boolean night) {
        ((android.widget.FrameLayout) getWindow().getDecorView()).setForeground(night ? new android.graphics.drawable.ColorDrawable(0x99000000) : null);
    }

    /**
     * Read by both menu listeners; the close listener is the only writer here and resets it to
     * false.
     */
    private boolean pendingRightMenu = false;

    /**
     * No effect while bookshelfFragment is null.
     */
    public void setBookshelfNewTip(boolean show) {
        if (bookshelfFragment != null) {
            bookshelfFragment.setiv_new_tip(show);
        }
    }

    @Override
    public void onClick(View v) {
        // The switch has no case for any view id, so clicks routed here do nothing.
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void showSecondaryMenu() {
        // Forces mode 2 before opening, since resetMenuMode or a push may have called setMode.
        getSlidingMenu().setMode(2);
        getSlidingMenu().showSecondaryMenu();
    }

    /**
     * Back goes to handleBackPress; super.onKeyDown is never called and every key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                handleBackPress();
                break;
            default:
                break;

        }
        return false;
    }




    /**
     * toggle opens a closed menu and closes an open one; handleBackPress and the "main" push rely
     * on this.
     */
    public void showMenu() {
        slidingMenu.toggle();
    }

    public boolean isMenuClosed() {
        return !slidingMenu.isMenuShowing() && !slidingMenu.isSecondaryMenuShowing();
    }

    public FragmentBookself getBookshelfFragment() {
        return bookshelfFragment;
    }

    /**
     * Back runs the first matching step: hide the name-edit view, close an open menu, hide the
     * bookshelf delete view, or else show the exit prompt. On the exit step the ad exposure is
     * reported, then the updater prompt is used once the application is initialized, and a
     * CommonDialog otherwise.
     */
    private void handleBackPress() {
        if(userCenterFragment.isModifyName){
            userCenterFragment.setModifyGone();
        }else if (slidingMenu.isMenuShowing() || slidingMenu.isSecondaryMenuShowing()) {
            showMenu();
        } else {
            if (bookshelfFragment != null && bookshelfFragment.getDeleteView() != null && bookshelfFragment.getDeleteView().getVisibility() == View.VISIBLE) {
                bookshelfFragment.setDeleteGone();
            } else {
                if (exitAdData != null) {
                    exitAdData.onExposured(mainLayout);
                }
                if(ReaderApplication.initialized){
                    AppConfig.getInstance().onExit();
                    AppUpdater appUpdater = AppUpdater.getInstance();

                    appUpdater.bindContextAndView(MainActivity.this, mainLayout);
                    // The updater prompt receives the latest download URL, update log, session
                    // count and exit image; its action callback forwards a click report for the ad
                    // when one was loaded.
                    appUpdater.showUpdateInfo(
                            ReaderApplication.latestDownloadUrl,
                            ReaderApplication.latestUpdateLog,
                            ReaderApplication.sessionCount,
                            10000000,
                            true,
                            exitAdImage,
                            new AdActionListener() {
                                @Override
                                public void onAction(int action) {
                                    if(exitAdData!=null){
                                        exitAdData.onClicked(mainLayout);
                                    }
                                }
                            });
                }else{
                    // The image is captured when the dialog is first built, so an ad image that
                    // arrives later does not reach an existing dialog.
                    if (exitDialog == null) {
                        exitDialog = new CommonDialog(
                                this,
                                R.style.readerDialog,
                                22,
                                getString(R.string.dialog_title),
                                exitAdImage,
                                getString(R.string.dialog_title),
                                getString(R.string.cancel_quit),
                                dialogListener);
                    }
                    exitDialog.setCanceledOnTouchOutside(false);
                    exitDialog.show();
                }

            }
        }
    }

    /**
     * Created with the activity, so it is non-null when passed to the dialog. 10001 resets the
     * "listen_flag" and "download_flag" booleans, logging both return values, then exits through
     * BookDownloader; 10002 dismisses the dialog; 10003 reports an ad click.
     */
    private CommonDialog.OnDialogClickListener dialogListener = new CommonDialog.OnDialogClickListener() {
        @Override
        public void onDialogClick(int which) {
            if (which == 10001) {
                Log.e("FragmentUsercenter", "flag:"
                        + SharedPrefsHelper.putBoolean2(MainActivity.this,
                        "check",
                        "listen_flag", false)
                        + ",flag1:"
                        + SharedPrefsHelper.putBoolean2(MainActivity.this,
                        "check",
                        "download_flag", false));
                BookDownloader.getInstance().exit();
            } else if (which == 10002) {
                exitDialog.dismiss();
            } else if(which == 10003){
                if(exitAdData!=null){
                    exitAdData.onClicked(mainLayout);
                }
            }
        }
    };



    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imagePath;
        // Each case is matched on the request code; several also filter on a specific result code
        // before acting.
        switch (requestCode) {
            case 10001: {

                // The target path for the avatar is read from "avtarO", defaulting to an empty
                // string.
                imagePath = DisplayHelper.getInstance(this).getString("avtarO", "");
                Logger.log(tag, "GET_USER_CAMERA resultCode：" + resultCode);
                if (resultCode == RESULT_OK) {
                    if (imagePath != null) {
                        // Compresses the captured file at quality 100 and opens the zoom activity
                        // on that same path.
                        PhotoUtil.compressImage(imagePath,
                                100, getWindowManager().getDefaultDisplay());

                        Logger.log(tag, " Class<?> cls："
                                + (ImageViewZoomActivity.class));
                        Intent intent = new Intent(this, ImageViewZoomActivity.class);
                        intent.putExtra("imagePath", imagePath);
                        startActivityForResult(intent, REQUEST_IMAGE_CROP);
                    }

                }
                break;
            }
            case 10002: {
                imagePath = DisplayHelper.getInstance(this).getString("avtarO", "");

                Logger.log(tag, "GET_USER_GALLERY resultCode：" + resultCode);
                if (resultCode == RESULT_OK && data != null) {
                    Bitmap bitmap = null;

                    // A gallery pick is decoded from the resolved file path, or from the URI when
                    // no path resolves; when both return null, MediaStore decodes the URI, and a
                    // failure there leaves the bitmap null so nothing is saved.
                    Uri uri = data.getData();
                    Logger.log(tag, " uri：" + uri);
                    Display display = getWindowManager().getDefaultDisplay();
                    String imgPath = PhotoUtil.getPath(MainActivity.this, uri);
                    Logger.log(tag, "imgPath:" + imgPath);
                    if (TextUtils.isEmpty(imgPath)) {
                        bitmap = PhotoUtil.getBitpMap(this, uri, display);
                    } else {
                        bitmap = PhotoUtil.getBitpMap(this, imgPath, display);
                    }
                    if (bitmap == null) {
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(
                                    getContentResolver(), uri);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Logger.log(tag, " bitmap：" + bitmap);
                    if (bitmap != null) {
                        Matrix matrix = new Matrix();
                        // Rotates by the angle readPictureDegree gives for imgPath; with 90
                        // degrees a 400x300 image becomes 300x400 in saveBitmap.
                        matrix.setRotate(PhotoUtil.readPictureDegree(imgPath));
                        Bitmap saveBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                bitmap.getWidth(), bitmap.getHeight(), matrix,
                                true);
                        Logger.log(tag, "saveBitmap：" + saveBitmap + ";imagePath1:" + imagePath);
                        // Overwrites the avatar path with the rotated image before the zoom
                        // activity opens it.
                        PhotoUtil.writeToFile(imagePath, saveBitmap,
                                100);
                        bitmap.recycle();


                        Logger.log(tag, " Class<?> cls："
                                + (ImageViewZoomActivity.class));
                        Intent intent = new Intent(this, ImageViewZoomActivity.class);
                        intent.putExtra("imagePath", imagePath);
                        startActivityForResult(intent, REQUEST_IMAGE_CROP);

                    }
                }
                break;
            }
            case REQUEST_IMAGE_CROP: {

                Logger.log(tag, "IMAGECROP resultCode：" + resultCode);
                // Only result code 11000 refreshes the avatar; other results from the crop screen
                // are ignored.
                if(resultCode == 11000){
                    userCenterFragment.setAvatar();
                }
                break;
            }
            case 1000: { // 充值

                // Only result 1000 with kind 1 adds to gift_money: a balance of 50 and a count of
                // 20 shows 70 in the user-center label.
                if (resultCode == 1000) {

                    int kind = data.getExtras().getInt("money_kind");
                    int count = data.getExtras().getInt("money_count");

                    if (kind == 1) {

                        ReaderApplication.getInstance().appConfig.gift_money += count;
                        userCenterFragment.doudouTv.setText(""
                                + ReaderApplication.getInstance().appConfig.gift_money);

                    }
                }

                break;
            }

            // The book-store fragment handles codes 52 and 16 itself; nothing happens while that
            // fragment is null.
            case 52:
                if (bookStoreFragment != null) {
                    bookStoreFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case 16:
                if (bookStoreFragment != null) {
                    bookStoreFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;

            case 33: // bind phone callback
                if (data != null) {
                    // A missing "hasSuccess" extra is passed on as false.
                    boolean hasSuccess = data.getBooleanExtra("hasSuccess", false);
                    userCenterFragment.setBindPhone(hasSuccess);
                }
                break;
            // A blank or missing path keeps the current DisplayHelper.sdPath, but the book rack
            // refresh flag is set in every case.
            case REQUEST_SD_PATH:
                if (data != null) {
                    String sdPath = data.getStringExtra("SDPATH");
                    if (!DateTextUtils.isBlank(sdPath)) {
                        DisplayHelper.sdPath = sdPath;
                    }
                }
                SharedPrefsHelper.putBoolean2(getApplicationContext(), "bookrack", "refresh_bookrack", true);
                break;
            case 32021:
                // Result 20232 starts this activity again with "index" 0, so a new instance would
                // not open the menu in onPostCreate.
                if (resultCode == 20232) {
                    Intent intent = new Intent();
                    intent.setClass(this, MainActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                }
                break;
            case 30000:
                // Forwarded only while bookshelfFragment is non-null.
                if (bookshelfFragment != null) {
                    bookshelfFragment.onActivityResult(requestCode, resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps positions 0, 1 and 2 to page names; any other value, such as 5, gives "page_null".
     */
    public String getPageName(int position) {
        switch (position) {
            case 0:
                return "page_bookshelf";
            case 1:
                return "page_usercenter";
            case 2:
                return "page_bookstore";
        }
        return "page_null";
    }

    /**
     * Callback given to the updater prompt; the implementation in handleBackPress ignores the int
     * it receives.
     */
    public interface AdActionListener{
        void onAction(int type);
    }
}
