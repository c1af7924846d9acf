/*
 * Loads one native ad through the AdMob AdLoader, accepting either an app-install or a content ad,
 * and hands the caller a finished view or a failure through the MediationListener. loadAd reads
 * options from the ad parameters' extras into fields, picks the ad unit id, registers one callback
 * per format plus a general AdListener, then starts the request. Each format callback passes the
 * delivered ad to getAdView, which inflates the configured layout, binds the assets into the SDK's
 * ad view, and returns null for video ads or tall cover images. The delivered ad objects are kept
 * in fields so destroy can release them later.
 */
package com.obrobex.admob;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

import unnamed.AdParams;
import unnamed.AdLoadError;
import unnamed.AdConfig;
import unnamed.MediationAdapter;
import unnamed.NativeMediationAdapter;
import unnamed.AppConfigStore;
import unnamed.CrashReporter;

/**
 * Des: 模版自渲染广告
 */

public class AdmobNativeCard extends NativeMediationAdapter {

    /**
     * Last app-install ad delivered by the loader; destroy releases and clears it.
     */
    NativeAppInstallAd installAd;
    /**
     * Last content ad delivered by the loader; destroy releases and clears it.
     */
    NativeContentAd contentAd;
    AdParams adParams;
    /**
     * Set from the "ad_for_child" extra; when true the request is tagged for child-directed
     * treatment.
     */
    boolean childDirected;
    /**
     * Placement constant passed to NativeAdOptions; defaults to top-right unless the
     * "ad_choices_position" extra overrides it.
     */
    int adChoicesPosition = NativeAdOptions.ADCHOICES_TOP_RIGHT;
    /**
     * Layout inflated by getAdView; it must contain the title, description, action, icon, cover
     * image and cover media view ids that getAdView looks up, or rendering throws and the ad is
     * rejected.
     */
    int layoutId = R.layout.ad_native_card;
    /**
     * Stored copy of the caller's listener; the callbacks inside loadAd use the method parameter
     * instead.
     */
    MediationAdapter.MediationListener listener;
    /**
     * Alternate ad unit id from the "adx_id" extra.
     */
    String adxId;

    @Override
    public void loadAd(final Activity activity, AdConfig adConfig, MediationAdapter.MediationListener listener) {
        CrashReporter.getInstance().log(activity, "AdmobNativeCard:load");
        // Any missing argument ends the call. With a listener, the failure is reported through it;
        // without one there is nowhere to report, so an IllegalArgumentException is thrown
        // instead.
        if (activity == null || adConfig == null || adConfig.getAdParams() == null || listener == null) {
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdLoadError("AdmobNativeCard:Please check params is right."));
            } else {
                throw new IllegalArgumentException("AdmobNativeCard:Please check MediationListener is right.");
            }

