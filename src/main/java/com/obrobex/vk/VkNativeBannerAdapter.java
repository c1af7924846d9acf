/*
 * Loads a com.my.target NativeAd and turns it into a banner view for the mediation layer's
 * BannerMediationAdapter contract. load() checks its arguments, picks the content and root layouts
 * (request extras can override them), creates the SDK ad with automatic image and video loading
 * off, and starts loading. When the SDK reports a load, createAdView inflates the content layout,
 * fills in the title, description, call-to-action text and icon, registers the view with the SDK,
 * nests it in the root layout's LinearLayout, and hands the root to the listener. Only load, no-ad
 * and click callbacks reach the mediation listener; the others are just logged. destroy() detaches
 * the listener and drops the ad.
 */
package com.obrobex.vk;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;

import unnamed.AdConfig;
import unnamed.AdLoadError;
import unnamed.MediationRequest;
import unnamed.MediationAdapter;
import unnamed.BannerMediationAdapter;
import unnamed.CrashReporter;

public class VkNativeBannerAdapter extends BannerMediationAdapter {
    NativeAd nativeAd;
    AdConfig params;
    /**
     * Default layouts; a request that carries extras overwrites both, while a request without
     * extras keeps whatever the previous request set.
     */
    int layoutId = R.layout.ad_native_banner;
    int rootLayoutId = R.layout.ad_native_banner_root;
    @Override
    public void load(final Activity activity, MediationRequest request, final MediationAdapter.MediationListener listener) {

        CrashReporter.getInstance().log(activity,"VKNativeBanner:load");

        // Bad arguments are reported through the listener when there is one; without a listener
        // the call throws, since there is nowhere to report.
        if(activity == null
                || request == null
                || request.getAdConfig() == null
                || listener == null){
            if(listener != null){
                listener.onAdLoadFailed(activity, new AdLoadError("VKNativeBanner:Please check params is right."));
            }else {
                throw new IllegalArgumentException("VKNativeBanner:Please check MediationListener is right.");
            }

            return;
        }

        try {
            this.params = request.getAdConfig();

            if (params.getExtras() != null) {
                // Bundle.getInt falls back to the default when a key is absent, so extras that
                // carry only one of the two ids reset the other to its default.
                layoutId = params.getExtras().getInt("layout_id", R.layout.ad_native_banner);
                rootLayoutId = params.getExtras().getInt("root_layout_id", R.layout.ad_native_banner_root);
            }

            // A non-numeric ad id throws NumberFormatException, which the catch below reports as a
            // load failure.
            nativeAd = new NativeAd(Integer.parseInt(params.getAdId()),activity.getApplicationContext());

            // Images are not fetched automatically; createAdView loads the icon into its view
            // explicitly.
            nativeAd.setAutoLoadImages(false);
            nativeAd.setAutoLoadVideo(false);

            nativeAd.setListener(new NativeAd.NativeAdListener() {
                @Override
                public void onLoad(com.my.target.core.facades.b ad) {
                    handleLoad((NativeAd) ad);
                }

                @Override
                public void onNoAd(String reason, com.my.target.core.facades.b ad) {
                    handleError(reason, (NativeAd) ad);
                }

                @Override
                public void onShow(com.my.target.core.facades.b ad) {
                    handleShow((NativeAd) ad);
                }

                @Override
                public void onClick(com.my.target.core.facades.b ad) {
                    handleClick((NativeAd) ad);
                }

                @Override
                public void onVideoComplete(com.my.target.core.facades.b ad) {
                    handleVideoComplete((NativeAd) ad);
                }

                @Override
                public void onVideoPause(com.my.target.core.facades.b ad) {
                    handleVideoPause((NativeAd)ad);
                }

                @Override
                public void onVideoPlay(com.my.target.core.facades.b ad) {
                    handleVideoPlay((NativeAd)ad);
                }

                // Builds the view from the adapter's nativeAd field rather than the callback
                // argument; a null view from createAdView is reported as a load failure instead of
                // a load.
                public void handleLoad(NativeAd ad) {
                    View view = createAdView(activity);
                    if (listener != null && view != null) {
                        listener.onAdLoaded(activity,view);
                    } else if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdLoadError("VKNativeBanner:createAdView return null"));
                    }
                    CrashReporter.getInstance().log(activity,"VKNativeBanner:onLoad");
                }

                public void handleError(String error, NativeAd ad) {
                    CrashReporter.getInstance().log(activity,"VKNativeBanner:onError " + error);
                    if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdLoadError("VKNativeBanner:onError " + error));
                    }
                }

