// Stand-in for the AdMob SDK: native content ad.
package com.google.android.gms.ads.formats;

import android.graphics.Color;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class NativeContentAd extends NativeAd {

    public NativeContentAd(String adUnitId, AdRequest request, AdListener adListener) {
        super(adUnitId, request, adListener);
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public Image getLogo() {
        // A fixed 64 by 64 grey square, not the ad's logo.
        return placeholder(64, 64, Color.GRAY);
    }
}
