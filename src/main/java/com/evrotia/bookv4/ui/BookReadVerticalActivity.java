/*
 * Shows a book as a vertically scrolling ListView of pre-cut pages, with the ListView backed by
 * the shared pages list. onCreate reads the intent extras and starts a background chapter-list
 * load, and its reply (10002 on uiHandler) builds a BookVerticalFactory and requests the first
 * load. Each load runs fetchMenuAndPost on a worker thread, which posts a LoadResult to
 * messageHandler tagged with a "what" code: 1 shows the menu, 2 is the first load, 3 prepends the
 * previous part, 4 appends the next part, 5 is end of book, 6 re-paginates, 7 reloads, 8 hides the
 * menu and 9 shows a waiting view. The scroll listener and volume keys decide when to load the
 * previous or next part, and the canLoadPrev and canLoadNext flags keep one load in flight per
 * direction. A banner ad that appears or disappears changes the reading height through
 * recalcPageHeight, which rebuilds the factory.
 */
package com.evrotia.bookv4.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ad.AdCallback;
import com.evrotia.bookv4.ad.AdUtils;
import com.evrotia.bookv4.ad.ApiReBean;
import com.evrotia.bookv4.ad.GDTAdUtil;
import com.evrotia.bookv4.ad.TTDialogImpl;
import com.evrotia.bookv4.common.ReaderApplication;
import com.evrotia.bookv4.widget.ErrMsgView;
import com.evrotia.bookv4.widget.LoadingContentView;
import com.evrotia.bookv4.widget.ReadVerticalBgView;
import com.evrotia.bookv4.widget.ReadVerticalBottomView;
import com.evrotia.bookv4.widget.ReadVerticalTitleView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.VerticalTextAdapter;
import unnamed.ReadRecord;
import unnamed.BookDetail;
import unnamed.MenuItem;
import unnamed.PageContent;
import unnamed.CacheStore;
import unnamed.DisplayHelper;
import unnamed.AppConfig;
import unnamed.SharedPrefsHelper;
import unnamed.DateTextUtils;
import unnamed.LoadResult;
import unnamed.ListAutoScroller;
import unnamed.AppLog;
import unnamed.BookCollectionTask;
import unnamed.BookRackLoader;
import unnamed.BookHistory;
import unnamed.BookInfoAndCollectionLoader;
import unnamed.BookmarkManager;
import unnamed.MenuLoader;
import unnamed.ChapterPreloader;
import unnamed.BookRepository;
import unnamed.StatTask;
import unnamed.ReadMenuController;
import unnamed.BookVerticalFactory;
import unnamed.StatisticsAgent;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The activity is its own gesture, click, touch and ad listener. List touches are fed to
 * gestureDetector, the auto-scroll popup buttons land in onClick, and banner load results arrive
 * in onAdLoad.
 */