                public void handleShow(NativeAd ad) {
                    CrashReporter.getInstance().log(activity,"VKNativeBanner:onShow");
                }

                public void handleClick(NativeAd ad) {
                    CrashReporter.getInstance().log(activity,"VKNativeBanner:onClick");
                    if (listener != null) {
                        listener.onAdClicked(activity);
                    }
                }

                public void handleVideoComplete(NativeAd ad) {
                    CrashReporter.getInstance().log(activity,"VKNativeBanner:onVideoComplete");
                }

                public void handleVideoPause(NativeAd ad) {
                    CrashReporter.getInstance().log(activity,"VKNativeBanner:onVideoPause");
                }

                public void handleVideoPlay(NativeAd ad) {
                    CrashReporter.getInstance().log(activity,"VKNativeBanner:onVideoPlay");
                }
            });

            nativeAd.load();

        }catch (Throwable throwable){
            // The listener is known to be non-null here because the argument check above returned
            // early otherwise.
            listener.onAdLoadFailed(activity, new AdLoadError("VKNativeBanner:load exception, please check log"));
            CrashReporter.getInstance().report(activity,throwable);
        }
    }

    /**
     * Resume and pause need no action for this ad, so both hooks are empty.
     */
    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    /**
     * Returns null when there is no ad or when any step throws, for example a layout that lacks
     * one of the expected view ids, which leads to a NullPointerException on setText. It is
     * synchronized with destroy(), so the ad cannot be cleared halfway through building.
     */
    private synchronized View createAdView(Context context) {
        View adView = null;
        if (nativeAd == null) {
            return adView;
        }
        try {
            View nativeView = LayoutInflater.from(context).inflate(layoutId, null);

            TextView title = nativeView.findViewById(R.id.ad_title_textview);
            TextView description = nativeView.findViewById(R.id.ad_describe_textview);
            TextView button = nativeView.findViewById(R.id.ad_action_textview);
            ImageView iconImageView = nativeView.findViewById(R.id.ad_icon_imageview);

            // getBanner() holds the loaded content, and this method is reached only from the
            // onLoad path.
            NativePromoBanner banner = nativeAd.getBanner();

            title.setText(banner.getTitle());
            description.setText(banner.getDescription());
            button.setText(banner.getCtaText());

            // The icon is optional; when it is missing, the ImageView keeps whatever the layout
            // gives it.
            if(banner.getIcon() != null) {
                NativeAd.loadImageToView(banner.getIcon(), iconImageView);
            }

            // The inner content view is what gets registered, so SDK click and impression handling
            // is bound to it and not to the outer root.
            nativeAd.registerView(nativeView);

            // The root layout is inflated without a parent and must contain a LinearLayout with
            // the id ad_native_banner_root_linearLayout, which receives the content view; the root
            // is what gets returned.
            adView = LayoutInflater.from(context).inflate(rootLayoutId, null);

            LinearLayout linearLayout = adView.findViewById(R.id.ad_native_banner_root_linearLayout);

            linearLayout.addView(nativeView);

        } catch (Throwable throwable){
            // Any failure discards the partly built view, so callers see only a complete view or
            // null.
            adView = null;
            CrashReporter.getInstance().report(context,throwable);
        }
        return adView;
    }

    @Override
    public synchronized void destroy(Activity activity) {
        try{
            if(nativeAd != null){
                // Detaching the listener keeps late SDK callbacks from reaching the mediation
                // listener; the null field makes a later createAdView return null.
                nativeAd.setListener(null);
                nativeAd = null;
            }
        }catch (Throwable throwable) {
            CrashReporter.getInstance().report(activity, throwable);
        }
    }
}
