// Stand-in for the AdMob SDK: native app-install ad.
package com.google.android.gms.ads.formats;

import android.graphics.Color;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public class NativeAppInstallAd extends NativeAd {

    public NativeAppInstallAd(String adUnitId, AdRequest request, AdListener adListener) {
        super(adUnitId, request, adListener);
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public Image getIcon() {
        // A fixed 64 by 64 grey square, not the ad's icon.
        return placeholder(64, 64, Color.GRAY);
    }
}
