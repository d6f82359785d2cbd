/*
 * Wraps splash and banner ad loading behind one object that holds weak references to the host
 * activity and the container view it fills. fetchSplashAD and loadBanner pick a per-network loader
 * by an integer type; only the GDT_TYPE and JRTT_TYPE splash branches and the GDT_TYPE and HT_TYPE
 * banner branches reach loaders with code in their bodies, while the remaining branches call empty
 * methods. Results reach the caller through the shared adCallback field as an integer status plus
 * a string. Requests, impressions, clicks and failures go to AdStatsReporter. onDismiss,
 * doCloseBanner and onDestroy hide or tear down the banner.
 */
package com.evrotia.bookv4.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.evrotia.bookv4.common.ReaderApplication;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.lang.ref.WeakReference;

import unnamed.AdStatsReporter;

public class GDTAdUtil implements View.OnClickListener {
    private static String TAG = GDTAdUtil.class.getName();
    private SplashAD splashAD;
    /**
     * Current banner view. When it is non-null, loadBannerGDT skips creation and only reloads it;
     * doCloseBanner sets it back to null so the next load builds a new one.
     */
    public UnifiedBannerView bv;
    /**
     * Held weakly so this helper does not keep the activity or container from being collected;
     * get() returns null once they are gone.
     */
    private WeakReference<Activity> weakReference;
    private WeakReference<ViewGroup> groupWeakReference;
    /**
     * Query-style string built by setFeedBackParam and handed back as the payload of the splash
     * "finished" and "loaded" callbacks; it is null until setFeedBackParam runs.
     */
    private String feedBackParam;
    /**
     * Single listener shared by every load path; fetchSplashAD overwrites it, so a splash fetch
     * replaces whatever setAdCallback installed.
     */
    private AdCallback adCallback;
    /**
     * Slot ids passed to the SDKs; fetchSplashAD pairs SPLASH_ID with GDT_TYPE and SPLASH_TT_ID
     * with JRTT_TYPE, and banner ids come from the caller.
     */
    public static String BANNER_BOOKDETAIL_ID = "8040357757897710";//Banner广告-书籍详情页
    public static String BANNER_SEARCH_ID = "7020552737690763";//Banner广告-搜索页
    public static String BANNER_CLASS_ID = "7080756797994761";//Banner广告-小说分类页
    public static String SPLASH_ID = "8070564812705132";
    public static String BANNER_BD_BOOKSHELF_ID = "5832560";//书架
    public static String BANNER_BD_READ_ID = "5832242";//阅读页

    public static String APP_ID = "YOUR_GDT_APP_ID";
    public static String READ_CONTENT_ID = "4020667853628070";//原生广告-阅读内容页
    public static String EXIT_ID = "8080961895776516";//原生广告-退出app
    public static String SPLASH_TT_ID = "820338998";
    /**
     * Network type codes compared with == in fetchSplashAD and loadBanner; a value with no
     * matching branch, such as CSJ_TYPE, loads nothing and fires no callback.
     */
    public static int GDT_TYPE = 0;
    public static int JRTT_TYPE = 1;
    public static int BD_TYPE = 2;
    public static int HX_TYPE = 3;
    public static int HT_TYPE = 4;
    public static int WM_TYPE = 5;
    public static int MT_TYPE = 6;
    public static int CSJ_TYPE = 7;


    public boolean ad() {
        return true;
    }


    /**
     * The activity is fixed for the life of this object, while the container can later be swapped
     * through setViewGroup.
     */
    public GDTAdUtil(Activity activity, ViewGroup group) {
        this.weakReference = new WeakReference<>(activity);
        this.groupWeakReference = new WeakReference<>(group);
    }

    public void setViewGroup(ViewGroup group) {
        this.groupWeakReference = new WeakReference<>(group);
    }

    //设置反馈回调参数
    public void setFeedBackParam(String info_id, String slot_id) {
        StringBuffer param = new StringBuffer();
        // For example info_id "12" and slot_id "3" give "info_id=12&slot_id=3"; the values are
        // appended as they are, without encoding.
        param.append("info_id").append("=").append(info_id).append("&").append("slot_id=").append(slot_id);
        this.feedBackParam = param.toString();
    }

    public static void init(Context context) {

        // Initialisation is delegated to TTAdManagerHolder, whose getInstance() loadSpalashTT
        // later uses to create its ad loader.
        TTAdManagerHolder.doInit(context);
    }

    /**
     * 开屏
     *
     * @param skipView
     */
    public void fetchSplashAD(View skipView, AdCallback adCallback, int type) {
        // Stored before dispatch so the listeners created by the loaders report to this callback.
        this.adCallback = adCallback;
        if (type == GDT_TYPE) {
            loadSplashGDT(skipView);
            // Only the GDT and JRTT branches report a request; the other types send no stats.
            AdStatsReporter.report(ReaderApplication.getInstance(), "gdp", "ad_requst", 2,
                    SPLASH_ID);
        } else if (type == JRTT_TYPE) {
            loadSpalashTT();
            AdStatsReporter.report(ReaderApplication.getInstance(), "jrtt", "ad_requst", 2,
                    SPLASH_TT_ID);
        } else if (type == BD_TYPE) {
            loadSplashBD();
        } else if (type == HX_TYPE) {
            loadSplashHX(skipView);
        } else if (type == WM_TYPE) {
            loadSplashWM();
        } else if (type == MT_TYPE) {
            loadSplashMT();
        }
    }

