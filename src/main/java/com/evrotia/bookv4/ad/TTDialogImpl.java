/*
 * Loads two kinds of ads from the ad SDK for a host Activity: a rewarded video and a single native
 * ad that is inflated into a view. The Activity is held weakly, so each entry point first resolves
 * it and silently does nothing if it is gone. Results flow out through the AdCallback: the
 * rewarded path hands back the loaded video ad and signals when playback completes. The native
 * path signals the load, fills the inflated layout, and passes the view with its click lists once
 * the main image arrives. Requests, shows and clicks are reported to AdStatsReporter throughout.
 */
package com.evrotia.bookv4.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evrotia.bookv4.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AdStatsReporter;
import unnamed.AppConfig;
import unnamed.AppLog;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

public class TTDialogImpl {

    /**
     * Code id used for every rewarded request and its stats reports, whatever id the constructor
     * received; as a public non-final static it is shared by all instances and can be reassigned
     * from outside.
     */
    public static String REWARD_TT_ID = "YOUR_REWARD_CODE_ID";
    public static String read_page_id = "YOUR_READ_PAGE_CODE_ID";
    /**
     * Held weakly so a pending ad request does not keep the Activity alive; loadRewardAd,
     * loadBannerAd and bindDislikeAction each check get() for null before doing anything.
     */
    private WeakReference<Activity> weakReference;
    private TTAdNative mTTAdNative;
    private String codeId;
    private AdCallback callback;
    /**
     * 0 selects the tt_native_ad layout and stats value 3; any other value selects
     * layout_banner_native and stats value 1, and turns on interaction registration in setAdData.
     */
    private int type;
    private int layoutId;
    /**
     * Optional host for the native ad view, set through setLayout; when it is null the inflated
     * view is still filled but not attached here, and a dislike selection has nothing to clear.
     */
    private ViewGroup mBannerContainer;
    /**
     * Creative button of the most recently bound native ad; the shared download listener writes
     * its progress text here, so it always targets the latest ad's button.
     */
    private Button mCreativeButton;
    /**
     * Rewarded ad from the most recent successful load; each new load replaces it.
     */
    private TTRewardVideoAd mttRewardVideoAd;

    public static String BANNER_TT_READ_PAGE_ID = "YOUR_BANNER_CODE_ID";
    /**
     * Limits the rewarded-video download toast to one per active phase; onIdle resets it to false.
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * The SDK loader is created from the shared holder with the Activity given here; id is used
     * only by native loads, and type picks the layout as shown.
     */
    public TTDialogImpl(Activity context, AdCallback callback, int type, String id) {
        this.weakReference = new WeakReference<>(context);
        this.callback = callback;
        this.mTTAdNative = TTAdManagerHolder.getInstance().createAdNative(context);
        this.codeId = id;
        this.type = type;
        if (type == 0)
            layoutId = R.layout.tt_native_ad;
        else
            layoutId = R.layout.layout_banner_native;
    }

    public void setLayout(ViewGroup bannerContainer) {
        mBannerContainer = bannerContainer;
    }

