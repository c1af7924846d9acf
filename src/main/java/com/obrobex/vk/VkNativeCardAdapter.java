/*
 * Loads a com.my.target NativeAd and turns it into a single card view for the mediation layer's
 * NativeMediationAdapter contract. load() checks its arguments, picks the card layout (request
 * extras can override it), creates the SDK ad with automatic image loading on and video off, and
 * starts loading. When the SDK reports a load, createCardView inflates the layout, fills in the
 * title, description, call-to-action text, icon and cover image, registers the view with the SDK,
 * and hands it to the listener. Only load, no-ad and click callbacks reach the mediation listener;
 * the rest are logged. destroy() detaches the listener and drops the ad.
 */
package com.obrobex.vk;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;

import unnamed.AdConfig;
import unnamed.AdLoadError;
import unnamed.MediationRequest;
import unnamed.MediationAdapter;
import unnamed.NativeMediationAdapter;
import unnamed.CrashReporter;

public class VkNativeCardAdapter extends NativeMediationAdapter {

    NativeAd nativeAd;
    AdConfig params;
    /**
     * Default card layout; a request that carries extras overwrites it, while a request without
     * extras keeps the value set by the previous request.
     */
    int layoutId = R.layout.ad_native_card;

    @Override
    public void load(final Activity activity, MediationRequest request, final MediationAdapter.MediationListener listener) {

        CrashReporter.getInstance().log(activity,"VKNativeCard:load");


        // Bad arguments are reported through the listener when there is one; without a listener
        // the call throws, since there is nowhere to report.
        if(activity == null
                || request == null
                || request.getAdConfig() == null
                || listener == null){
            if(listener != null){
                listener.onAdLoadFailed(activity, new AdLoadError("VKNativeCard:Please check params is right."));
            }else {
                throw new IllegalArgumentException("VKNativeCard:Please check MediationListener is right.");
            }

            return;
        }

        try {
            this.params = request.getAdConfig();
            if (params.getExtras() != null) {
                // Bundle.getInt falls back to the default card layout when "layout_id" is absent.
                layoutId = params.getExtras().getInt("layout_id", R.layout.ad_native_card);
            }
            // A non-numeric ad id throws NumberFormatException, which the catch below reports as a
            // load failure.
            nativeAd = new NativeAd(Integer.parseInt(params.getAdId()),activity.getApplicationContext());

            // Unlike the banner adapter, images load automatically here, since the card shows both
            // an icon and a cover image.
            nativeAd.setAutoLoadImages(true);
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
                // argument; a null view from createCardView is reported as a load failure.
                public void handleLoad(NativeAd ad) {
                    View view = createCardView(activity);
                    if (listener != null && view != null) {
                        listener.onAdLoaded(activity,view);
                    } else if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdLoadError("VKNativeCard:createCardView return null"));
                    }
                    CrashReporter.getInstance().log(activity,"VKNativeCard:onLoad");
                }

                public void handleError(String error, NativeAd ad) {
                    CrashReporter.getInstance().log(activity,"VKNativeCard:onError " + error);
                    if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdLoadError("VKNativeCard:onError " + error));
                    }
                }

                public void handleShow(NativeAd ad) {
                    CrashReporter.getInstance().log(activity,"VKNativeCard:onShow");
                }

                public void handleClick(NativeAd ad) {
                    CrashReporter.getInstance().log(activity,"VKNativeCard:onClick");
                    if (listener != null) {
                        listener.onAdClicked(activity);
                    }
                }

                public void handleVideoComplete(NativeAd ad) {
                    CrashReporter.getInstance().log(activity,"VKNativeCard:onVideoComplete");
                }

                public void handleVideoPause(NativeAd ad) {
                    CrashReporter.getInstance().log(activity,"VKNativeCard:onVideoPause");
                }

                public void handleVideoPlay(NativeAd ad) {
                    CrashReporter.getInstance().log(activity,"VKNativeCard:onVideoPlay");
                }
            });

            nativeAd.load();
        }catch (Throwable throwable){
            // The listener is known to be non-null here because the argument check above returned
            // early otherwise.
            listener.onAdLoadFailed(activity, new AdLoadError("VKNativeCard:load exception, please check log"));
            CrashReporter.getInstance().report(activity,throwable);

        }
    }


    /**
     * Returns null when there is no ad or when any step throws, for example a layout that lacks
     * one of the five expected view ids. It is synchronized with destroy(), so the ad cannot be
     * cleared while the view is being built.
     */
    private synchronized View createCardView(Context context) {
        View nativeView = null;
        if (nativeAd == null) {
            return nativeView;
        }
        try {
            nativeView = LayoutInflater.from(context).inflate(layoutId, null);

            TextView title = nativeView.findViewById(R.id.ad_title_textview);
            TextView description = nativeView.findViewById(R.id.ad_describe_textview);
            TextView button = nativeView.findViewById(R.id.ad_action_textview);
            ImageView iconImageView = nativeView.findViewById(R.id.ad_icon_imageview);
            // The layout must also supply ad_cover_imageview for the main image, which the banner
            // layout does not need.
            ImageView mediaImageView = nativeView.findViewById(R.id.ad_cover_imageview);

            NativePromoBanner banner = nativeAd.getBanner();

            title.setText(banner.getTitle());
            description.setText(banner.getDescription());
            button.setText(banner.getCtaText());

            // Icon and cover image are each optional; a missing one leaves its ImageView as the
            // layout defines it.
            if(banner.getIcon() != null) {
                NativeAd.loadImageToView(banner.getIcon(), iconImageView);
            }

            if(banner.getImage() != null) {
                NativeAd.loadImageToView(banner.getImage(), mediaImageView);
            }

            // The whole card is registered, so SDK click and impression handling covers the entire
            // returned view; there is no outer wrapper.
            nativeAd.registerView(nativeView);

        } catch (Throwable throwable){
            // Any failure discards the partly built card, so callers see only a complete view or
            // null.
            nativeView = null;
            CrashReporter.getInstance().report(context,throwable);
        }
        return nativeView;
    }

    @Override
    public synchronized void destroy(Activity activity) {
        try {
            if (nativeAd != null) {
                // Detaching the listener keeps late SDK callbacks from reaching the mediation
                // listener; the null field makes a later createCardView return null.
                nativeAd.setListener(null);
                nativeAd = null;
            }
        }catch (Throwable throwable) {
            CrashReporter.getInstance().report(activity, throwable);
        }
    }
}