    private void loadSplashMT() {
    }

    private void loadSplashWM() {
    }

    private void loadSplashHX(View skipView) {
    }

    private void loadSplashBD() {
    }

    /**
     * 开屏广告
     */
    private void loadSplashGDT(View skipView) {
        // Status codes sent to adCallback on this path: 1 with feedBackParam when the splash is
        // dismissed, 3 with the SDK error message when no ad is available.
        Activity activity = weakReference.get();
        if (weakReference != null) {
            splashAD = new SplashAD(activity, groupWeakReference.get(), skipView, APP_ID, SPLASH_ID, new SplashADListener() {
                @Override
                public void onADDismissed() {
                    // Dismissal sends status 1 with feedBackParam, the same code the JRTT path
                    // sends when its splash is skipped or runs out.
                    Log.e("GDT", "onADDismissed");
                    if (adCallback != null) {
                        adCallback.onAdLoad(1, feedBackParam);
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    // Failure is reported with result "-1", the same code the JRTT error path
                    // uses; a JRTT time-out uses "-2".
                    AdStatsReporter.report(activity, "gdp", "ad_requst_re", 2, SPLASH_ID,
                            "-1");
                    Log.e("GDT", "onNoAD");
                    Log.e("StartActivity", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s",
                            adError.getErrorCode(),
                            adError.getErrorMsg()));
                    if (adCallback != null) {
                        adCallback.onAdLoad(3, adError.getErrorMsg());
                    }
                }

                @Override
                public void onADPresent() {
                    Log.e("GDT", "onADPresent");
                    // Presentation is reported as event "f000" and clicks as "a000", the same
                    // event names the JRTT splash and the banner use.
                    AdStatsReporter.report(activity, "gdp", "f000", 2, SPLASH_ID);

                }

                @Override
                public void onADClicked() {
                    AdStatsReporter.report(activity, "gdp", "a000", 2, SPLASH_ID);

                }

                @Override
                public void onADTick(long l) {

                }

                @Override
                public void onADExposure() {
                    Log.e("GDT", "onADExposure");
                }
            }, 0);
        }

    }

