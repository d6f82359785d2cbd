package com.evrotia.bookv4.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * 穿山甲广告SDK的初始化与TTAdManager
 */
public class TTAdManagerHolder {

    public static void doInit(Context context) {
        TTAdSdk.init(context);
    }

    public static TTAdManager getInstance() {
        return TTAdSdk.getAdManager();
    }
}