public class BookReadVerticalActivity extends Activity implements OnGestureListener,
        OnClickListener, OnTouchListener, AdCallback {
    /**
     * Passed to buyChapter as its request code. onActivityResult treats this same value, returned
     * as the result code, as a request to refresh the chapter.
     */
    public static final int REQUEST_CODE_REFRESH = 1004;
    /**
     * Request code used when opening ReadLastActivity at the end of the book.
     */
    public static final int REQUEST_CODE_LAST_READ = 1005;

    /**
     * Hour:minute text shown in the bottom bar. It is set on the first load and on each
     * TimeTickReceiver tick, and stays null before that.
     */
    private String currentTime;
    private BookDetail bookInfo;
    private ErrMsgView errMsgView;
    private LoadingContentView loadingView;
    /**
     * In landscape (orientation 1) initViews swaps the two, so these always mean width and height
     * in the reading direction.
     */
    private int screenWidth, screenHeight;// 屏幕宽高
    private GestureDetector gestureDetector;
    private BookVerticalFactory pageView;
    private View rootView;
    private ListView listView;
    private ReadVerticalTitleView titleView;
    private ReadVerticalBottomView bottomView;
    private ReadVerticalBgView bgView;
    /**
     * AppConfig singleton that supplies the page and order settings and the online state.
     */
    private AppConfig bookManager;
    private final String pageTag = "BookListViewReadActivity";
    private int orientation;
    private LinearLayout headerLayout = null;
    private VerticalTextAdapter adapter;
    private ImageView promptView;
    /**
     * One-based chapter number. Every chapterList lookup uses menuId - 1, so chapter 3 is
     * chapterList.get(2).
     */
    private int menuId = 0;
    private ReadMenuController menuController;
    private List<MenuItem> chapterList;
    /**
     * Start position for the first load: 0 is the chapter start, 1 is the offset saved in
     * BookHistory, and 2 is bufBegin.
     */
    private int continueReadMode = 0;
    /**
     * Offset into the chapter, used only when continueReadMode is 2.
     */
    private int bufBegin = 0;
    private CacheStore fontHelper = CacheStore.getInstance();
    private String fontName;
    /**
     * Backs the adapter. Because the list has a header at position 0, page i sits at list position
     * i + 1.
     */
    private ArrayList<PageContent> pages = new ArrayList<>();
    /**
     * Sign of the last vertical move. A positive value means moving toward later pages and a
     * negative one toward earlier pages. Keys and auto-scroll force it to 10 or -10.
     */
    private int scrollDirection = 0;
    /**
     * Index into pages of the page shown at the top. It is derived from the first visible position
     * minus the header.
     */
    private int pageIndex = 0;
    private TimeTickReceiver timeTickReceiver = null;
    private int readStyle = 0;
    private String fromPage = "";
    /**
     * Set by a volume-up press when auto-scroll is off. While it is set, the previous part is
     * loaded only on an idle scroll state, and case 3 uses a different selection after prepending.
     */
    private boolean pendingPrevLoad = false;
    /**
     * Cleared before loadNextPage runs and set again by messageHandler cases 4 and 7, by
     * loadNextPage when it declines, or by onActivityResult. This stops repeated scroll events
     * from starting parallel loads.
     */
    private boolean canLoadNext = true;
    /**
     * Cleared before loadPrevPage runs and set again only by messageHandler case 3.
     */
    private boolean canLoadPrev = true;
    private ListAutoScroller autoScroller;
    private boolean autoTurn = false;
    /**
     * Delay, in milliseconds, before startAutoScroll rechecks autoTurn and starts the scroller.
     */
    private int autoDelayMs = 50;
    private int initialMode = 2;
    public PopupWindow autoPopup;
    private long defaultSpeed = 2;
    /**
     * Pixels moved per auto-scroll step. The popup buttons and the volume keys keep it between 1
     * and 15.
     */
    private int autoSpeed = 2;
    private int scrollOffset = 0;
    private Disposable bannerTimer;
    /**
     * Distinguishes a tap on the popup's exit button from any other way of dismissing it. The
     * popup's dismiss listener restarts auto-scroll only while this is false.
     */
    private boolean initialized = true;
    private boolean exitAutoClicked;
    private String userId;
    private BookCollectionTask collectTask;
    private PopupWindow collectTipPopup;
    private long resumeTime;
    private LinearLayout bannerContainer;
    private RelativeLayout adLayout;
    private ImageView bannerCloseView;
    private GDTAdUtil gdtAdUtil;
    private TTDialogImpl ttDialog;
    private ApiReBean apiBean;
    private TextView speedReduceView;
    private TextView speedAddView;
    private TextView speedTextView;
    private TextView exitAutoView;
    /**
     * Collects subscriptions handed to addDisposable. All of them are released together in
     * onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Stored orientation: 0 is portrait and 1 is landscape. It drives the size swap in
        // initViews, the requested orientation in onResume and which reading prompt is shown.
        orientation = SharedPrefsHelper.getInt2(this, "read", "orientation", 0);
        timeTickReceiver = new TimeTickReceiver();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_book_read_listview);
        // Banner height is reset to 0 so the first layout uses the full height. onAdLoad raises it
        // to 50 only once a banner actually loads.
        ReaderApplication.getInstance().getHelper().reset();
        DisplayHelper mSharedHelper = DisplayHelper.getInstance(BookReadVerticalActivity.this);
        mSharedHelper.setBannerHeight(0);
        mSharedHelper.commit();
        // initViews must come before ReadMenuController is built, because it sets rootView, the
        // screen sizes, fromPage, readStyle and bookInfo, which the constructor receives.
        initViews();
        initAutoPopup();
        initCollectTipPopup();
        menuController = new ReadMenuController(this, rootView, fromPage,
                readStyle, screenWidth, screenHeight, uiHandler, bookInfo);
        // Starts the chapter-list load. Nothing is paginated until its 10002 reply reaches
        // uiHandler.
        loadBookContent();
        gestureDetector = new GestureDetector(this, this);

    }

    /**
     * Runs BookInfoAndCollectionLoader for this book, with uiHandler as the handler it is given
     * for replies. The book parameter must be non-null, since its BookId is read directly.
     */
    private void loadChapterList(BookDetail book) {
        new BookInfoAndCollectionLoader(this, book.BookId, uiHandler).execute();
    }

    /**
     * Tears down the current banner according to the type stored by loadBannerAd. It hides the ad
     * area, zeroes the banner height and calls recalcPageHeight so pages are re-cut at full
     * height. For other types it only clears apiBean, and it does nothing when no banner type is
     * stored.
     */
    private void clearBannerAd() {
        if (apiBean != null) {
            if (apiBean.type.equals("gdp")) {
                if (gdtAdUtil != null) {
                    gdtAdUtil.onDestroy();
                    adLayout.setVisibility(View.GONE);
                    DisplayHelper.getInstance(BookReadVerticalActivity.this).setBannerHeight(0);
                    recalcPageHeight();
                }
            } else if (apiBean.type.equals("jrtt")) {
                // The "jrtt" banner reloads on a timer, so the timer has to stop or it would keep
                // filling the hidden layout.
                if (bannerTimer != null && !bannerTimer.isDisposed()) {
                    bannerTimer.dispose();
                }
                adLayout.setVisibility(View.GONE);
                DisplayHelper.getInstance(BookReadVerticalActivity.this).setBannerHeight(0);
                recalcPageHeight();
            }
            // Clearing the type makes a second call a no-op until loadBannerAd stores a new one.
            apiBean = null;
        }
    }

    /**
     * Returns early when a banner is already visible and has content. Otherwise it fetches the
     * "api_read_banner_new" config and handles it on the main thread. A null result or type
     * "failure" hides the ad area. "gdp" loads a banner directly and "jrtt" starts the refresh
     * timer, both only when gdtAdUtil.ad() is true. The ad area is made visible later, by
     * onAdLoad.
     */
    public void loadBannerAd() {
        if (adLayout.getVisibility() == View.VISIBLE && bannerContainer.getChildCount() > 0) {
            return;
        }
        AdUtils.loadApi(ApiReBean.class, "api_read_banner_new")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiReBean>() {
                    @Override
                    public void accept(ApiReBean apiRe) throws Exception {
                        if (apiRe == null) {
                            adLayout.setVisibility(View.GONE);
                            return;
                        }
                        if (apiRe.type.equals("failure")) {
                            adLayout.setVisibility(View.GONE);
                        } else {
                            // Stored before loading so that clearBannerAd knows which teardown to
                            // run.
                            apiBean = apiRe;
                            if (apiRe.type.equals("gdp")) {
                                if (gdtAdUtil.ad()) {
                                    gdtAdUtil.loadBanner(true, 0, GDTAdUtil.READ_CONTENT_ID);
                                }
                            } else if (apiRe.type.equals("jrtt")) {
                                if (gdtAdUtil.ad()) {
                                    startBannerRefresh();
                                }
                            } else if (apiRe.type.equals("bd")) {

                            } else if ("wm".equals(apiRe.type)) {

                            } else if ("mt".equals(apiRe.type)) {

                            } else if ("api".equals(apiRe.type)) {

                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors are only logged, so the ad area keeps whatever visibility it had.
                        AppLog.e("setBannerData accept 2>>" + throwable.getMessage());
                    }
                });
    }

    /**
     * Any running timer is disposed first so only one refresh loop exists. interval(0, 30) fires
     * at once and then every 30 s, at 0, 30, 60 seconds and so on. Each tick is observed on the
     * main thread because the load fills views.
     */
    private void startBannerRefresh() {
        if (bannerTimer != null && !bannerTimer.isDisposed()) {
            bannerTimer.dispose();
        }
        bannerTimer = Observable.interval(0, 30, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io()) // 在后台线程
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程处理事件
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        ttDialog.loadBannerAd();
                    }
                });
    }

    /**
     * Once disposeAll has run, RxJava's CompositeDisposable disposes anything added later straight
     * away.
     */
    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    public void disposeAll() {
        disposables.dispose();
    }

    /**
     * The day background comes from lightThemeColors indexed by readStyle, so readStyle must be a
     * valid index. Night mode overrides it with a fixed dark colour.
     */
    public void setBackgroundByStyle(int readStyle) {
        boolean isNightStyle = DisplayHelper.getInstance(this).getBoolean("nightstyle", false);
        if (!isNightStyle) {
            rootView.setBackgroundColor(ReaderApplication.lightThemeColors[readStyle]);
        } else {
            int rgb = Color.rgb(12, 13, 17);
            rootView.setBackgroundColor(rgb);
        }
    }

    /**
     * Reads the style and the user id, picks the sizes for the orientation, binds the views and
     * wires the list. It then reads the intent extras and requests book info. With a display of
     * 1080x1920 in landscape, screenWidth becomes 1920 and screenHeight becomes 1080. Orientation
     * values other than 0 or 1 leave both at 0.
     */
    private void initViews() {
        // The style is stored as a string. Integer.parseInt throws if it is not numeric.
        readStyle = Integer.parseInt(DisplayHelper.getInstance(BookReadVerticalActivity.this).getString("readstyle", "0"));
        userId = SharedPrefsHelper.getString2(this, "ggid");
        rootView = findViewById(R.id.read);
        setBackgroundByStyle(readStyle);
        // 0: 竖屏, 1: 横屏
        if (orientation == 0) {
            screenWidth = DisplayHelper.getInstance(this).getScreenWidth();
            screenHeight = DisplayHelper.getInstance(this).getScreenHeight();
        } else if (orientation == 1) {
            screenHeight = DisplayHelper.getInstance(this).getScreenWidth();
            screenWidth = DisplayHelper.getInstance(this).getScreenHeight();
        }
        bookManager = AppConfig.getInstance();
        loadingView = (LoadingContentView) findViewById(R.id.progressbarView1);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingView.setLayoutParams(progressParams);
        errMsgView = (ErrMsgView) findViewById(R.id.errmsg);
        errMsgView.setHeadView(this);
        bgView = (ReadVerticalBgView) findViewById(R.id.re_read_bg);
        titleView = (ReadVerticalTitleView) findViewById(R.id.tv_read_title);
        bottomView = (ReadVerticalBottomView) findViewById(R.id.tv_read_bottom);
        listView = (ListView) findViewById(R.id.msg_listView);
        listView.setOnTouchListener(this);

        // The same inflated view serves as both header and footer. Adapter items therefore start
        // at position 1, and position getCount() + 1 is the footer, which loadNextPage and the
        // scroll listener test for.
        View view = LayoutInflater.from(this).inflate(R.layout.list_head, null);
        listView.addHeaderView(view);
        listView.addFooterView(view);
        listView.setOnScrollListener(scrollListener);

        // Needs listView already bound, because the scroller is built around it.
        initAutoScroller();

        bannerContainer = (LinearLayout) findViewById(R.id.banner_layout);
        adLayout = (RelativeLayout) findViewById(R.id.rl_layout);
        bannerCloseView = (ImageView) findViewById(R.id.iv_banner_close);
        // The listener only logs and returns false, so the touch still reaches the view's normal
        // handling.
        bannerCloseView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                AppLog.e("onTouch....");
                return false;
            }
        });
        gdtAdUtil = new GDTAdUtil(this, bannerContainer);
        gdtAdUtil.setAdCallback(this);
        ttDialog = new TTDialogImpl(this, this, 1, TTDialogImpl.BANNER_TT_READ_PAGE_ID);
        ttDialog.setLayout(bannerContainer);
        // The intent must carry extras, because getExtras() is used without a null check. "menuid"
        // defaults to 1, the int extras to 0, "auto" to false, and "from" may be null.
        Bundle bundle = getIntent().getExtras();
        bookInfo = (BookDetail) bundle.getSerializable("bookInfo");
        menuId = bundle.getInt("menuid", 1);
        continueReadMode = bundle.getInt("continueread", 0);
        bufBegin = bundle.getInt("buf_begin", 0);
        fromPage = bundle.getString("from");
        autoTurn = bundle.getBoolean("auto");
        // The font path must be resolved before the factory is built, since rebuildPageView passes
        // fontName to it.
        loadFontName();
        loadChapterList(bookInfo);
    }

    /**
     * Reads the chosen font file name from the "setting" preferences and turns it into its
     * download path through CacheStore.
     */
    private void loadFontName() {
        String targetPrefKey = "font_name";
        String targetPrefName = "setting";
        String fontFileName = SharedPrefsHelper.getStringByKey(this,
                targetPrefName, targetPrefKey);
        fontName = CacheStore.getInstance().getDownloadPath(fontFileName);
    }

    /**
     * Forces a forward scroll direction so the scroll listener treats auto-scroll as moving toward
     * the end. After autoDelayMs the runnable rereads autoTurn, so a pause that happens within the
     * delay leaves the scroller disabled. When autoTurn is still on, it enables the scroller and
     * injects a synthetic move to start it.
     */
    private void startAutoScroll() {
        scrollDirection = 10;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (autoTurn) {
                    autoScroller.setEnabled(true);
                    dispatchScrollTouch();
                } else {
                    autoScroller.setEnabled(false);
                }

            }
        }, autoDelayMs);
    }

    /**
     * scrollTargetBy ignores the amounts it is given and always moves autoSpeed pixels with zero
     * duration, so a speed change applies from the next step. Only vertical scrolling is reported
     * as possible. The scroller starts enabled only when autoSpeed is non-zero.
     */
    private void initAutoScroller() {
        autoScroller = new ListAutoScroller(listView) {

            @Override
            public void scrollTargetBy(int hScroll, int vScroll) {
                listView.smoothScrollBy(autoSpeed, 0);
            }

            @Override
            public boolean canTargetScrollHorizontally(int direction) {
                return false;
            }

            @Override
            public boolean canTargetScrollVertically(int direction) {
                return true;
            }
        };
        autoScroller.setEnabled(hasAutoSpeed());
        autoScroller.setScrollMode(initialMode);
    }

    private boolean hasAutoSpeed() {
        return autoSpeed != 0;
    }

    /**
     * Queues dispatchScrollTouch on the list's message queue instead of running it immediately.
     */
    private void postScrollTouch() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                dispatchScrollTouch();
            }
        });
    }

    /**
     * Builds a move event at fixed coordinates and feeds it to autoScroller.onTouch as if a finger
     * were dragging. This starts the scroller without a real touch.
     */
    private void dispatchScrollTouch() {
        final MotionEvent event = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(),
                MotionEvent.ACTION_MOVE, 570, -1, 0);
        autoScroller.onTouch(listView, event);
    }

    /**
     * Shows the loading view, themed for night or day, only when it is hidden. The chapter-list
     * load runs on a plain thread, and its result comes back through uiHandler as 10002.
     */
    private void loadBookContent() {
        if (loadingView.getVisibility() == View.GONE) {
            boolean isNightStyle = DisplayHelper.getInstance(this).getBoolean("nightstyle", false);
            if (isNightStyle) {
                int rgb = Color.rgb(12, 13, 17);
                loadingView.setBackgroundColor(rgb);
                loadingView.tvprogress.setTextColor(getResources().getColor(R.color._404040));
            } else {
                loadingView.setBackgroundColor(ReaderApplication.lightThemeColors[readStyle]);
                loadingView.tvprogress.setTextColor(getResources().getColor(R.color._bfbfbf));
            }
            loadingView.setVisibility(View.VISIBLE);
        }
        new Thread() {
            @Override
            public void run() {
                MenuLoader mMenuLoader = new MenuLoader(
                        BookReadVerticalActivity.this, bookInfo.BookId, uiHandler,
                        false);
                mMenuLoader.startLoadMenu();
            }
        }.start();
    }

    /**
     * Builds a new factory from the current sizes, default font size, style, chapter list and
     * font. It sizes the list to the factory's visible height below the title, and sets the title
     * height to the factory's margin height. It then applies the stored settings, checks the order
     * state and requests the first load (what 2, with network).
     */
    private void rebuildPageView(boolean needRefresh) {
        pageView = new BookVerticalFactory(screenWidth, screenHeight, menuController.defaultFontSize,
                readStyle, bookInfo.BookId, this, bookInfo, bookManager.getPageSetting(), chapterList, fontName);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pageView.getMVisibleHeight());
        params.addRule(RelativeLayout.BELOW, R.id.tv_read_title);
        listView.setLayoutParams(params);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pageView.getMarginHeight());
        titleView.setLayoutParams(titleParams);

        bgView.doTouchEvent(pageView);
        applyReadSettings();
        checkAdPage(needRefresh, menuId);
        fetchMenuAndPost(needRefresh, menuId, 2, true);
    }

    /**
     * On a worker thread, calls buyChapter only when loadNet is true; otherwise the result is
     * SUCESS without any work. Any exception becomes Error. The tagged result is then handled by
     * messageHandler on the main thread. For example, the menu key sends what 1 with loadNet
     * false, so the menu opens without a network call.
     */
    private void fetchMenuAndPost(final boolean needRefresh, final int menuId,
                                  final int what, final boolean loadNet) {
        new Thread() {
            public void run() {
                LoadResult mLoadResult = LoadResult.SUCESS;
                try {
                    if (loadNet) {
                        String seesionId = SharedPrefsHelper.getString2(
                                BookReadVerticalActivity.this, "ggid");
                        ChapterPreloader mChapterPreloader = new ChapterPreloader(
                                BookReadVerticalActivity.this);
                        mLoadResult = mChapterPreloader.buyChapter(
                                BookReadVerticalActivity.this, bookInfo,
                                needRefresh, menuId, seesionId, REQUEST_CODE_REFRESH);
                    }
                } catch (Exception e) {
                    try {
                        mLoadResult = LoadResult.Error;
                        e.printStackTrace();
                    } catch (Exception e2) {
                        mLoadResult = LoadResult.Error;
                        e2.printStackTrace();
                    }
                }
                // A message is always sent, whether the load succeeded or failed, so
                // messageHandler can hide the loading view in either case.
                Message msg = new Message();
                msg.what = what;
                msg.obj = mLoadResult;
                messageHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Asks ChapterPreloader to fetch chapters starting after menuId, using the current online
     * state.
     */
    public void preloadChapter(int menuId) {
        ChapterPreloader preloader = new ChapterPreloader(this);
        preloader.preloadChapters(bookInfo.BookId, menuId + 1, bookManager.isOnline());
    }

    /**
     * Runs synchronously on the caller's thread. When checkChapterOrder returns false, it sends
     * what 9 with SUCESS, which shows the waiting view. Because this happens before
     * fetchMenuAndPost starts its thread, the 9 message is normally handled first, and the later
     * load result hides the view again.
     */
    private void checkAdPage(boolean needRefresh, int menuId) {
        BookRepository mRepository = new BookRepository();
        String ggid = SharedPrefsHelper.getString2(this, "ggid");
        boolean isSubSuccess = mRepository.checkChapterOrder(needRefresh, bookInfo.BookId,
                menuId, bookManager.getOrderSetting(), ggid);
        if (!isSubSuccess) {
            Message msgWait = new Message();
            msgWait.what = 9;
            msgWait.obj = LoadResult.SUCESS;
            messageHandler.sendMessage(msgWait);
        }
    }

    /**
     * Handles NO_ORDER: keeps the loading view up with the order text and hands the current
     * chapter to the menu controller's order page.
     */
    private void showOrderTip() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.SetProgressText(getResources().getString(R.string.read_order_tip));
        menuController.openOrderPage(menuId, errMsgView);
    }

    /**
     * Handles NO_MONEY: same pattern as the order tip, but opens the controller's web page
     * instead.
     */
    private void showNoMoneyTip() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.SetProgressText(getResources().getString(
                R.string.order_tip_no_money));
        menuController.openWebPage(menuId);
    }

    /**
     * Builds a text snippet from the first two lines of the page, or all lines if there are two or
     * fewer, after trimming and removing full-width spaces. For example, lines " ab ", "cd", "ef"
     * give "abcd". It then saves the chapter, chapter name, start offset and percent as the
     * current history. Any exception, such as an out-of-range pageIndex while pages is empty, is
     * caught so onPause still completes.
     */
    private void saveReadingProgress(int pageIndex) {
        try {
            StringBuffer mBuffer = new StringBuffer();
            if (pages.get(pageIndex).getContent().size() > 2) {
                List<String> readContent = pages.get(pageIndex).getContent()
                        .subList(0, 2);
                for (String string : readContent) {
                    string = string.toString().trim().replace("　", "");
                    mBuffer.append(string);
                }
            } else {
                List<String> readContent = pages.get(pageIndex).getContent();
                for (String string : readContent) {
                    string = string.toString().trim().replace("　", "");
                    mBuffer.append(string);
                }
            }
            System.out.println(pages.get(pageIndex).currnetMenuId + "---111--"
                    + pages.get(pageIndex).getBegin() + "-----00000-----"
                    + pages.get(pageIndex).getBegin());
            new BookHistory(bookInfo, pages.get(pageIndex).currnetMenuId,
                    pageView.bookMenu.MenuName, pages.get(pageIndex).getBegin(),
                    pages.get(pageIndex).getBegin(),
                    pages.get(pageIndex).percent, mBuffer.toString()).saveCurrent();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isErrMsgShown() {
        return errMsgView.getVisibility() == View.VISIBLE;
    }

    /**
     * Does nothing when the error view is already hidden.
     */
    private void hideErrMsg() {
        if (errMsgView.getVisibility() == View.VISIBLE)

            errMsgView.setVisibility(View.GONE);
    }

    /**
     * With no factory yet, it restarts the chapter-list load. Otherwise it reloads with network
     * (what 7) using the larger of the factory's current chapter and menuId. For example, with a
     * current chapter of 12 and menuId 13, 13 is passed on.
     */
    public void msg_refresh_OnClick(View v) {
        int tmpmenuId = menuId;
        if (pageView == null) {
            loadBookContent();
        } else {
            fetchMenuAndPost(
                    false,
                    pageView.currnetMenuId > tmpmenuId ? pageView.currnetMenuId : tmpmenuId,
                    7, true);
        }

    }

    /**
     * Opens system Settings on API levels above 10 and wireless settings on older ones.
     */
    public void msg_net_Onclick(View v) {
        Intent intent = new Intent("/");
        ComponentName cm = new ComponentName("com.android.settings",
                "com.android.settings.WirelessSettings");
        intent.setComponent(cm);
        intent.setAction("android.intent.action.VIEW");
        if (Build.VERSION.SDK_INT > 10) {
            startActivity(new Intent(Settings.ACTION_SETTINGS));
        } else {
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }

    /**
     * Sends what 6 without network, so messageHandler re-cuts the pages from the saved history
     * using the current settings.
     */
    protected void reloadCurrentMenu() {
        Log.e("BookVertical", "menuId:" + menuId);
        fetchMenuAndPost(false, menuId, 6, false);
    }

    /**
     * The font size comes from "rdfontsize", defaulting to the controller's default. Padding comes
     * from "fontpadding", defaulting to 10 when screenWidth is 320 or less and 33 otherwise (for
     * example 33 at 720). Blank values are skipped, and non-numeric ones throw from parseInt.
     * Night mode forces style 6. The background is redrawn last so it reflects all of these.
     */
    public void applyReadSettings() {
        String viewFontSize = DisplayHelper.getInstance(this).getString("rdfontsize",
                menuController.defaultFontSize + "");
        if (!DateTextUtils.isBlank(viewFontSize)) {
            pageView.setM_fontSize(Integer.parseInt(viewFontSize));
        }
        int defaultPadding = screenWidth <= 320 ? 10 : 33;
        String viewFontPadding = DisplayHelper.getInstance(BookReadVerticalActivity.this).getString("fontpadding",
                defaultPadding + "");
        if (!DateTextUtils.isBlank(viewFontPadding)) {
            pageView.setM_fontpadding(Integer.parseInt(viewFontPadding));
        }
        boolean isNightStyle = DisplayHelper.getInstance(this)
                .getBoolean("nightstyle", false);
        if (isNightStyle) {
            pageView.setReadstyle(6);
        } else {
            pageView.setReadstyle(readStyle);
        }
        bgView.doTouchEvent(pageView);
    }

    private boolean isMenuShown() {
        return menuController.readMenuView.getVisibility() == View.VISIBLE;
    }

    /**
     * Volume keys are handled only while the "voiceflag" preference is on, which is the default.
     * On key-down they only close the menu or settings popup, and volume-up additionally arms
     * pendingPrevLoad. The actual page move happens in onKeyUp. Returning true keeps the system
     * volume from changing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                && DisplayHelper.getInstance(this).getBoolean("voiceflag",
                true)) {
            // 音量下键滑动
            if (isMenuShown()) {
                menuController.hideBottomMenu();
                return true;
            }
            if (menuController.settingPopup.isShowing()) {
                menuController.settingPopup.dismiss();
                return true;
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                && DisplayHelper.getInstance(this).getBoolean("voiceflag",
                true)) {
            // 音量上键滑动
            if (isMenuShown()) {
                menuController.hideBottomMenu();
                return true;
            }
            if (!autoTurn) {
                pendingPrevLoad = true;
            }
            return true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isMenuShown()) {
                    menuController.hideBottomMenu();
                    return true;
                } else {
                    // A book not yet on the shelf triggers the add-to-shelf prompt, and the back
                    // press is consumed. Otherwise auto-scroll stops, the activity finishes and
                    // the scroll listener is removed, and the event still goes on to
                    // super.onKeyDown below.
                    boolean isInShelf = BookRackLoader.isBookInRack(this,
                            bookInfo.BookId);
                    if(!isInShelf){
                        if(collectTipPopup != null){
                            collectTipPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                        }
                        return true;
                    }else{
                        autoTurn = false;
                        finish();
                        listView.setOnScrollListener(null);
                        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
                    }
                }
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (isMenuShown()) {
                    menuController.hideBottomMenu();
                } else {
                    // what 1 without network reaches messageHandler case 1, which opens the
                    // reading menu.
                    fetchMenuAndPost(false, pageView.currnetMenuId, 1,
                            false);
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Releases the chapter list, the subscriptions, the banner timer and the ad helper. The
     * time-tick receiver is unregistered in onPause, not here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (chapterList != null) {
            chapterList.clear();
            chapterList = null;
        }
        disposeAll();
        if (bannerTimer != null && !bannerTimer.isDisposed()) {
            bannerTimer.dispose();
        }
        if (gdtAdUtil != null) {
            gdtAdUtil.onDestroy();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Registered in onResume for ACTION_TIME_TICK, which the system sends each minute, and
     * unregistered in onPause. It refreshes the bottom-bar clock only when a factory exists and
     * pageIndex is inside pages, since size >= pageIndex + 1 means pageIndex < size.
     */
    class TimeTickReceiver extends BroadcastReceiver {
        private TimeTickReceiver() {
        }

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (pageView != null) {
                if (pages.size() >= pageIndex + 1) {
                    currentTime = DateTextUtils.formatHourMinute(System.currentTimeMillis());
                    bottomView.doTouchEvent(
                            pageView,
                            pages.get(pageIndex).getPercent(),
                            currentTime,
                            pages.get(pageIndex).MenuName);
                }
            }
        }
    }

    /**
     * Returning false from onDown makes the detector report touches as unhandled, so the ListView
     * still scrolls under the finger.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float arg2, float arg3) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // Shows a toast saying long press is only supported in left-right paging.
        Toast.makeText(this, "仅左右翻页支持长按操作", Toast.LENGTH_SHORT).show();
    }

    /**
     * GestureDetector reports distanceY as the previous y minus the current y. For example, a
     * finger moving from y 800 to 780 gives 20, a forward direction. Returning false keeps the
     * list's own scrolling.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float arg2,
                            float distanceY) {
        scrollDirection = (int) distanceY;
        return false;
    }

    /**
     * Checks run in this order: an error view swallows the tap, then the reading prompt is
     * dismissed if showing. In auto mode the tap pauses and opens the speed popup. Otherwise a
     * showing popup is closed and auto-scroll resumes, an open menu is hidden (what 8), or a tap
     * in the centre opens the menu (what 1). On 1080x1920 the centre is x 360–720 and y 480–1440.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (pageView != null) {
            PointF f = new PointF();
            f.x = e.getX();
            f.y = e.getY();
            if (isErrMsgShown()) {
                return false;
            }
            if (dismissReadPrompt()) {
                return false;
            }
            @SuppressWarnings("unused")
            int x = (screenWidth / 3);
            @SuppressWarnings("unused")
            int y = (screenWidth / 3);
            if (autoTurn) {
                if (autoPopup != null) {
                    autoPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                }
                speedTextView.setText(autoSpeed + "");
                // Clearing the flag means dismissing the popup by any route other than the exit
                // button resumes auto-scroll through the dismiss listener.
                exitAutoClicked = false;
                autoTurn = false;
            } else {
                if (autoPopup != null && autoPopup.isShowing()) {
                    autoPopup.dismiss();
                    autoTurn = true;
                    startAutoScroll();
                } else {

                    if (isMenuShown()) {
                        menuId = pageView.currnetMenuId;
                        fetchMenuAndPost(false, pageView.currnetMenuId, 8, false);
                    } else if (f.x <= screenWidth / 2 + screenWidth / 6
                            && f.x >= screenWidth / 2 - screenWidth / 6
                            && f.y <= screenHeight / 2 + screenHeight / 4
                            && f.y >= screenHeight / 2 - screenHeight / 4) {
                        // 点中间区域
                        fetchMenuAndPost(false, pageView.currnetMenuId, 1,
                                false);

                    }

                }
            }
        }
        return false;
    }

    /**
     * Speed buttons read the current value back from the popup's text and keep it between 1 and
     * 15. For example, "15" stays 15 on add, and "3" becomes 2 on reduce. The refresh button uses
     * the same chapter choice as msg_refresh_OnClick.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_prompt:
                dismissReadPrompt();
                break;
            case R.id.read_errmsg_refresh://异常中的刷新
                Log.i("read1", "点击了刷新章节");
                int refreshId = menuId;
                errMsgView.setVisibility(View.GONE);
                if (pageView == null) {
                    loadBookContent();
                } else {
                    fetchMenuAndPost(false,
                            pageView.currnetMenuId > refreshId ? pageView.currnetMenuId : refreshId,
                            7, true);
                }
                break;
            case R.id.read_net_setting://异常中的网络设置
                Log.i("read1", "点击了刷新章节");
                Intent intent = new Intent("/");
                ComponentName cm = new ComponentName("com.android.settings",
                        "com.android.settings.WirelessSettings");
                intent.setComponent(cm);
                intent.setAction("android.intent.action.VIEW");
                if (Build.VERSION.SDK_INT > 10) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
                break;
            case R.id.iv_speed_reduce:
                int speed = Integer.parseInt(speedTextView.getText().toString());
                if (speed == 1) {
                    break;
                }
                speed--;
                autoSpeed = speed;
                speedTextView.setText(speed + "");
                break;
            case R.id.iv_speed_add:
                int speed1 = Integer.parseInt(speedTextView.getText().toString());
                if (speed1 == 15) {
                    break;
                }
                speed1++;
                autoSpeed = speed1;
                speedTextView.setText(speed1 + "");
                break;
            // Whatever the dismiss listener starts here, the delayed check in startAutoScroll
            // rereads autoTurn, which this handler has already set to false, so the scroller ends
            // up disabled.
            case R.id.bt_reading_exit_auto:
                if (autoPopup != null) {
                    autoPopup.dismiss();
                }
                menuController.showStatusBar();
                autoTurn = false;
                exitAutoClicked = true;
                break;
            default:
                break;
        }
    }

    /**
     * When the factory says the previous chapter is needed, menuId becomes perMenuId - 1 and is
     * loaded with network. The banner follows that chapter's IsAdv flag; for example, perMenuId 5
     * gives menuId 4 and checks chapterList.get(3). Otherwise it stays in the current chapter
     * without network. In both cases canLoadPrev is set again only by messageHandler case 3.
     */
    private void loadPrevPage() {
        if (pageView.isLoadingPreMenu()) { // 是否需要跳到上一章
            menuId = pageView.perMenuId - 1;
            checkAdPage(false, menuId);
            fetchMenuAndPost(false, menuId, 3, true);
            if (chapterList.get(menuId - 1).IsAdv) {
                loadBannerAd();
            } else {
                clearBannerAd();
            }
        } else {
            menuId = pageView.perMenuId;
            fetchMenuAndPost(false, menuId, 3, false);
        }
    }

    /**
     * isLoadingNextMenu picks the path. Result 1 moves to the next chapter with network. Results 2
     * and 3 act only when the footer is visible (last visible position at least getCount() + 1,
     * for example 11 with 10 items): 2 ends the book through what 5 and 3 moves to the next
     * chapter. If the footer is not visible, canLoadNext is released. Any other result continues
     * in the current chapter without network.
     */
    private void loadNextPage() {
        int loadresult = pageView.isLoadingNextMenu();
        // 如果是下个章节
        if (loadresult == 1) {
            menuId = pageView.nextMenuId + 1;
            checkAdPage(false, menuId);
            fetchMenuAndPost(false, menuId, 4, true);
            if (chapterList.get(menuId - 1).IsAdv) {
                loadBannerAd();
            } else {
                clearBannerAd();
            }
        } else if (loadresult == 2) {
            if (listView.getLastVisiblePosition() >= (adapter.getCount() + 1)) {
                menuId = pageView.currnetMenuId - 1;
                fetchMenuAndPost(false, menuId, 5, false);
            } else {
                canLoadNext = true;
            }
        } else if (loadresult == 3) {
            if (listView.getLastVisiblePosition() >= (adapter.getCount() + 1)) {
                menuId = pageView.nextMenuId + 1;
                checkAdPage(false, menuId);
                fetchMenuAndPost(false, menuId, 4, true);
            } else {
                canLoadNext = true;
            }
        } else {
            menuId = pageView.nextMenuId;
            fetchMenuAndPost(false, menuId, 4, false);
        }
    }

    /**
     * Decides on each state change whether to load backwards or forwards. An armed volume-up load
     * waits for the idle state. Reaching the header while moving back loads the previous part.
     * Moving forward loads the next part when the footer shows with a single item, or when the
     * first visible position is within 5 of the count (for example at 15 or more with 20 items).
     * On idle, pageIndex is resynced to the first visible position minus the header.
     */
    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (pendingPrevLoad) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (canLoadPrev) {
                        canLoadPrev = false;
                        loadPrevPage();
                    }
                }
            } else if (view.getFirstVisiblePosition() == 0 && scrollDirection < 0) {
                if (canLoadPrev) {
                    canLoadPrev = false;
                    loadPrevPage();
                }
            } else {
                if (adapter.getCount() == 1) {
                    if (view.getLastVisiblePosition() > adapter.getCount() && scrollDirection > 0) {
                        if (canLoadNext) {
                            canLoadNext = false;
                            loadNextPage();
                        }
                    }
                } else if (view.getFirstVisiblePosition() >= adapter.getCount() - 5 && scrollDirection > 0) {
                    if (canLoadNext) {
                        canLoadNext = false;
                        loadNextPage();
                    }
                }
            }

            if (scrollState == SCROLL_STATE_IDLE) {
                if (!(pages.size() == 0) && pages.size() > view.getFirstVisiblePosition() && view.getFirstVisiblePosition() > 0) {
                    pageIndex = view.getFirstVisiblePosition() - 1;
                } else if (!(pages.size() == 0) && view.getFirstVisiblePosition() == 0) {
                    pageIndex = 0;
                }
            }

        }

        // Updates the title and bottom bars from the page under the first visible row. The checks
        // keep firstVisibleItem - 1 a valid index and skip the header row.
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            if (!(pages.size() == 0) && pages.size() > firstVisibleItem && firstVisibleItem > 0) {
                titleView.doTouchEvent(
                        pageView,
                        bookInfo.BookName,
                        pages.get(firstVisibleItem - 1).getCurrnetMenuId());
                bottomView.doTouchEvent(
                        pageView,
                        pages.get(firstVisibleItem - 1).getPercent(),
                        currentTime,
                        pages.get(firstVisibleItem - 1).getMenuName());
            }
        }
    };

    /**
     * Main-thread handler for the chapter list, book info, menu-controller actions and bookmark
     * replies. Returning false from the callback lets Handler.handleMessage run as well.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10002: // 目录加载完成
                    if (msg.obj != null) {
                        chapterList = (List<MenuItem>) msg.obj;
                        rebuildPageView(false);
                        // menuId is one-based here too, so with menuId 3 the ad flag of
                        // chapterList.get(2) decides whether a banner loads.
                        if (chapterList != null && menuId > 0 && chapterList.get(menuId - 1).IsAdv) {
                            loadBannerAd();
                        }
                    }
                    break;
                case 1001: // 书籍信息更新
                    if (msg.obj != null) {
                        bookInfo = (BookDetail) msg.obj;
                    }
                    break;
                case 10022:
                    autoTurn = true;
                    startAutoScroll();
                    break;
                case 10004:
                    loadingView.setVisibility(View.GONE);
                    // Offline and online failures show different texts, and only the online one
                    // offers a retry.
                    if (!AppConfig.getInstance().isOnline()) {
                        menuController.showErrorMsg(errMsgView, getString(R.string.error_04_str), false);
                    } else {
                        menuController.showErrorMsg(errMsgView, getString(R.string.error_03_str), true);
                    }
                    break;
                case 10024: // 不在书架中则提示收藏，否则返回
                    if (!BookRackLoader.isBookInRack(BookReadVerticalActivity.this, bookInfo.BookId)) {
                        if (collectTipPopup != null) {
                            collectTipPopup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                        }
                    } else {
                        onBackPressed();
                    }
                    break;
                case 12002: // 书签结果
                    if (msg.obj != null) {
                        // Bookmark states: 1 marks the page with a success toast, -1 shows a
                        // failure toast, -2 re-enables the icon, and 2 shows the page as already
                        // marked without a toast.
                        int tag = (Integer) msg.obj;
                        if (tag == 1) {
                            menuController.labelIcon.setImageResource(R.drawable.book_read_label_select);
                            menuController.labelIcon.setEnabled(false);
                            Toast.makeText(BookReadVerticalActivity.this,
                                    getResources().getString(R.string.label_success),
                                    Toast.LENGTH_SHORT).show();
                        } else if (tag == -1) {
                            Toast.makeText(BookReadVerticalActivity.this,
                                    getResources().getString(R.string.label_failed),
                                    Toast.LENGTH_SHORT).show();
                        } else if (tag == -2) {
                            menuController.labelIcon.setEnabled(true);
                        } else if (tag == 2) {
                            menuController.labelIcon.setImageResource(R.drawable.book_read_label_select);
                            menuController.labelIcon.setEnabled(false);
                        }
                    }
                    break;
                case 10016: // 阅读风格
                    int type = (Integer) msg.obj;
                    readStyle = type;
                    pageView.setReadstyle(type);
                    // The style is stored first so the re-pagination started here picks it up.
                    reloadCurrentMenu();
                    break;
                case 10017: // 字号
                    if (pageView != null) {
                        int fontSize = (Integer)msg.obj;
                        // The value received is stored one below the size used; for example, 17
                        // becomes 18.
                        pageView.setM_fontSize(fontSize + 1);
                        reloadCurrentMenu();
                    }
                    break;
                case 10018: // 夜间模式
                    int mode = (Integer) msg.obj;
                    // Mode 1 restores the day style; any other value uses style 6, the same value
                    // applyReadSettings uses for night.
                    if (mode == 1) {
                        pageView.setReadstyle(readStyle);
                    } else {
                        pageView.setReadstyle(6);
                    }
                    reloadCurrentMenu();
                    break;
                case 10019: // 阅读区高度变化
                    if (pageView != null) {
                        int height = (Integer) msg.obj;
                        AppLog.e("height:" + height);
                        // Rebuilds the factory for the new reading height and lays out the list
                        // and title again. The bottom bar is placed above the ad area. It then
                        // reapplies settings and runs a first load (what 2) for menuId with
                        // network, which uses continueReadMode again to place the start.
                        pageView = new BookVerticalFactory(screenWidth, height, menuController.defaultFontSize,
                                readStyle, bookInfo.BookId, BookReadVerticalActivity.this, bookInfo,
                                bookManager.getPageSetting(), chapterList, fontName);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, pageView.getMVisibleHeight());
                        params.addRule(RelativeLayout.BELOW, R.id.tv_read_title);
                        listView.setLayoutParams(params);
                        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pageView.getMarginHeight());
                        titleView.setLayoutParams(titleParams);
                        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        bannerParams.addRule(RelativeLayout.ABOVE, R.id.rl_layout);
                        bottomView.setLayoutParams(bannerParams);
                        bgView.doTouchEvent(pageView);
                        applyReadSettings();
                        checkAdPage(false, menuId);
                        fetchMenuAndPost(false, menuId, 2, true);
                    }
                    break;
                case 10020: // 添加书签
                    // The snippet is built from up to the first three lines of the current page,
                    // trimmed and without full-width spaces, and saved with the current chapter,
                    // offset and percent.
                    StringBuffer chapterName = new StringBuffer();
                    if (pages.get(pageIndex).getContent() != null && pages.get(pageIndex).getContent().size() > 3) {
                        List<String> paragraph = pages.get(pageIndex).getContent()
                                .subList(0, 3);
                        for (String string : paragraph) {
                            string = string.toString().trim().replace("　", "");
                            chapterName.append(string);
                        }
                    } else {
                        List<String> paragraph = pages.get(pageIndex).getContent()
                                .subList(0, pages.get(pageIndex).getContent().size());
                        for (String string : paragraph) {
                            string = string.toString().trim().replace("　", "");
                            chapterName.append(string);
                        }
                    }
                    BookmarkManager manager = new BookmarkManager(bookInfo.BookId,
                            bookInfo.BookName, bookInfo.Webface, bookInfo.Author,
                            pages.get(pageIndex).currnetMenuId,
                            pageView.bookMenu.MenuName,
                            pages.get(pageIndex).begin,
                            pages.get(pageIndex).begin, pageView.percent,
                            chapterName.toString(), uiHandler);
                    manager.execute(12001);

                    break;
                case 10028:
                    if (pageView != null) {
                        Toast.makeText(BookReadVerticalActivity.this, "上下翻页暂不支持语音朗读", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 10026: // 横竖屏切换
                    // Toggles the stored orientation and restarts this activity at the current
                    // chapter with continueread 1, so the saved history restores the position. A
                    // value other than 0 or 1 is written back unchanged.
                    int orientation = SharedPrefsHelper.getInt2(BookReadVerticalActivity.this, "read", "orientation", 0);
                    if (orientation == 0) {
                        orientation = 1;
                    } else if (orientation == 1) {
                        orientation = 0;
                    }
                    SharedPrefsHelper.putInt2(BookReadVerticalActivity.this, "read", "orientation", orientation);
                    Intent resultIntent = new Intent(BookReadVerticalActivity.this,
                            BookReadVerticalActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bookInfo", bookInfo);
                    bundle.putInt("menuid", pages.get(pageIndex).currnetMenuId);
                    resultIntent.putExtra("continueread", 1);
                    resultIntent.putExtra("from", fromPage);
                    resultIntent.putExtras(bundle);
                    startActivity(resultIntent);
                    finish();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            LoadResult status = (LoadResult) msg.obj;
            Intent resultIntent = null;
            if (msg.what != 9 && loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
            switch (status) {
                case NO_LOGIN:
                    // With nothing loaded yet the activity finishes, but the re-pagination request
                    // below is still sent.
                    if (pages != null && pages.size() == 0) {
                        finish();
                    }
                    reloadCurrentMenu();
                    return;
                case NO_ORDER:
                    showOrderTip();
                    return;
                case NO_MONEY:
                    showNoMoneyTip();
                    return;
                case Error:
                    menuController.showErrorMsg(errMsgView, getString(R.string.error_03_str), true);
                    break;
                case SUCESS://分页成功
                    switch (msg.what) {
                        // The menu is placed between the stored status-bar height (default 30) and
                        // the menu bottom margin. The bookmark query with code 12000 marks the
                        // icon if this page is already bookmarked, and its failures are only
                        // logged.
                        case 1: // 显示阅读菜单
                            menuController.hideStatusBar();
                            RelativeLayout.LayoutParams settingParam = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            settingParam.setMargins(0, DisplayHelper.getInstance(BookReadVerticalActivity.this)
                                            .getInt("statusBarHeight", 30), 0,
                                    DisplayHelper.getInstance(BookReadVerticalActivity.this).menuBottomMargin);
                            menuController.readMenuView.setLayoutParams(settingParam);
                            menuController.readMenuView.setVisibility(View.VISIBLE);
                            menuController.labelIcon.setEnabled(true);
                            menuController.menuId = pageView.nextMenuId;
                            try {
                                new BookmarkManager(bookInfo.BookId,
                                        bookInfo.BookName,
                                        bookInfo.Webface, bookInfo.Author,
                                        pages.get(pageIndex).currnetMenuId,
                                        pageView.bookMenu.MenuName,
                                        pages.get(pageIndex).begin,
                                        pages.get(pageIndex).begin, pageView.percent,
                                        "", uiHandler).execute(12000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2: // 首次加载
                            // Places the start offset by continueReadMode: the chapter start for
                            // 0, the saved history offset for 1 (kept as is if none exists), or
                            // bufBegin for 2. It then opens menuId, fills pages and selects
                            // position 1, the first page after the header.
                            pages.clear();
                            if (continueReadMode == 0) {
                                pageView.m_mbBufBegin = 0;
                                pageView.m_mbBufEnd = 0;
                            } else if (continueReadMode == 1) {
                                new BookHistory();
                                ReadRecord mReadRecord = BookHistory
                                        .getHistoryById(bookInfo.BookId);
                                if (mReadRecord != null) {
                                    pageView.m_mbBufBegin = mReadRecord.buf_begin;
                                    pageView.m_mbBufEnd = mReadRecord.buf_begin;
                                }
                            } else if (continueReadMode == 2) {
                                pageView.m_mbBufBegin = bufBegin;
                                pageView.m_mbBufEnd = bufBegin;
                            }
                            try {
                                pageView.perMenuId = menuId;
                                pageView.nextMenuId = menuId;
                                pageView.openbook(menuId);
                                try {
                                    List<PageContent> temp = pageView.nextPage();
                                    if (temp != null && temp.size() > 0) {
                                        pages.addAll(temp);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The adapter is created only once; later first loads reuse it
                                // with the new factory, since pages is the same list object.
                                if (adapter == null) {
                                    adapter = new VerticalTextAdapter(BookReadVerticalActivity.this, pages, pageView.getMineVisibleHeight());
                                    adapter.setReadConfig(pageView);
                                    listView.setAdapter(adapter);
                                    listView.setSelection(1);
                                } else {
                                    adapter.setReadConfig(pageView);
                                    adapter.notifyDataSetChanged();
                                    listView.setSelection(1);
                                }
                                currentTime = DateTextUtils.formatHourMinute(System.currentTimeMillis());
                                titleView.doTouchEvent(pageView, bookInfo.BookName,
                                        pageView.currnetMenuId);
                                bottomView.doTouchEvent(pageView, pages.get(0)
                                                .getPercent(), currentTime,
                                        pages.get(0).MenuName);
                                pageIndex = 0;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            hideErrMsg();
                            showReadPrompt();
                            if (autoTurn) {
                                startAutoScroll();

                            }
                            break;
                        case 3: // 加载上一页
                            // xPos is the count before prepending, so the difference is the number
                            // of pages added. With 10 pages and 4 prepended, an armed volume-up
                            // sets pageIndex 4 and selects position 4, which shows pages[3]. A
                            // scroll-triggered load selects position 5, keeping pages[4], the old
                            // first page, at the top.
                            int xPos = adapter.getCount();
                            try {
                                List<PageContent> temp = pageView.prePage();
                                if (temp != null && temp.size() > 0) {
                                    pages.addAll(0, temp);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            adapter.setHighlightEnabled(false);
                            adapter.notifyDataSetChanged();

                            if (pendingPrevLoad) {
                                pageIndex = adapter.getCount() - xPos;
                                listView.setSelection(adapter.getCount() - xPos);
                            } else {
                                listView.setSelection(adapter.getCount() - xPos + 1);
                            }
                            pendingPrevLoad = false;
                            canLoadPrev = true;
                            break;
                        case 4: // 加载下一页
                            if (pageView != null) {
                                try {
                                    List<PageContent> temp = pageView.nextPage();
                                    if (temp != null && temp.size() > 0) {
                                        pages.addAll(temp);
                                    }
                                    adapter.setHighlightEnabled(false);
                                    adapter.notifyDataSetChanged();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            canLoadNext = true;
                            break;
                        // Opens ReadLastActivity with the book and then finishes this screen.
                        case 5: // 已读到最后
                            menuController.hideStatusBar();
                            resultIntent = new Intent(BookReadVerticalActivity.this,
                                    ReadLastActivity.class);
                            resultIntent.putExtra("bookInfo", bookInfo);
                            resultIntent.putExtra("bookid", bookInfo.BookId);
                            BookReadVerticalActivity.this.startActivityForResult(resultIntent,
                                    REQUEST_CODE_LAST_READ);
                            finish();
                            BookReadVerticalActivity.this.overridePendingTransition(
                                    R.anim.push_left_in, R.anim.alpha_out);
                            break;
                        case 6: // 设置变化后重新分页
                            // Re-cuts the pages after a settings change. It starts from the saved
                            // history's chapter and offset when one exists, otherwise from menuId
                            // at the factory's current offset. The list height and the adapter's
                            // item height are updated because the font or layout may have changed
                            // the page size.
                            try {
                                new BookHistory();
                                ReadRecord curHis = BookHistory
                                        .getHistoryById(bookInfo.BookId);
                                int tmpId = menuId;
                                if (curHis != null) {
                                    pageView.m_mbBufBegin = curHis.buf_begin;
                                    pageView.m_mbBufEnd = curHis.buf_begin;
                                    pageView.perMenuId = curHis.menu_id;
                                    pageView.nextMenuId = curHis.menu_id;
                                    tmpId = curHis.menu_id;
                                }
                                pages.clear();
                                pageView.openbook(tmpId);
                                try {
                                    List<PageContent> temp = pageView.reFreshPage();
                                    if (temp != null && temp.size() > 0) {
                                        pages.addAll(temp);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pageView.getMVisibleHeight());
                                params.addRule(RelativeLayout.BELOW, R.id.tv_read_title);
                                listView.setLayoutParams(params);
                                adapter.setItemHeight(pageView.getMineVisibleHeight());
                                adapter.setHighlightEnabled(false);
                                adapter.notifyDataSetInvalidated();
                                listView.setSelection(1);
                                pageIndex = 0;
                                bgView.doTouchEvent(pageView);
                                titleView.doTouchEvent(pageView,
                                        bookInfo.BookName, pages.get(0).currnetMenuId);
                                bottomView.doTouchEvent(pageView, pages.get(0)
                                                .getPercent(), currentTime,
                                        pages.get(0).MenuName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            hideErrMsg();
                            showReadPrompt();
                            break;
                        case 8: // 隐藏底部菜单
                            menuController.hideBottomMenu();
                            break;
                        case 7: // 重新加载章节
                            // The chapter reopened is pageView.nextMenuId, from offset 0. The
                            // menuId passed to fetchMenuAndPost only reached buyChapter.
                            pages.clear();
                            try {
                                pageView.m_mbBufBegin = 0;
                                pageView.m_mbBufEnd = 0;
                                pageView.perMenuId = pageView.nextMenuId;
                                pageView.nextMenuId = pageView.nextMenuId;
                                pageView.openbook(pageView.perMenuId);
                                List<PageContent> temp = pageView.pageDown();
                                if (temp != null && temp.size() > 0) {
                                    pages.addAll(temp);
                                }

                                adapter.setHighlightEnabled(false);
                                adapter.notifyDataSetChanged();
                                listView.setSelection(1);
                                titleView.doTouchEvent(pageView, bookInfo.BookName,
                                        pageView.currnetMenuId);
                                bottomView.doTouchEvent(pageView, pages.get(0)
                                                .getPercent(), currentTime,
                                        pages.get(0).MenuName);
                                canLoadNext = true;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            hideErrMsg();
                            break;
                        case 9: // 等待中的加载提示
                            // Waiting view sent by checkAdPage, themed like loadBookContent. This
                            // is the one code that leaves the loading view visible.
                            loadingView.SetProgressText(getResources().getString(R.string.load_ing_04));
                            if (DisplayHelper.getInstance(BookReadVerticalActivity.this).getBoolean("nightstyle", false)) {
                                loadingView.setBackgroundColor(Color.rgb(12, 13, 17));
                                loadingView.tvprogress.setTextColor(getResources().getColor(R.color._404040));
                            } else {
                                loadingView.setBackgroundColor(ReaderApplication.lightThemeColors[readStyle]);
                                loadingView.tvprogress.setTextColor(getResources().getColor(R.color._bfbfbf));
                            }
                            loadingView.setVisibility(View.VISIBLE);
                            break;

                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            // Any non-success result that got this far ends with the retry error view.
            if (!status.equals(LoadResult.SUCESS)) {
                menuController.showErrorMsg(errMsgView, getString(R.string.error_03_str), true);
                return;
            }
            super.handleMessage(msg);
        }


    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001
                && resultCode == 1002) {
            // Chapter selection: stores the target and its start mode, then sets the banner from
            // the chapter's IsAdv flag. recalcPageHeight posts 10019, which rebuilds the factory
            // and loads the chosen chapter.
            menuId = data.getExtras().getInt("menuid");
            continueReadMode = data.getExtras().getInt("continueread");
            bufBegin = data.getExtras().getInt("buf_begin", 0);
            if (chapterList.get(menuId - 1).IsAdv) {
                loadBannerAd();
            } else {
                clearBannerAd();
            }
            recalcPageHeight();
        } else if (requestCode == 1002
                && resultCode == 1001) {
            // Settings returned: when "rdreadspecialeffects" is "0" or "2", the book reopens in
            // BookReadActivity at the current chapter. The rest of this branch still runs, because
            // finish() does not return.
            String effects = DisplayHelper.getInstance(this).getString("rdreadspecialeffects", "0");
            if (effects.equals("0") || effects.equals("2")) {
                Intent intent = new Intent(BookReadVerticalActivity.this, BookReadActivity.class);
                Bundle extras = new Bundle();
                extras.putSerializable("bookInfo", bookInfo);
                extras.putInt("menuid", pages.get(pageIndex).currnetMenuId);
                intent.putExtra("continueread", 1);
                intent.putExtra("from", fromPage);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            }
            readStyle = Integer.parseInt(DisplayHelper.getInstance(BookReadVerticalActivity.this).getString("readstyle", "0"));
            menuController.refreshSettingState();
            applyReadSettings();
            reloadCurrentMenu();
        } else if (requestCode == REQUEST_CODE_REFRESH && resultCode == REQUEST_CODE_REFRESH) {
            msg_refresh_OnClick(null);
        } else if (requestCode == 20110 && resultCode == 10102) {
            // Jumps to the start of the returned chapter; recalcPageHeight triggers the reload.
            canLoadNext = true;
            menuId = data.getExtras().getInt("menuid");
            continueReadMode = 0;
            bufBegin = 0;
            recalcPageHeight();
        } else if (requestCode == 1003 && resultCode == 1003) {
            // Applies the returned font path and re-paginates.
            String fName = data.getStringExtra("path");
            pageView.setTypeface(fName);
            reloadCurrentMenu();
        }
        // This pair only releases the next-load guard and hides the loading view.
        if (requestCode == 20110 && resultCode == 10103) {
            canLoadNext = true;
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.push_right_out);
    }

    @Override
    protected void onResume() {
        // The orientation is requested before super.onResume so the screen turns before it
        // resumes.
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        } else if (orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        resumeTime = System.currentTimeMillis();
        StatisticsAgent.onResume(this);
        try {
            // The receiver is paired with the unregister in onPause. Failures here are only
            // logged.
            IntentFilter mFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
            registerReceiver(timeTickReceiver, mFilter);
            menuController.hideBottomMenu();
            menuController.showStatusBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
        // Reading time in whole seconds since onResume. For example, a pause 125000 ms after
        // resume gives 125 and sends "35|125" and "37|125".
        int readTime = (int) (System.currentTimeMillis() - resumeTime) / 1000;
        String statData = "35|" + readTime;
        new StatTask(this, statData).execute();
        String statId36 = "37|" + readTime;
        new StatTask(this, statId36).execute();
        // Progress is saved on every pause, so history is current when the activity is left or
        // restarted.
        saveReadingProgress(pageIndex);
        try {
            // Unregistering throws when the receiver is not registered; the exception is caught
            // and logged.
            unregisterReceiver(timeTickReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the detector's result. Since the gesture callbacks return false, the list still
     * receives and scrolls with the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * Builds the auto-scroll speed popup. Being focusable and outside-touchable, a tap outside
     * closes it, and the dismiss listener then resumes auto-scroll unless the exit button set
     * exitAutoClicked. Its buttons are routed to this activity's onClick.
     */
    public void initAutoPopup() {
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.activity_read_pop_auto, null);
        autoPopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        autoPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!exitAutoClicked) {
                    autoTurn = true;
                    startAutoScroll();
                }
            }
        });

        autoPopup.setContentView(contentView);
        autoPopup.setFocusable(true);
        autoPopup.setBackgroundDrawable(getResources().getDrawable(
                R.color.white));
        autoPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        autoPopup.setOutsideTouchable(true);
        speedReduceView = (TextView) contentView.findViewById(R.id.iv_speed_reduce);
        speedAddView = (TextView) contentView.findViewById(R.id.iv_speed_add);
        speedTextView = (TextView) contentView.findViewById(R.id.tv_speed);
        exitAutoView = (TextView) contentView.findViewById(R.id.bt_reading_exit_auto);

        speedReduceView.setOnClickListener(this);
        speedAddView.setOnClickListener(this);
        exitAutoView.setOnClickListener(this);
    }

    /**
     * Builds the add-to-shelf prompt shown on back when the book is not on the shelf. Cancel
     * closes the reader. Confirm broadcasts "collect_action", adds the book, sets RESULT_OK and
     * closes the reader.
     */
    public void initCollectTipPopup() {
        View view = LayoutInflater.from(this).inflate(R.layout.collect_tip_dialog, null);
        collectTipPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        collectTipPopup.setContentView(view);
        collectTipPopup.setFocusable(true);
        collectTipPopup.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        collectTipPopup.setAnimationStyle(R.style.mypopwindow_anim_style);
        collectTipPopup.setOutsideTouchable(true);

        Button cancelButton = (Button) view.findViewById(R.id.button_cancel);
        Button comfirmButton = (Button) view.findViewById(R.id.button_ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collectTipPopup.dismiss();
                finish();
            }
        });

        comfirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent("collect_action");
                sendBroadcast(intent);
                collectTipPopup.dismiss();
                addToShelf();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Stamps the collect time, marks the book not deleted with type 1 and syncs it in a forced
     * BookCollectionTask. An empty or null "ggid" falls back to "tourist". A 1013 reply sets the
     * per-user task flag userId + "_3" once, and only when userId is non-null.
     */
    @SuppressLint("SimpleDateFormat")
    private void addToShelf() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = dateFormat.format(new Date());
        bookInfo.CollectTime = dateString;
        bookInfo.isDelete = false;
        bookInfo.type = 1;
        List<BookDetail> books = new ArrayList<BookDetail>();
        books.add(bookInfo);
        String seesionId = SharedPrefsHelper.getString2(this, "ggid");
        if (seesionId == null || seesionId.equals("")) {
            seesionId = "tourist";
        }
        collectTask = new BookCollectionTask(this, books, seesionId, new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 1013){
                    boolean taskCompleted = SharedPrefsHelper.getBoolean2(BookReadVerticalActivity.this, "task", userId + "_3");
                    if (!taskCompleted) {
                        if (userId != null) {
                            SharedPrefsHelper.putBoolean2(BookReadVerticalActivity.this, "task", userId + "_3", true);
                        }
                    }
                }
                return false;
            }
        }));
        collectTask.setForceSync(true);
        collectTask.execute(1);
    }

    @Override
    public void lonLoadTTNativtView(View view, List<View> clickViews, List<View> creativeViews, TTNativeAd ad) {

    }

    @Override
    public void onLoadTTReward(TTRewardVideoAd ad) {

    }

    /**
     * Type 1 shows the ad area with a banner height of 50; any other type hides it with height 0.
     * Pages are re-cut only when the visibility actually changes and a factory exists.
     */
    @Override
    public void onAdLoad(int type, String msg) {
        AppLog.e("onAdLoad:" + type);
        if (type == 1) {
            if (adLayout.getVisibility() == View.GONE) {
                adLayout.setVisibility(View.VISIBLE);
                DisplayHelper.getInstance(BookReadVerticalActivity.this).setBannerHeight(50);
                if (pageView != null) {
                    recalcPageHeight();
                }
            }
        } else {
            if (adLayout.getVisibility() == View.VISIBLE) {
                adLayout.setVisibility(View.GONE);
                DisplayHelper.getInstance(BookReadVerticalActivity.this).setBannerHeight(0);
                if (pageView != null) {
                    recalcPageHeight();
                }
            }
        }
    }

    @Override
    public void onLoadView(View view) {

    }

    /**
     * The reading height is the screen height minus the banner height; for example, 1920 - 50 =
     * 1870. It is sent as 10019 to uiHandler, which rebuilds the factory at that height.
     */
    private void recalcPageHeight() {
        DisplayHelper mSharedHelper = DisplayHelper.getInstance(this);
        int bottomPadding = mSharedHelper.getBannerHeight();
        int readHeight = screenHeight - bottomPadding;
        Message msg = uiHandler.obtainMessage(10019, readHeight);
        uiHandler.sendMessage(msg);
    }

    /**
     * Volume keys move one page at a time, or in auto mode change the speed between 1 and 15.
     * Volume-down acts only while pageIndex is below the last page. The selection uses pageIndex +
     * 1 for the header. The scroll listener is called with pageIndex as its state, so it is
     * treated as idle only when pageIndex is 0 (SCROLL_STATE_IDLE). For example, volume-up from
     * page 1 to 0 fires the armed previous-part load.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                && DisplayHelper.getInstance(this)
                .getBoolean("voiceflag", true)) {
            // 音量下键滑动
            if (pageIndex < pages.size() - 1) {
                if (autoTurn) {
                    if (autoSpeed != 1) {
                        autoSpeed -= 1;
                    }
                    Log.e("BookRead", "3g------mSpeed:" + autoSpeed);
                } else {
                    // A forward direction lets the listener start the next-part load when near the
                    // end.
                    scrollDirection = 10;
                    pageIndex++;
                    listView.setSelection(pageIndex + 1);
                    scrollListener.onScrollStateChanged(listView, pageIndex);
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                && DisplayHelper.getInstance(this).getBoolean("voiceflag", true)) {
            // 音量上键滑动
            if (autoTurn) {
                if (autoSpeed != 15) {
                    autoSpeed += 1;
                }
                Log.e("BookRead", "3g------mSpeed:" + autoSpeed);
            } else {
                if (pageIndex > 0) {
                    scrollDirection = -10;
                    pageIndex--;
                    listView.setSelection(pageIndex + 1);
                    scrollListener.onScrollStateChanged(listView, pageIndex);
                }
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Shows the one-time guide overlay for the current orientation until dismissReadPrompt stores
     * "1" under that orientation's key. The status bar is hidden while it shows.
     */
    private void showReadPrompt() {
        if (orientation == 0) {
            String show = DisplayHelper.getInstance(BookReadVerticalActivity.this)
                    .getString("bookread_prompt", "");
            if (DateTextUtils.isBlank(show)) {
                promptView = (ImageView) findViewById(R.id.iv_prompt);
                promptView.setImageResource(R.drawable.bg_book_read);
                promptView.setOnClickListener(this);
                if (promptView.getVisibility() == View.GONE) {
                    menuController.hideStatusBar();
                    promptView.setVisibility(View.VISIBLE);
                }
            }
        } else if (orientation == 1) {
            String show = DisplayHelper.getInstance(BookReadVerticalActivity.this)
                    .getString("bookread_prompt_hor", "");
            if (DateTextUtils.isBlank(show)) {
                promptView = (ImageView) findViewById(R.id.iv_prompt);
                promptView.setImageResource(R.drawable.bg_book_read_hor);
                promptView.setOnClickListener(this);
                if (promptView.getVisibility() == View.GONE) {
                    menuController.hideStatusBar();
                    promptView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Returns true when it closed the prompt, so onSingleTapUp treats the tap as used. It also
     * records the dismissal for the current orientation.
     */
    private boolean dismissReadPrompt() {
        if (promptView != null && promptView.getVisibility() == View.VISIBLE) {
            promptView.setVisibility(View.GONE);
            menuController.showStatusBar();
            if (orientation == 0) {
                DisplayHelper.getInstance(BookReadVerticalActivity.this)
                        .putString("bookread_prompt", "1");
            } else {
                DisplayHelper.getInstance(BookReadVerticalActivity.this).putString("bookread_prompt_hor", "1");
            }
            return true;
        }
        return false;
    }
}
