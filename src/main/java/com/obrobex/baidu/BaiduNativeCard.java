/*
 * Loads one native ad from DuAdNetwork and gives the mediation layer a card view with an icon and
 * a cover image. load checks the request, reads the layout id and placement list from the config
 * extras, initializes the SDK and starts the request. The SDK listener then calls renderAd, which
 * fills the layout and starts two image loads. Whether the ad succeeds depends on whether a cover
 * URL exists. renderAd, the image callbacks and destroy share iconView, coverView, nativeAd and
 * listener, and destroy clears them under the inherited lock.
 */
package com.obrobex.baidu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;

import unnamed.AdConfig;
import unnamed.AdLoadError;
import unnamed.AdRequest;
import unnamed.MediationAdapter;
import unnamed.NativeCardAdapter;
import unnamed.CrashReporter;
import unnamed.BitmapLoader;

/**
 * Baidu adx native card
 */
public class BaiduNativeCard extends NativeCardAdapter {
    ImageView iconView;
    /**
     * Holds the large image from getImageUrl. Its load decides success or failure whenever that
     * URL is non-empty.
     */
    ImageView coverView;
    AdConfig adData;
    MediationAdapter.MediationListener listener;
    DuNativeAd nativeAd;
    /**
     * Replaced on each load by the "layout_id" extra when present.
     */
    int layoutId = R.layout.ad_native_card;

