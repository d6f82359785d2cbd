package com.evrotia.bookv4.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.evrotia.bookv4.AppTestRunner;
import com.evrotia.bookv4.Await;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.StandInServer;
import unnamed.SharedPrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad helpers: each slot's configuration comes from the server and is cached, and the ad SDKs, which never
 * fill, hand every caller's callback its "no ad, go on" answer.
 */
@RunWith(AppTestRunner.class)
public class AdHelpersTest {
    private final List<Integer> codes = new ArrayList<>();
    private final AdCallback callback = new AdCallback() {
        @Override
        public void onLoadView(View view) {
        }

        @Override
        public void onLoadTTReward(TTRewardVideoAd ad) {
            codes.add(100);
        }

        @Override
        public void lonLoadTTNativtView(View nativeView, List<View> views1, List<View> views2, TTNativeAd ad) {
        }

        @Override
        public void onAdLoad(int code, String errorInfo) {
            codes.add(code);
        }
    };
    private Context app;
    private Map<String, Object> ads;

    @Before
    @SuppressWarnings("unchecked")
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ads = (Map<String, Object>) StandInServer.start().store().object("settings").get("ads");
    }

    @After
    public void tearDown() {
        ads.clear();
    }

    private void configure(String slot, String type, String address) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("type", type);
        item.put("resourceAddress", address);
        item.put("image", "http://files.example/ad.png");
        item.put("info_id", "11");
        item.put("slot_id", "22");
        item.put("auto_enter", 5);
        Map<String, Object> config = new LinkedHashMap<>();
        config.put("status", "success");
        config.put("newUserBagList", item);
        ads.put(slot, config);
    }

    private ApiReBean load(String slot) throws Exception {
        List<ApiReBean> beans = new ArrayList<>();
        AdUtils.loadApi(ApiReBean.class, slot).subscribe(beans::add);
        Await.until(() -> !beans.isEmpty());
        return beans.get(0);
    }

    private ApiReBean cached(String slot) {
        return new Gson().fromJson(SharedPrefsHelper.getString2(app, slot), ApiReBean.class);
    }

    @Test
    public void splashConfigIsCachedAndTheSplashGoesOnWithoutAd() throws Exception {
        configure(AdUtils.SCRREN_API, "sdk", "gdp");
        ApiReBean bean = load(AdUtils.SCRREN_API);
        assertEquals("gdp", bean.type);
        assertEquals("22", bean.slot_id);
        assertEquals(5, bean.auto_enter);
        assertEquals("gdp", cached(AdUtils.SCRREN_API).type);
        assertEquals("11", cached(AdUtils.SCRREN_API).info_id);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GDTAdUtil adUtil = new GDTAdUtil(activity, new FrameLayout(activity));
        adUtil.setFeedBackParam(bean.info_id, bean.slot_id);
        adUtil.fetchSplashAD(new View(activity), callback, GDTAdUtil.GDT_TYPE);
        adUtil.fetchSplashAD(new View(activity), callback, GDTAdUtil.JRTT_TYPE);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("[3, 3]", codes.toString());
    }

    @Test
    public void slotRulesUrlFailureAndFreeTime() throws Exception {
        configure(AdUtils.BOOKDETAIL_BANNER, "url", "http://api.example/apkinfo/Share/download?book_id=1");
        ApiReBean url = load(AdUtils.BOOKDETAIL_BANNER);
        assertEquals("url", url.type);
        assertEquals("http://files.example/ad.png", url.imgurl);
        assertEquals("http://api.example/apkinfo/Share/download?book_id=1", url.gotourl);

        assertEquals("failure", load(AdUtils.READ_NATIVE).type);
        assertEquals("failure", cached(AdUtils.READ_NATIVE).type);

        // while a reader's free time runs, only the splash keeps its ad
        SharedPrefsHelper.putLong(app, "sign", "freeTime", System.currentTimeMillis() + 60_000);
        configure(AdUtils.SCRREN_API, "sdk", "jrtt");
        assertEquals("failure", load(AdUtils.BOOKDETAIL_BANNER).type);
        assertEquals("jrtt", load(AdUtils.SCRREN_API).type);
    }

    @Test
    public void nativeBannerAndRewardLoadsGoOnWithoutAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new GdtNativeImpl(callback).loadAd(activity, GdtNativeImpl.read_page_id);
        FrameLayout container = new FrameLayout(activity);
        TTDialogImpl banner = new TTDialogImpl(activity, callback, 1, TTDialogImpl.BANNER_TT_READ_PAGE_ID);
        banner.setLayout(container);
        banner.loadBannerAd();
        new TTDialogImpl(activity, callback, 0, TTDialogImpl.read_page_id).loadRewardAd();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("[-1, -1]", codes.toString());
        assertEquals(0, container.getChildCount());
    }
}