            return;
        }

        this.listener = listener;

        try {
            // SDK initialization happens before the loader is built; anything thrown here or below
            // lands in the catch, which reports a load failure.
            AdmobSdkInitializer.init(activity);
            adParams = adConfig.getAdParams();

            // Extras are optional; when the bundle is absent the fields keep their current values,
            // so the declared defaults apply only until some load supplies extras.
            if (adParams.getExtras() != null) {
                childDirected = adParams.getExtras().getBoolean("ad_for_child");
                adChoicesPosition = adParams.getExtras().getInt("ad_choices_position", NativeAdOptions.ADCHOICES_TOP_RIGHT);
                layoutId = adParams.getExtras().getInt("layout_id", R.layout.ad_native_card);
                adxId = adParams.getExtras().getString("adx_id", "");
            }

            String id = adParams.getAdId();

            // Example: with an "adx_id" extra of "x" and shouldUseAdx true, the request goes to
            // "x"; with an empty or missing adx_id, the regular ad id is used whatever the config
            // store says.
            if (!TextUtils.isEmpty(adxId) && AppConfigStore.shouldUseAdx(activity)) {
                id = adxId;
            }

            // The loader is built on the application context, while the callbacks keep the
            // activity for logging, inflation and listener calls.
            AdLoader.Builder builder = new AdLoader.Builder(activity.getApplicationContext(), id);
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                    // The ad is stored before rendering, so destroy can release it even if
                    // getAdView rejects it.
                    installAd = nativeAppInstallAd;
                    CrashReporter.getInstance().log(activity, "AdmobNativeCard:onAppInstallAdLoaded");
                    View adView = getAdView(activity, layoutId, installAd);

                    // A null view means getAdView declined the ad (video, tall image, or an
                    // exception), and this is reported as a load failure.
                    if (adView != null) {
                        if (listener != null) {
                            listener.onAdLoaded(activity, adView);
                        }
                    } else {
                        if (listener != null) {
                            listener.onAdLoadFailed(activity, new AdLoadError("AdmobNativeCard:getAdView return null"));
                        }
                    }
                }
            });

            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    contentAd = nativeContentAd;
                    CrashReporter.getInstance().log(activity, "AdmobNativeCard:onContentAdLoaded");
                    View adView = getAdView(activity, layoutId, contentAd);

                    if (adView != null) {
                        if (listener != null) {
                            listener.onAdLoaded(activity, adView);
                        }
                    } else {
                        if (listener != null) {
                            listener.onAdLoadFailed(activity, new AdLoadError("AdmobNativeCard:getAdView return null"));
                        }
                    }

                }
            });

            // Format-independent events: a load error is forwarded as a failure, and an opened ad
            // is reported to the listener as a click; close, leave-application and load events are
            // only logged.
            AdListener adListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    CrashReporter.getInstance().log(activity, "AdmobNativeCard:onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    CrashReporter.getInstance().log(activity, "AdmobNativeCard:onAdFailedToLoad errorCode:" + errorCode);
                    if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdLoadError("AdmobNativeCard:onAdFailedToLoad errorCode:" + errorCode));
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    CrashReporter.getInstance().log(activity, "AdmobNativeCard:onAdLeftApplication");
                }

                @Override
                public void onAdOpened() {
                    CrashReporter.getInstance().log(activity, "AdmobNativeCard:onAdOpened");
                    if (listener != null) {
                        listener.onAdClicked(activity);
                    }
                }

                @Override
                public void onAdLoaded() {
                    CrashReporter.getInstance().log(activity, "AdmobNativeCard:onAdLoaded");
                }
            };

            builder.withAdListener(adListener);

            // Only the first image is requested, as a loaded drawable rather than a URL, which is
            // what getAdView reads for its aspect check; landscape images are preferred.
            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setRequestMultipleImages(false)
                    .setReturnUrlsForImageAssets(false)
                    .setAdChoicesPlacement(adChoicesPosition)
                    .setImageOrientation(NativeAdOptions.ORIENTATION_LANDSCAPE)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            if (childDirected) {
                adRequestBuilder.tagForChildDirectedTreatment(true);
            }
            // When the stored consent is non-personalized, the AdMob adapter extras carry "npa" =
            // "1", the flag the SDK reads to serve non-personalized ads.
            if (AppConfigStore.getConsentStatus(activity) == ConsentStatus.NON_PERSONALIZED) {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }

            // Built only after every callback and option above is registered, so the loader
            // carries all of them.
            AdLoader adLoader = builder.build();
            adLoader.loadAd(adRequestBuilder.build());

        } catch (Throwable e) {
            // listener cannot be null here, because the guard above returned when it was.
            listener.onAdLoadFailed(activity, new AdLoadError("AdmobNativeCard:load exception, please check log"));
            CrashReporter.getInstance().report(activity, e);
        }
    }

    /**
     * Builds the displayable view for one delivered ad and returns null when the ad is rejected or
     * rendering throws. It is synchronized, as is destroy, so building a view and releasing ads do
     * not overlap on this instance.
     */
    private synchronized View getAdView(Activity activity, int layoutId, NativeAd nativeAd) {
        View adView = null;
        try {
            // Inflated without a parent so it can be placed inside the SDK ad view below.
            View inflateView = LayoutInflater.from(activity).inflate(layoutId, null);

            boolean isVideo = false;

            // Both branches follow the same steps: reject video, wrap the layout in the format's
            // ad view, register the asset views, bind text and icon, check the cover image ratio,
            // then attach the ad.
            if (nativeAd != null && nativeAd instanceof NativeAppInstallAd) {

                // If the video controller cannot be queried, the ad is treated as non-video.
                try {
                    isVideo = ((NativeAppInstallAd) nativeAd).getVideoController().hasVideoContent();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (isVideo) {
                    CrashReporter.getInstance().log(activity, "NativeAppInstallAd is video");
                    // Returning null here rejects video ads; the caller then reports a load
                    // failure.
                    return adView;
                }

                NativeAppInstallAdView installAdView = new NativeAppInstallAdView(activity.getApplicationContext());
                installAdView.addView(inflateView);

                installAdView.setHeadlineView(inflateView.findViewById(R.id.ad_title_textview));
                installAdView.setBodyView(inflateView.findViewById(R.id.ad_describe_textview));
                installAdView.setCallToActionView(inflateView.findViewById(R.id.ad_action_textview));
                installAdView.setIconView(inflateView.findViewById(R.id.ad_icon_imageview));

                // The static cover image is hidden and the media view container is shown, so the
                // SDK's MediaView supplies the cover.
                ImageView adCoverImageView = inflateView.findViewById(R.id.ad_cover_imageview);
                adCoverImageView.setVisibility(View.GONE);


                LinearLayout adCoverMediaViewLayout = inflateView.findViewById(R.id.ad_cover_mediaview);
                adCoverMediaViewLayout.setVisibility(View.VISIBLE);
                // mediaview
                MediaView admobMediaView = new MediaView(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                admobMediaView.setLayoutParams(layoutParams);
                adCoverMediaViewLayout.addView(admobMediaView);


                // Images the MediaView adds as children get adjustViewBounds, so their height
                // follows the image's aspect ratio under the WRAP_CONTENT height.
                admobMediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ((ImageView) child).setAdjustViewBounds(true);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {

                    }
                });

                installAdView.setMediaView(admobMediaView);


                // set data
                ((TextView) installAdView.getHeadlineView()).setText(((NativeAppInstallAd) nativeAd).getHeadline());
                ((TextView) installAdView.getBodyView()).setText(((NativeAppInstallAd) nativeAd).getBody());
                ((TextView) installAdView.getCallToActionView()).setText(((NativeAppInstallAd) nativeAd).getCallToAction());

                // A missing icon hides its view instead of leaving an empty slot.
                NativeAd.Image icon = ((NativeAppInstallAd) nativeAd).getIcon();
                if (icon != null) {
                    ((ImageView) installAdView.getIconView()).setImageDrawable(icon.getDrawable());
                } else {
                    ((ImageView) installAdView.getIconView()).setVisibility(View.GONE);
                }

                // Only the first image is examined; a null or empty list skips the ratio check,
                // and the ad is accepted.
                List<NativeAd.Image> images = ((NativeAppInstallAd) nativeAd).getImages();
                NativeAd.Image image = null;
                if (images != null && !images.isEmpty()) {
                    image = images.get(0);
                }

                // 图片
                if (image != null) {

                    try {
                        Drawable drawable = image.getDrawable();
                        int width = drawable.getIntrinsicWidth();
                        // 图片的高度
                        int height = drawable.getIntrinsicHeight();
                        // Example: a 1200x628 image gives 628/1200 ≈ 0.52 and passes; a 600x600
                        // image gives 1.0 and is rejected with null. A drawable without an
                        // intrinsic size reports -1, which gives a negative ratio that passes.
                        if (((float) height) / width > 0.8f) {
                            CrashReporter.getInstance().log(activity, "AdmobNativeCard:onAdFailedToLoad bitmap height/weight  > 0.8, load next.");
                            return adView;
                        }
                        CrashReporter.getInstance().log(activity, "AdmobNativeCard cover " + width + "/" + height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The ad is attached only after all asset views are registered and filled, so the
                // SDK receives the finished view.
                installAdView.setNativeAd(nativeAd);
                adView = installAdView;
            } else if (nativeAd != null && nativeAd instanceof NativeContentAd) {

                try {
                    isVideo = ((NativeContentAd) nativeAd).getVideoController().hasVideoContent();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (isVideo) {
                    CrashReporter.getInstance().log(activity, "NativeContentAd is video");
                    return adView;
                }

                // Same flow as the install branch, except that content ads supply a logo instead
                // of an icon, bound to the same image view id.
                NativeContentAdView contentAdView = new NativeContentAdView(activity.getApplicationContext());
                contentAdView.addView(inflateView);

                contentAdView.setHeadlineView(inflateView.findViewById(R.id.ad_title_textview));
                contentAdView.setBodyView(inflateView.findViewById(R.id.ad_describe_textview));
                contentAdView.setCallToActionView(inflateView.findViewById(R.id.ad_action_textview));
                contentAdView.setLogoView(inflateView.findViewById(R.id.ad_icon_imageview));

                ImageView adCoverImageView = inflateView.findViewById(R.id.ad_cover_imageview);
                adCoverImageView.setVisibility(View.GONE);


                LinearLayout adCoverMediaViewLayout = inflateView.findViewById(R.id.ad_cover_mediaview);
                adCoverMediaViewLayout.setVisibility(View.VISIBLE);
                // mediaview
                MediaView admobMediaView = new MediaView(activity);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                admobMediaView.setLayoutParams(layoutParams);
                adCoverMediaViewLayout.addView(admobMediaView);


                admobMediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                    @Override
                    public void onChildViewAdded(View parent, View child) {
                        if (child instanceof ImageView) {
                            ((ImageView) child).setAdjustViewBounds(true);
                        }
                    }

                    @Override
                    public void onChildViewRemoved(View parent, View child) {

                    }
                });

                contentAdView.setMediaView(admobMediaView);

                ((TextView) contentAdView.getHeadlineView()).setText(((NativeContentAd) nativeAd).getHeadline());
                ((TextView) contentAdView.getBodyView()).setText(((NativeContentAd) nativeAd).getBody());
                ((TextView) contentAdView.getCallToActionView()).setText(((NativeContentAd) nativeAd).getCallToAction());

                NativeAd.Image icon = ((NativeContentAd) nativeAd).getLogo();
                if (icon != null) {
                    ((ImageView) contentAdView.getLogoView()).setImageDrawable(icon.getDrawable());
                } else {
                    ((ImageView) contentAdView.getLogoView()).setVisibility(View.GONE);
                }

                List<NativeAd.Image> images = ((NativeContentAd) nativeAd).getImages();
                NativeAd.Image image = null;
                if (images != null && !images.isEmpty()) {
                    image = images.get(0);
                }

                // 图片
                if (image != null) {

                    try {
                        Drawable drawable = image.getDrawable();
                        int width = drawable.getIntrinsicWidth();
                        // 图片的高度
                        int height = drawable.getIntrinsicHeight();
                        // Same 0.8 height-to-width limit as the install branch.
                        if (((float) height) / width > 0.8f) {
                            CrashReporter.getInstance().log(activity, "AdmobNativeCard:onAdFailedToLoad bitmap height/weight  > 0.8, load next.");
                            return adView;
                        }
                        CrashReporter.getInstance().log(activity, "AdmobNativeCard cover " + width + "/" + height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                contentAdView.setNativeAd(nativeAd);
                adView = contentAdView;
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().report(activity, e);
        }


        return adView;
    }

    @Override
    public synchronized void destroy(Activity activity) {
        try {
            if (installAd != null) {
                installAd.destroy();
                installAd = null;
            }

            if (contentAd != null) {
                contentAd.destroy();
                contentAd = null;
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().report(activity, e);
        }
    }


}
