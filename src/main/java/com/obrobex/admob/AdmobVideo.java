/*
 * Loads an AdMob rewarded video for the mediation layer and turns the SDK's rewarded-video events
 * into MediationListener calls. loadAd validates its arguments, reads the child-directed flag and
 * alternate unit id from the extras, takes the SDK's rewarded-video instance for the activity and
 * starts the request. destroy detaches the listener and releases that instance. No view is
 * produced: a successful load reports a null view.
 */
package com.obrobex.admob;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import unnamed.AdParams;
import unnamed.AdLoadError;
import unnamed.AdConfig;
import unnamed.MediationAdapter;
import unnamed.VideoMediationAdapter;
import unnamed.AppConfigStore;
import unnamed.CrashReporter;

/**
 * Des: 激励视频广告
 */

public class AdmobVideo extends VideoMediationAdapter {

    AdParams adParams;
    RewardedVideoAd rewardedVideoAd;
    /**
     * Set from the "ad_for_child" extra; when true the request is tagged for child-directed
     * treatment.
     */
    boolean childDirected;
    /**
     * Replaces the regular ad id only when it is non-empty and AppConfigStore.shouldUseAdx allows
     * it.
     */
    String adxId;

    @Override
    public void loadAd(final Activity activity, AdConfig adConfig, MediationAdapter.MediationListener listener) {
        CrashReporter.getInstance().log(activity, "AdmobVideo:load");
        // Missing arguments are reported through the listener when there is one; otherwise an
        // IllegalArgumentException is thrown.
        if (activity == null || adConfig == null || adConfig.getAdParams() == null || listener == null) {
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdLoadError("AdmobVideo:Please check params is right."));
            } else {
                throw new IllegalArgumentException("AdmobVideo:Please check MediationListener is right.");
            }
            return;
        }

        // Initialization and the reading of extras run outside the try, so exceptions here reach
        // the caller instead of becoming a load failure.
        AdmobSdkInitializer.init(activity);

        adParams = adConfig.getAdParams();

        if (adParams.getExtras() != null) {
            childDirected = adParams.getExtras().getBoolean("ad_for_child");
            adxId = adParams.getExtras().getString("adx_id", "");
        }
        try {
            // The SDK's rewarded video object for this activity is stored so that destroy can
            // release it.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            String id = adParams.getAdId();
            if (!TextUtils.isEmpty(adxId) && AppConfigStore.shouldUseAdx(activity)) {
                id = adxId;
            }

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            if (childDirected) {
                adRequestBuilder.tagForChildDirectedTreatment(true);
            }

            rewardedVideoAd.loadAd(id, adRequestBuilder.build());

            // Events map as follows: loaded reports success with no view, and closed reports
            // closing. A granted reward and leaving the app are both reported as clicks. Opened
            // and started are only logged, and completion is ignored.
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    CrashReporter.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdLoaded");
                    if (listener != null) {
                        listener.onAdLoaded(activity, null);
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {
                    CrashReporter.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdOpened");
                }

                @Override
                public void onRewardedVideoStarted() {
                    CrashReporter.getInstance().log(activity, "AdmobVideo:onRewardedVideoStarted");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    CrashReporter.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdClosed");
                    if (listener != null) {
                        listener.onAdClosed(activity);
                    }
                }

                @Override
                public void onRewarded(RewardItem rewardItem) {
                    CrashReporter.getInstance().log(activity, "AdmobVideo:onRewarded");
                    if (listener != null) {
                        listener.onAdClicked(activity);
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {
                    CrashReporter.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdLeftApplication");
                    if (listener != null) {
                        listener.onAdClicked(activity);
                    }
                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    CrashReporter.getInstance().log(activity, "AdmobVideo:onRewardedVideoAdFailedToLoad:" + errorCode);
                    if (listener != null) {
                        listener.onAdLoadFailed(activity, new AdLoadError("AdmobVideo:onAdFailedToLoad errorCode:" + errorCode));
                    }

                }

                @Override
                public void onRewardedVideoCompleted() {

                }
            });
        } catch (Throwable e) {
            // Any exception while requesting becomes a load failure and is reported.
            if (listener != null) {
                listener.onAdLoadFailed(activity, new AdLoadError("AdmobVideo:load exception, please check log"));
            }
            CrashReporter.getInstance().report(activity, e);
        }
    }


    @Override
    public void destroy(Activity activity) {
        try {
            if (rewardedVideoAd != null) {
                // The listener is detached before destroy so no further events reach the caller,
                // and the field is cleared so repeated calls skip the release.
                rewardedVideoAd.setRewardedVideoAdListener(null);
                rewardedVideoAd.destroy(activity);
                rewardedVideoAd = null;
            }
            CrashReporter.getInstance().log(activity, "AdmobVideo:destroy");
        } catch (Throwable e) {
            CrashReporter.getInstance().report(activity, e);
        }

    }

}
