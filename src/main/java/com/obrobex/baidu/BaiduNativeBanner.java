/*
 * Loads one native ad from DuAdNetwork and gives the mediation layer a banner view. load checks
 * the request, reads the layout ids and placement list from the config extras, initializes the SDK
 * and starts the request. The SDK listener then calls renderAd, which fills the ad layout, waits
 * for the icon when there is one, and reports the root view. renderAd, the icon callbacks and
 * destroy all share iconView, nativeAd and listener, and destroy clears them under the inherited
 * lock.
 */
package com.obrobex.baidu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;

import unnamed.AdConfig;
import unnamed.AdLoadError;
import unnamed.AdRequest;
import unnamed.MediationAdapter;
import unnamed.BannerAdapter;
import unnamed.CrashReporter;
import unnamed.BitmapLoader;

/**
 * Baidu adx Banner
 */
public class BaiduNativeBanner extends BannerAdapter {
    ImageView iconView;
    AdConfig adData;
    MediationAdapter.MediationListener listener;
    DuNativeAd nativeAd;
    /**
     * These defaults are replaced on each load by the "layout_id" and "root_layout_id" extras when
     * the extras hold them.
     */
    int layoutId = R.layout.ad_native_banner;
    int rootLayoutId = R.layout.ad_native_banner_root;