    @Override
    public void load(final Activity activity, AdRequest adRequest, final MediationAdapter.MediationListener listener) {
        CrashReporter.getInstance().log(activity, "BaiduNativeCard:load");
        // A missing listener throws because it cannot be told of the failure. Other missing
        // arguments are reported through the listener, possibly with a null activity.
        if (activity == null || adRequest == null || adRequest.getAdConfig() == null || listener == null) {
            if (listener == null) {
                throw new IllegalArgumentException("BaiduNativeCard:Please check MediationListener is right.");
            }
            listener.onAdLoadFailed(activity, new AdLoadError("BaiduNativeCard:Please check params is right."));
            return;
        }
        this.listener = listener;
        adData = adRequest.getAdConfig();
        layoutId = adData.getExtras().getInt("layout_id", R.layout.ad_native_card);

        // These checks come before the try, so a missing license, authorities string or "ids" list
        // throws to the caller instead of being reported.
        if (activity.getResources().getString(R.string.ad_baidu_app_license).equals("")) {
            throw new IllegalArgumentException("BaiduNativeCard:Please set ad_baidu_app_license in strings.");
        }
        if (activity.getResources().getString(R.string.ad_baidu_authorities).equals("")) {
            throw new IllegalArgumentException("BaiduNativeCard:Please set ad_baidu_authorities in strings.");
        }
        if (!adData.getExtras().containsKey("ids")) {
            throw new IllegalArgumentException("BaiduNativeCard:Please set ALL_ID ArrayList.");
        }
        try {
            // Only the first init call in the process configures the SDK. getAdId must parse as an
            // int, or the catch reports a load failure.
            BaiduAdInitializer.init(activity, adData.getExtras().getIntegerArrayList("ids"));
            nativeAd = new DuNativeAd(
                    activity.getApplicationContext(), Integer.parseInt(adData.getAdId()));
            nativeAd.setMobulaAdListener(new DuAdListener() {

                @Override
                public void onError(DuNativeAd duNativeAd, AdError adError) {
                    CrashReporter.getInstance().log(activity,
                            "BaiduNativeCard:onError errorCode:" + adError.getErrorCode() + " Message : "
                                    + adError.getErrorMessage());
                    if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdLoadError(
                                "BaiduNativeCard:onError errorCode:" + adError.getErrorCode() + " Message : "
                                        + adError.getErrorMessage()));
                    }
                }

                @Override
                public void onAdLoaded(DuNativeAd duNativeAd) {
                    CrashReporter.getInstance().log(activity, "BaiduNativeCard:onAdLoaded");
                    renderAd(activity);
                }

                @Override
                public void onClick(DuNativeAd duNativeAd) {
                    CrashReporter.getInstance().log(activity, "BaiduNativeCard:onClick");
                }

            });
            nativeAd.load();

        } catch (Throwable e) {
            listener.onAdLoadFailed(activity, new AdLoadError("BaiduNativeCard:load exception, please check log"));
            CrashReporter.getInstance().report(activity, e);
        }
    }

    /**
     * Fills the card layout and reports adView itself; there is no separate root view. Returns
     * early if destroy has already cleared nativeAd.
     */
    private synchronized void renderAd(final Activity activity) {
        if (nativeAd == null) {
            return;
        }
        try {
            final View adView = LayoutInflater.from(activity).inflate(layoutId, null);
            TextView titleTextView = adView.findViewById(R.id.ad_title_textview);
            TextView describeTextView = adView.findViewById(R.id.ad_describe_textview);
            TextView actionTextView = adView.findViewById(R.id.ad_action_textview);
            iconView = adView.findViewById(R.id.ad_icon_imageview);
            coverView = adView.findViewById(R.id.ad_cover_imageview);

            titleTextView.setText(nativeAd.getTitle());
            describeTextView.setText(nativeAd.getShortDesc());
            actionTextView.setText(nativeAd.getCallToAction());
            // Success is reported at once only when both URLs are empty; otherwise the image loads
            // decide.
            if (TextUtils.isEmpty(nativeAd.getIconUrl()) && TextUtils.isEmpty(nativeAd.getImageUrl())) {
                if (iconView != null) {
                    iconView.setVisibility(View.GONE);
                }
                if (listener != null) {
                    listener.onAdLoaded(activity, adView);
                }
            } else {

                // Both loads always start in this branch, even when one URL is empty. Each
                // callback takes the lock and checks fields that destroy may have nulled.
                BitmapLoader.loadAsync(activity, nativeAd.getIconUrl(), new BitmapLoader.BitmapCallback() {

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        synchronized (lock) {
                            if (iconView != null) {
                                iconView.setImageBitmap(bitmap);
                            }
                            if (nativeAd != null) {
                                // The icon reports success only for cards without a cover. For
                                // example, with an icon URL and an empty image URL, this branch
                                // calls onAdLoaded, and the cover's failure callback below stays
                                // silent.
                                if (TextUtils.isEmpty(nativeAd.getImageUrl())) {
                                    if (listener != null) {
                                        listener.onAdLoaded(activity, adView);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        synchronized (lock) {
                            if (iconView != null) {
                                iconView.setVisibility(View.GONE);
                            }
                            // The icon failing fails the ad only when there is no cover to show
                            // instead.
                            if (nativeAd != null && TextUtils.isEmpty(nativeAd.getImageUrl()) && listener != null) {
                                listener.onAdLoadFailed(activity, new AdLoadError("BaiduNativeCard:icon load failed"));
                            }
                        }
                    }
                }, true);
                BitmapLoader.loadAsync(activity, nativeAd.getImageUrl(), new BitmapLoader.BitmapCallback() {

                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        synchronized (lock) {
                            if (coverView != null) {
                                // When a cover URL exists, this is the only path that reports
                                // success, whatever happened to the icon.
                                coverView.setImageBitmap(bitmap);

                                if (listener != null) {
                                    listener.onAdLoaded(activity, adView);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        synchronized (lock) {
                            // Mirrors the check above: a cover failure counts only when a cover
                            // URL was given, so the failed load of an empty URL does not fail a
                            // card that has only an icon.
                            if (nativeAd != null && !TextUtils.isEmpty(nativeAd.getImageUrl()) && listener != null) {
                                listener.onAdLoadFailed(activity, new AdLoadError("BaiduNativeCard:cover load failed"));
                            }
                        }
                    }
                }, false);
            }

            // Runs after both branches. With no images, the listener has already received adView
            // before it is registered for clicks.
            nativeAd.registerViewForInteraction(adView);
        } catch (Throwable e) {
            // Render errors, such as a view id missing from a custom layout, are reported and then
            // logged.
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdLoadError("BaiduNativeCard:render exception, please check log"));
            }
            CrashReporter.getInstance().report(activity, e);
        }
    }

    @Override
    public synchronized void destroy(Activity activity) {
        try {
            synchronized (lock) {
                if (iconView != null) {
                    // The cast assumes a BitmapDrawable; any other drawable throws into the catch
                    // below.
                    BitmapDrawable drawable = (BitmapDrawable) iconView.getDrawable();
                    Bitmap bitmap = null;
                    if (drawable != null) {
                        bitmap = drawable.getBitmap();
                    }
                    // Each view lets go of its bitmap before that bitmap is recycled.
                    iconView.setImageBitmap(null);

                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    iconView = null;
                }

                if (coverView != null) {
                    BitmapDrawable drawable = (BitmapDrawable) coverView.getDrawable();
                    Bitmap bitmap = null;
                    if (drawable != null) {
                        bitmap = drawable.getBitmap();
                    }
                    coverView.setImageBitmap(null);

                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    coverView = null;
                }

                // nativeAd is nulled last, so callbacks that still hold the lock can see it
                // cleared and skip reporting.
                if (nativeAd != null) {
                    nativeAd.setMobulaAdListener(null);
                    nativeAd.destory();
                    nativeAd = null;
                }
            }
        } catch (Throwable e) {
            CrashReporter.getInstance().report(activity, e);
        }
    }
}
