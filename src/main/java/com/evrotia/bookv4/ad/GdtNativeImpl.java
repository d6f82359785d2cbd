/*
 * Loads one native ad per request and keeps the first result so the caller can show it, record
 * clicks and report exposure. loadAd creates the NativeAD only on its first call, which fixes the
 * context and slot id, and every call requests one ad, with results arriving through this class's
 * listener methods. The loaded ad reaches the AdCallback as a string: for the read-page slot an
 * icon;image;title;description record with status 0, and for any other slot just the image URL
 * with status -1. Failures send -1 with null.
 */
package com.evrotia.bookv4.ad;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtNativeImpl implements NativeAD.NativeAdListener {
    public static String read_page_id = "1040035709335267";
    public static String exit_id = "7060129098979400";
    /**
     * First ad of the latest non-empty load; null until one arrives.
     */
    private NativeADDataRef adItem;
    private String id;
    private View adView;
    private AdCallback callback;
    private NativeAD nativeAD;

    public boolean hasAdItem() {
        return adItem != null;
    }

    /**
     * Precondition: hasAdItem() must be true, as adItem is used without a null check.
     */
    public void toExposureAd(View adView) {
        adItem.onExposured(adView);
    }

    public String getAdImgUrl() {
        if(adItem!=null){
            return adItem.getImgUrl();
        }
        // Returns an empty string rather than null when nothing has loaded.
        return "";
    }

    public void onViewClick(View view) {
        if (adItem != null) {
            adItem.onClicked(view);
        }
    }

    public void setAdView(View view) {
        this.adView = view;
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> list) {
        // An empty list keeps the previous adItem and gives no callback.
        if (list.size() > 0) {
            adItem = list.get(0);
            if (callback != null) {
                if(read_page_id.equals(id)){
                    StringBuffer str = new StringBuffer();
                    // For example icon "a", image "b", title "t" and desc "d" give "a;b;t;d".
                    str.append(adItem.getIconUrl()).append(";").append(adItem.getImgUrl()).append(";").append(adItem.getTitle()).append(";").append(adItem.getDesc());
                    callback.onAdLoad(0,str.toString());
                }else{
                    // -1 is also the failure status, so on this slot success is told apart from
                    // failure by the non-null URL.
                    callback.onAdLoad(-1,adItem.getImgUrl());
                }

            }
        } else {
            Log.e("AD_DEMO", "NOADReturn");
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.e("AD_DEMO", "onNoAD:" + adError.getErrorMsg() + "," + adError.getErrorCode());
        if (callback != null) {
            callback.onAdLoad(-1,null);
        }
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        Log.e("AD_DEMO", "onADError");
        if (callback != null) {
            callback.onAdLoad(-1,null);
        }
    }

    public GdtNativeImpl(AdCallback adCallback) {
        // With a null callback the field stays null and every callback is skipped.
        if (adCallback != null) {
            this.callback = adCallback;
        }
    }

    public void loadAd(Context context, String id) {
        // Later calls keep the first context and id, so they reload the original slot.
        if (nativeAD == null) {
            this.id = id;
            nativeAD = new NativeAD(context, "YOUR_GDT_NATIVE_APP_ID", id, this);
        }
        // Requests a single ad, matching the one item onADLoaded keeps.
        nativeAD.loadAD(1);
    }
}
