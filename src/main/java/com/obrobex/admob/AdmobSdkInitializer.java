package com.obrobex.admob;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Admob Initializer
 */
public class AdmobSdkInitializer {
    public static final String interstitialClassName = AdmobInterstitial.class.getName();
    public static final String nativeCardClassName = AdmobNativeCard.class.getName();
    // The native card fills the layout given as "layout_id", so it serves the native banner places too
    public static final String nativeBannerClassName = AdmobNativeCard.class.getName();
    // No Admob banner adapter in this build: the waterfall skips this name
    public static final String bannerClassName = "com.obrobex.admob.AdmobBanner";

    private static boolean initialized = false;

    public static void init(Context context) {
        if (!initialized) {
            MobileAds.initialize(context.getApplicationContext());
            initialized = true;
        }
    }
}