    /**
     * Requests a rewarded video with fixed slot settings: a 1080x1920 image size, a reward of 5
     * units, and the current user id from AppConfig. On load it stores the ad, attaches
     * interaction and download listeners, and passes the ad to onLoadTTReward; showing it is left
     * to the callback's owner.
     */
    public void loadRewardAd() {
        Activity context = this.weakReference.get();
        if (context != null) {
            // The request is reported before the SDK call, so a failed load produces a second
            // report ending in "-1", while a successful load adds no further report here.
            AdStatsReporter.report(context, "jrtt", "ad_requst", 4, REWARD_TT_ID);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(REWARD_TT_ID)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("分钟") //奖励的名称
                    .setRewardAmount(5)  //奖励的数量
                    .setUserID(AppConfig.getInstance().userId)//用户id
                    .setMediaExtra("media_extra") //附加参数
                    .setOrientation(1)//期望视频的播放方向
                    .build();
            //请求广告
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Load failures are only logged and reported; unlike the native path, the
                    // callback is not told.
                    Log.e("TTDialogImpl", message);
                    AdStatsReporter.report(context, "jrtt", "ad_requst_re", 4, REWARD_TT_ID, "-1");
                }

                //视频广告加载后，视频资源缓存到本地的回调，在此回调后，该Ad的广告素材展示时不需要再重新加载，可以直接调用showRewardVideoAd展示广告。
                @Override
                public void onRewardVideoCached() {
                    Log.e("TTDialogImpl", "rewardVideoAd video cached");
                }

                //视频广告素材加载到，如title,视频url等，渲染视频之前回调此接口
                //媒体可以在这个接口回调的时候终止应用播放的音乐等。
                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    Log.e("TTDialogImpl", "rewardVideoAd loaded");
                    // Stored before the listeners are attached, so the field and the ad handed to
                    // the callback are the same object.
                    TTDialogImpl.this.mttRewardVideoAd = ad;
                    TTDialogImpl.this.mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                        @Override
                        public void onAdShow() {
                            Log.e("TTDialogImpl", "rewardVideoAd show");
                            AdStatsReporter.report(context, "jrtt", "f000", 4, REWARD_TT_ID);

                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.e("TTDialogImpl", "rewardVideoAd bar click");
                            AdStatsReporter.report(context, "jrtt", "a000", 4, REWARD_TT_ID);
                        }

                        @Override
                        public void onAdClose() {
                            Log.e("TTDialogImpl", "rewardVideoAd close");
                        }

                        //视频播放完成回调
                        @Override
                        public void onVideoComplete() {
                            Log.e("TTDialogImpl", "rewardVideoAd complete");
                            // Finishing playback is what triggers onAdLoad(1, "success"); the
                            // reward verification callback below only logs.
                            if (callback != null)
                                callback.onAdLoad(1, "success");
                        }

                        @Override
                        public void onVideoError() {
                            Log.e("TTDialogImpl", "rewardVideoAd error");
                        }

                        //视频广告达到有效观看时长回调
                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            Log.e("TTDialogImpl", "verify:" + rewardVerify + " amount:" + rewardAmount +
                                    " name:" + rewardName);
                        }
                    });
                    // The rewarded ad's download events show toasts instead of setting button
                    // text, and they use the Activity captured when the load started.
                    TTDialogImpl.this.mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            TTDialogImpl.this.mHasShowDownloadActive = false;

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            // Only the first active-progress event after idle shows a toast; later
                            // progress events are ignored until onIdle clears the flag.
                            if (!TTDialogImpl.this.mHasShowDownloadActive) {
                                TTDialogImpl.this.mHasShowDownloadActive = true;
                                Toast.makeText(context.getApplicationContext(), "下载中，点击下载区域暂停", 1).show();
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Toast.makeText(context.getApplicationContext(), "下载暂停，点击下载区域继续", 1).show();
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Toast.makeText(context.getApplicationContext(), "下载失败，点击下载区域重新下载", 1).show();
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Toast.makeText(context.getApplicationContext(), "下载失败，点击下载区域重新下载", 1).show();
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Toast.makeText(context.getApplicationContext(), "安装完成，点击下载区域打开", 1).show();
                        }
                    });
                    //在回调中可以拿到rewardVideoAd,可以在合适的时机弹出激励视频。
                    if (callback != null)
                        callback.onLoadTTReward(TTDialogImpl.this.mttRewardVideoAd);
                }
            });
        }
    }

    /**
     * Requests exactly one native ad (setAdCount(1)) with 600x257 images. On success it inflates
     * the layout chosen by type, swaps it into the container, calls onAdLoad(1, null), then binds
     * text, images and buttons via setAdData; on error it reports the failure and calls
     * onAdLoad(-1, null).
     */
    public void loadBannerAd() {
        Log.e("TTDialogImpl", "TTDialogImpl..load");
        Activity context = this.weakReference.get();
        if (context != null) {
            // Stats use value 3 for type 0 and 1 otherwise; the same split is repeated in the
            // error and interaction reports.
            if (type == 0)
                AdStatsReporter.report(context, "jrtt", "ad_requst", 3, codeId);
            else
                AdStatsReporter.report(context, "jrtt", "ad_requst", 1, codeId);
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    // 是否支持 DeepLink
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 257)
                    .setNativeAdType(1)
                    .setAdCount(1)
                    .build();
            this.mTTAdNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {

                @Override
                public void onError(int code, String message) {
                    Log.e("TTDialogImpl", "code:" + code + ",m:" + message);
                    if (type == 0)
                        AdStatsReporter.report(context, "jrtt", "ad_requst_re", 3, codeId, "-1");
                    else
                        AdStatsReporter.report(context, "jrtt", "ad_requst_re", 1, codeId, "-1");
                    if (callback != null)
                        callback.onAdLoad(-1, null);
                }

                @Override
                public void onNativeAdLoad(List<TTNativeAd> ads) {
                    Log.e("TTDialogImpl", "onNativeAdLoad");
                    // Only the first ad is used, matching the single ad requested; a null first
                    // entry ends the callback without notifying the caller.
                    if (ads.get(0) == null) {
                        return;
                    }
                    // Inflated with a null parent, so the root's layout attributes are not applied
                    // until the view is added to a container.
                    View nativeAdView = LayoutInflater.from(context).inflate(layoutId, null);

                    if (nativeAdView == null) {
                        return;
                    }
                    // Drops the previous ad's button; setAdData assigns the new one, so progress
                    // from the shared download listener is shown on the new view.
                    if (mCreativeButton != null) {
                        mCreativeButton = null;
                    }
                    // Clearing before adding keeps at most one ad view in the container across
                    // repeated loads.
                    if (mBannerContainer != null) {
                        mBannerContainer.removeAllViews();
                        mBannerContainer.addView(nativeAdView);
                    }
                    // The callback fires before setAdData runs, so at this point the title, images
                    // and buttons are still unbound.
                    if (callback != null)
                        callback.onAdLoad(1, null);
                    setAdData(context, nativeAdView, ads.get(0));
                }

            });
        }
    }

    /**
     * Fills the inflated view from the ad: title and description, the dislike button, the creative
     * button according to interaction type, then Glide loads for the main image and icon. The
     * caller receives the view with its click lists only after the main image loads, so an ad
     * without a valid first image never reaches lonLoadTTNativtView.
     */
    private void setAdData(Activity context, final View nativeView, final TTNativeAd nativeAd) {
        AppLog.e("setAdData");
        TextView title = nativeView.findViewById(R.id.tv_native_ad_title);
        title.setText(nativeAd.getTitle());
        TextView desc = nativeView.findViewById(R.id.tv_native_ad_desc);
        desc.setText(nativeAd.getDescription());

        final ImageView dislikeView = nativeView.findViewById(R.id.img_native_dislike);

        ImageView iv_native_image = nativeView.findViewById(R.id.iv_native_image);
        ImageView iv_native_icon = nativeView
                .findViewById(R.id.iv_native_icon);


        // Needs the Activity from the weak reference; if it is gone, the dislike view gets no
        // click handler.
        bindDislikeAction(nativeAd, dislikeView);
        mCreativeButton = nativeView.findViewById(R.id.btn_native_creative);
        int interactionType = nativeAd.getInteractionType();
        // Case 4 also hands the Activity to the SDK for app downloads and attaches the shared
        // listener, which keeps the label updated; cases 5, 3 and 2 set a fixed label; any other
        // value hides the button.
        switch (interactionType) {
            case 4:
                nativeAd.setActivityForDownloadApp(context);
                mCreativeButton.setVisibility(View.VISIBLE);
                nativeAd.setDownloadListener(mDownloadListener);
                break;
            case 5:
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("立即拨打");
                break;
            case 3:
            case 2:
                mCreativeButton.setVisibility(View.VISIBLE);
                mCreativeButton.setText("查看详情");
                break;
            default:
                mCreativeButton.setVisibility(View.GONE);
        }
        // The whole ad view is the general click area and the creative button is the creative
        // click area; the same lists go to the callback and to registerViewForInteraction.
        final List<View> tempClick = new ArrayList<>();
        tempClick.add(nativeView);
        final List<View> tempCreat = new ArrayList<>();
        tempCreat.add(mCreativeButton);
        if (nativeAd.getImageList() != null && !nativeAd.getImageList().isEmpty()) {
            TTImage image = nativeAd.getImageList().get(0);
            if (image != null && image.isValid()) {
                // Glide loads are started only while the Activity is not finishing; if it is, the
                // image stays empty and the callback is never called.
                if (!context.isFinishing()) {
                    Glide.with(context)
                            .load(image.getImageUrl())
                            .into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                                    // Runs asynchronously after setAdData has returned; the
                                    // drawable is set first, then the caller gets the fully bound
                                    // view.
                                    iv_native_image.setImageDrawable(resource);
                                    if (TTDialogImpl.this.callback != null)
                                        TTDialogImpl.this.callback.lonLoadTTNativtView(nativeView, tempClick, tempCreat, nativeAd);
                                }
                            });
                }
            }
        }
        // The icon loads on its own and does not trigger the callback, so the two images may
        // arrive in either order.
        TTImage icon = nativeAd.getIcon();
        if (icon != null && icon.isValid()) {
            if (!context.isFinishing()) {
                Glide.with(context)
                        .load(icon.getImageUrl())
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> transition) {
                                iv_native_icon.setImageDrawable(resource);
                            }
                        });
            }
        }
        // Only ads whose type is non-zero are registered here for clicks, creative clicks, shows
        // and the dislike view; type 0 ads get no registration in this method.
        if (type != 0) {
            nativeAd.registerViewForInteraction((ViewGroup) nativeView, tempClick, tempCreat, dislikeView, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ad) {
                    if (ad != null) {
                        Log.e("TTDialogImpl", "广告" + ad.getTitle() + "被点击");
                        if (type == 0)
                            AdStatsReporter.report(context, "jrtt", "a000", 3, codeId);
                        else
                            AdStatsReporter.report(context, "jrtt", "a000", 1, codeId);
                    }
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ad) {
                    if (ad != null) {
                        Log.e("TTDialogImpl", "广告" + ad.getTitle() + "被创意按钮被点击");
                        if (type == 0)
                            AdStatsReporter.report(context, "jrtt", "a000", 3, codeId);
                        else
                            AdStatsReporter.report(context, "jrtt", "a000", 1, codeId);
                    }
                }

                @Override
                public void onAdShow(TTNativeAd ad) {
                    // A show is reported as "f000" and both kinds of click as "a000", each with
                    // the same type-based value as the request report.
                    if (ad != null) {
                        Log.e("TTDialogImpl", "广告" + ad.getTitle() + "展示");
                        if (type == 0)
                            AdStatsReporter.report(context, "jrtt", "f000", 3, codeId);
                        else
                            AdStatsReporter.report(context, "jrtt", "f000", 1, codeId);
                    }
                }
            });
        }
    }

    /**
     * Attaches the SDK's dislike dialog to the dislike view; choosing a reason clears the whole
     * container, which removes the ad, while cancelling leaves it in place.
     */
    private void bindDislikeAction(TTNativeAd ad, View dislikeView) {
        Activity context = this.weakReference.get();
        if (context != null) {
            final TTAdDislike ttAdDislike = ad.getDislikeDialog(context);
            if (ttAdDislike != null) {
                ttAdDislike.setDislikeInteractionCallback(new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        if (mBannerContainer != null) {
                            mBannerContainer.removeAllViews();
                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            }
            dislikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click listener is set even when the SDK returns no dialog, and in that
                    // case taps do nothing.
                    if (ttAdDislike != null)
                        ttAdDislike.showDislikeDialog();
                }
            });
        }
    }


    /**
     * One listener instance shared by every native ad this object binds; it labels whatever
     * mCreativeButton currently points to, and each callback does nothing while no button is
     * bound.
     */
    private final TTAppDownloadListener mDownloadListener = new TTAppDownloadListener() {
        @Override
        public void onIdle() {
            if (mCreativeButton != null) {
                mCreativeButton.setText("开始下载");
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (mCreativeButton != null) {
                // A non-positive total shows 0 instead of dividing by zero. Otherwise the math is
                // done in long and truncated: 512 of 2048 bytes gives 51200 / 2048 = 25.
                if (totalBytes <= 0L) {
                    mCreativeButton.setText("下载中 percent: " + 0);
                } else {
                    mCreativeButton.setText("下载中 percent: " + currBytes * 100 / totalBytes);
                }
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (mCreativeButton != null) {
                // Same rule as the active state: 1500 of 4000 bytes gives 150000 / 4000 = 37,
                // since the remainder is dropped.
                if (totalBytes <= 0L) {
                    mCreativeButton.setText("下载暂停 percent: " + 0);
                } else {
                    mCreativeButton.setText("下载暂停 percent: " + currBytes * 100 / totalBytes);
                }
            }
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (mCreativeButton != null) {
                mCreativeButton.setText("重新下载");
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (mCreativeButton != null) {
                mCreativeButton.setText("点击打开");
            }
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (mCreativeButton != null) {
                mCreativeButton.setText("点击安装");
            }
        }
    };


    public void destroy() {

    }
}
