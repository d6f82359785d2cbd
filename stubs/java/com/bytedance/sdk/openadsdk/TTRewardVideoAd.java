// Stand-in for Pangle's TTRewardVideoAd; the stand-in loader never hands one out.
package com.bytedance.sdk.openadsdk;

public interface TTRewardVideoAd {
}
