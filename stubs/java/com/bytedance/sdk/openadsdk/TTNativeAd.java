// Stand-in for Pangle's TTNativeAd; the stand-in loader never hands one out.
package com.bytedance.sdk.openadsdk;

public interface TTNativeAd {
}
