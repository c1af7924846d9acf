/*
 * Exposes the fully qualified names of the card, banner and interstitial adapter classes as string
 * constants, taken from class literals.
 */
package com.obrobex.vk;

public class AdapterClassNames {
    public static final String cardAdapterClassName = VkNativeCardAdapter.class.getName();
    public static final String bannerAdapterClassName = VkNativeBannerAdapter.class.getName();
    public static final String interstitialAdapterClassName = VkInterstitialAdapter.class.getName();
}