    @Override
    public void load(final Activity activity, AdRequest adRequest, final MediationAdapter.MediationListener listener) {
        CrashReporter.getInstance().log(activity, "BaiduNativeBanner:load");
        // A missing listener cannot be told of the failure, so that case throws. Any other missing
        // argument is reported through the listener, and the activity passed there may be null.
        if (activity == null || adRequest == null || adRequest.getAdConfig() == null || listener == null) {
            if (listener == null) {
                throw new IllegalArgumentException("BaiduNativeBanner:Please check MediationListener is right.");
            }
            listener.onAdLoadFailed(activity, new AdLoadError("BaiduNativeBanner:Please check params is right."));
            return;
        }
        this.listener = listener;
        adData = adRequest.getAdConfig();
        layoutId = adData.getExtras().getInt("layout_id", R.layout.ad_native_banner);
        rootLayoutId = adData.getExtras().getInt("root_layout_id", R.layout.ad_native_banner_root);

        // These checks run before the try, so an empty license or authorities string, or extras
        // without "ids", throws to the caller instead of being reported.
        if (activity.getResources().getString(R.string.ad_baidu_app_license).equals("")) {
            throw new IllegalArgumentException("BaiduNativeBanner:Please set ad_baidu_app_license in strings.");
        }
        if (activity.getResources().getString(R.string.ad_baidu_authorities).equals("")) {
            throw new IllegalArgumentException("BaiduNativeBanner:Please set ad_baidu_authorities in strings.");
        }
        if (!adData.getExtras().containsKey("ids")) {
            throw new IllegalArgumentException("BaiduNativeBanner:Please set ALL_ID ArrayList.");
        }
        try {
            // Every load calls init, but only the first call in the process configures the SDK.
            // ids is the full placement list, while getAdId is this ad's single placement; if it
            // does not parse as an int, the catch below reports a load failure.
            BaiduAdInitializer.init(activity, adData.getExtras().getIntegerArrayList("ids"));
            nativeAd = new DuNativeAd(
                    activity.getApplicationContext(), Integer.parseInt(adData.getAdId()));
            nativeAd.setMobulaAdListener(new DuAdListener() {

                @Override
                public void onError(DuNativeAd duNativeAd, AdError adError) {
                    CrashReporter.getInstance().log(activity,
                            "BaiduNativeBanner:onError errorCode:" + adError.getErrorCode() + " Message : "
                                    + adError.getErrorMessage());
                    if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdLoadError(
                                "BaiduNativeBanner:onError errorCode:" + adError.getErrorCode() + " Message : "
                                        + adError.getErrorMessage()));
                    }
                }

                @Override
                public void onAdLoaded(DuNativeAd duNativeAd) {
                    CrashReporter.getInstance().log(activity, "BaiduNativeBanner:onAdLoaded");
                    // Rendering starts from the SDK callback, and it reaches the listener only
                    // through renderAd.
                    renderAd(activity);
                }

                @Override
                public void onClick(DuNativeAd duNativeAd) {
                    CrashReporter.getInstance().log(activity, "BaiduNativeBanner:onClick");
                }

            });
            nativeAd.load();

        } catch (Throwable e) {
            listener.onAdLoadFailed(activity, new AdLoadError("BaiduNativeBanner:load exception, please check log"));
            CrashReporter.getInstance().report(activity, e);
        }
    }

    /**
     * Inflates two views: the ad layout, which gets the title, description and call to action, and
     * a root layout that adView is added to at the end. Returns at once if destroy has already
     * cleared nativeAd.
     */
    private synchronized void renderAd(final Activity activity) {
        if (nativeAd == null) {
            return;
        }
        try {
            final View adView = LayoutInflater.from(activity).inflate(layoutId, null);
            final View rootView = LayoutInflater.from(activity).inflate(rootLayoutId, null);
            TextView titleTextView = adView.findViewById(R.id.ad_title_textview);
            TextView describeTextView = adView.findViewById(R.id.ad_describe_textview);
            TextView actionTextView = adView.findViewById(R.id.ad_action_textview);
            iconView = adView.findViewById(R.id.ad_icon_imageview);

            titleTextView.setText(nativeAd.getTitle());
            describeTextView.setText(nativeAd.getShortDesc());
            actionTextView.setText(nativeAd.getCallToAction());
            // Without an icon URL the icon is hidden and success is reported at once.
            if (TextUtils.isEmpty(nativeAd.getIconUrl())) {
                if (iconView != null) {
                    iconView.setVisibility(View.GONE);
                }
                // The click target is adView, the filled ad layout, not the root the listener
                // receives.
                nativeAd.registerViewForInteraction(adView);
                if (listener != null) {
                    listener.onAdLoaded(activity, rootView);
                }
            } else {
                // With an icon, success is reported only after the bitmap arrives. Both callbacks
                // take the lock and check iconView and nativeAd again, because destroy may have
                // nulled them in between; in that case nothing is reported.
                BitmapLoader.loadAsync(activity, nativeAd.getIconUrl(), new BitmapLoader.BitmapCallback() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        synchronized (lock) {
                            if (iconView != null) {
                                iconView.setImageBitmap(bitmap);

                                if (nativeAd != null) {
                                    nativeAd.registerViewForInteraction(adView);
                                    if (listener != null) {
                                        listener.onAdLoaded(activity, rootView);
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
                            if (listener != null) {
                                // A failed icon fails the whole ad, not only the image.
                                listener.onAdLoadFailed(activity, new AdLoadError("BaiduNativeBanner:icon load failed"));
                            }
                        }
                    }
                }, true);
            }
            // This runs after either branch. In the no-icon branch the listener has already been
            // handed rootView by the time adView is attached to it.
            final LinearLayout linearLayout = rootView
                    .findViewById(R.id.ad_native_banner_root_linearLayout);
            linearLayout.addView(adView);
        } catch (Throwable e) {
            // Any render error, including a missing view id in a custom layout, is reported and
            // then logged.
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdLoadError("BaiduNativeBanner:render exception, please check log"));
            }
            CrashReporter.getInstance().report(activity, e);
        }
    }

    /**
     * The banner has no pause or resume work.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Frees the icon bitmap and the SDK ad under the same lock the icon callbacks use, so a
     * callback that arrives later finds null fields. The SDK listener is detached before the ad is
     * destroyed.
     */
    @Override
    public synchronized void destroy(Activity activity) {
        try {
            synchronized (lock) {
                if (iconView != null) {
                    // The cast assumes the icon holds a BitmapDrawable. Any other drawable type
                    // throws, and the catch below reports it.
                    BitmapDrawable drawable = (BitmapDrawable) iconView.getDrawable();
                    Bitmap bitmap = null;
                    if (drawable != null) {
                        bitmap = drawable.getBitmap();
                    }
                    // The view lets go of the bitmap before it is recycled, so it never draws a
                    // recycled bitmap.
                    iconView.setImageBitmap(null);
                    iconView = null;
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }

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