    private void loadSpalashTT() {
        Activity activity = weakReference.get();
        // When the activity has already been collected nothing is requested and the callback never
        // fires.
        if (activity != null) {
            //请求广告参数
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(SPLASH_TT_ID)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
            //创建TTAdNative对象,用于调用广告请求接口
            TTAdNative mTTAdNative = TTAdManagerHolder.getInstance().createAdNative(activity);
            //请求广告，超时时间为2000ms
            mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
                @MainThread
                @Override
                public void onError(int i, String m) {
                    // Errors and time-outs are kept apart both in the report ("-1" against "-2")
                    // and in the callback (3 with the message against 2 with null).
                    AdStatsReporter.report(activity, "jrtt", "ad_requst_re", 1, SPLASH_TT_ID,
                            "-1");
                    Log.e("GDT", "code:" + i + ",m:" + m);
                    if (adCallback != null) {
                        adCallback.onAdLoad(3, m);
                    }

                }

                @MainThread
                @Override
                public void onTimeout() {
                    AdStatsReporter.report(activity, "jrtt", "ad_requst_re", 1, SPLASH_TT_ID,
                            "-2");
                    Log.e("GDT", "onTimeout:");
                    if (adCallback != null) {
                        adCallback.onAdLoad(2, null);
                    }
                }

                @MainThread
                @Override
                public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                    Log.e("GDT", "onSplashAdLoad:");
                    // A null ad is dropped without any callback, so the caller hears nothing in
                    // that case.
                    if (ttSplashAd == null) {
                        return;
                    }
                    Log.e("GDT", "onSplashAdLoad111:");
                    if (adCallback != null) {
                        // Status -1 means loaded and about to show; it is sent before the view is
                        // attached, and is sent even when the container has already been
                        // collected.
                        adCallback.onAdLoad(-1, feedBackParam);
                    }
                    ViewGroup container = groupWeakReference.get();
                    if (container != null) {

                        View view = ttSplashAd.getSplashView();
                        // Existing children are cleared so the splash view is the container's only
                        // child.
                        container.removeAllViews();
                        //将SplashView 添加到ViewGroup中
                        container.addView(view);
                        //设置SplashView的交互监听器
                        ttSplashAd.setSplashInteractionListener(
                                new TTSplashAd.AdInteractionListener() {
                                    @Override
                                    public void onAdClicked(View view, int type) {
                                        AdStatsReporter.report(activity, "jrtt", "a000", 2,
                                                SPLASH_TT_ID);
                                    }

                                    @Override
                                    public void onAdShow(View view, int type) {
                                        AdStatsReporter.report(activity, "jrtt", "f000", 2,
                                                SPLASH_TT_ID);

                                    }

                                    @Override
                                    public void onAdSkip() {
                                        // Skip and natural end both finish with status 1 and
                                        // feedBackParam, the same as the GDT dismissal.
                                        if (adCallback != null) {
                                            adCallback.onAdLoad(1, feedBackParam);
                                        }
                                    }

                                    @Override
                                    public void onAdTimeOver() {
                                        if (adCallback != null) {
                                            adCallback.onAdLoad(1, feedBackParam);
                                        }

                                    }
                                });
                    }
                }
            }, 2000);
        }
    }

    /**
     * 加载广告
     */
    public void loadBanner(boolean doCount, int type, String id) {

        // With doCount false nothing is loaded and no callback fires.
        if (!doCount) {
            return;
        }

        if (type == GDT_TYPE) {
            loadBannerGDT(id);
        } else if (type == JRTT_TYPE) {
            loadBannerTT(id);
        } else if (type == BD_TYPE) {
            loadBannerBD(id);
        } else if (type == HT_TYPE) {
            // HT_TYPE goes to the same loader as GDT_TYPE, with the same id.
            loadBannerGDT(id);
        } else if (type == WM_TYPE) {
            loadBannerWM(id);
        } else if (type == MT_TYPE) {
            loadBannerMT();
        }
    }

    private void loadBannerMT() {
    }

    private void loadBannerWM(String id) {
    }

    private void loadBannerTT(String id) {
    }

    private void loadBannerBD(String id) {
    }

    private void loadBannerHT(String id) {
    }

    /**
     * Replaces the shared listener; a later fetchSplashAD replaces it again.
     */
    public void setAdCallback(AdCallback adCallback) {
        this.adCallback = adCallback;
    }

    public void doRefreshBanner() {
    }

    /**
     * Builds the banner once and adds it to the container. Later calls while bv is set skip
     * creation and reload and show the existing view, and the id argument is then not used.
     */
    private void loadBannerGDT(String id) {
        if (bv == null) {
            Activity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            if (bv != null) {
                groupWeakReference.get().removeView(bv);
                bv.destroy();
            }
            // Only a load that creates a banner view is reported as a request; reloads of an
            // existing bv send no request report.
            AdStatsReporter.report(activity, "gdp", "ad_requst", 1, id);
            bv = new UnifiedBannerView(activity,
                    GDTAdUtil.APP_ID,
                    id,
                    new UnifiedBannerADListener() {

                        // Banner status codes: -1 for no ad, 1 for received, 0 for closed, and the
                        // payload is always null.
                        @Override
                        public void onNoAD(AdError adError) {
                            Log.e("GDT", "msg:" + adError.getErrorMsg() + ",code:" + adError.getErrorCode());
                            AdStatsReporter.report(activity, "gdp", "ad_requst_re", 1, id,
                                    "-1");
                            if (adCallback != null) {
                                adCallback.onAdLoad(-1, null);
                            }
                        }

                        @Override
                        public void onADReceive() {
                            Log.e("GDT", "ONBannerReceive");
                            AdStatsReporter.report(activity, "gdp", "f000", 1, id);
                            if (adCallback != null) {
                                adCallback.onAdLoad(1, null);
                            }
                        }

                        @Override
                        public void onADExposure() {
                        }

                        @Override
                        public void onADClosed() {
                            Log.e("GDT", "onADClosed");
                            if (adCallback != null) {
                                adCallback.onAdLoad(0, null);
                            }
                        }

                        @Override
                        public void onADClicked() {
                            AdStatsReporter.report(activity, "gdp", "a000", 1, id);
                        }

                        @Override
                        public void onADLeftApplication() {
                        }

                        @Override
                        public void onADOpenOverlay() {
                            Log.e("GDT", "onADOpenOverlay");
                        }

                        @Override
                        public void onADCloseOverlay() {
                            Log.e("GDT", "onADCloseOverlay");
                        }
                    });
            // Auto-refresh is set only when the view is created, so an existing bv keeps the value
            // it was built with.
            bv.setRefresh(30);
            // The parent is read from the current groupWeakReference, so a setViewGroup call
            // before the first load decides where the banner is attached.
            groupWeakReference.get().addView(bv);
        }
        // Runs for both new and existing banners; setting VISIBLE undoes the INVISIBLE set by
        // onDismiss.
        bv.loadAD();
        bv.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏banner
     */
    public void onDismiss() {

        if (bv != null) {
            // INVISIBLE keeps the banner's space in the layout and keeps bv, so the next
            // loadBanner reuses it.
            bv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 对应需要显示广告的activity和fragment的onDestroy方法
     */
    public void onDestroy() {
        // Unlike doCloseBanner this leaves bv set, so a following loadBanner reuses this same
        // object instead of creating one.
        if (bv != null) {
            bv.destroy();
        }

    }

    /**
     * 摧毁Banner
     */
    public void doCloseBanner() {
        if (bv != null) {
            // Clearing bv makes the next loadBanner build, report and add a fresh view.
            bv.destroy();
            bv = null;
        }
    }


    @Override
    public void onClick(View view) {
    }
}
