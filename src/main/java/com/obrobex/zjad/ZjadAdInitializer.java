package com.obrobex.zjad;

/**
 * Self ad adapter names. No self ad adapter is in this build: the waterfall skips these names.
 */
public class ZjadAdInitializer {
    public static final String cardClassName = "com.obrobex.zjad.ZjadNativeCard";
    public static final String bannerClassName = "com.obrobex.zjad.ZjadNativeBanner";
}
