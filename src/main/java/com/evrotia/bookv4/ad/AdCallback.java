package com.evrotia.bookv4.ad;

import android.view.View;

import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import java.util.List;

public interface AdCallback {
  void onLoadView(View view);
  void onLoadTTReward(TTRewardVideoAd ttNativeAd);
  void lonLoadTTNativtView(View nativeView, List<View> viewList1, List<View> viewList2, TTNativeAd ttNativeAd);

  void onAdLoad(int code, String errorInfo);

}
