package com.obrobex.fan;

/**
 * Facebook Audience Network adapter names. No banner, native or interstitial adapter is in this
 * build: the waterfall skips these names.
 */
public class FanAdInitializer {
    public static final String bannerClassName = "com.obrobex.fan.FanBanner";
    public static final String nativeBannerClassName = "com.obrobex.fan.FanNativeBanner";
    public static final String nativeCardClassName = "com.obrobex.fan.FanNativeCard";
    public static final String interstitialClassName = "com.obrobex.fan.FanInterstitial";
}
