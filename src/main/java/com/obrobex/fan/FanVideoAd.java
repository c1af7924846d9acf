/*
 * Loads a rewarded video ad through the Facebook Audience Network SDK and relays the SDK's
 * callbacks to a mediation listener. load checks its arguments, stores the ad config, takes an
 * optional bid payload from the config extras, then builds the SDK ad, attaches a listener and
 * starts either a bid load or a plain load. Each callback logs to the crash reporter, and the
 * load, error, click and close callbacks also forward to the listener that load captured. destroy
 * detaches that listener and releases the ad.
 */
package com.obrobex.fan;

import android.app.Activity;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

import unnamed.AdConfig;
import unnamed.AdLoadError;
import unnamed.AdMediation;
import unnamed.AdRequest;
import unnamed.BaseVideoAd;
import unnamed.CrashReporter;

public class FanVideoAd extends BaseVideoAd {
    /**
     * Set by load once its checks pass and reset to null by destroy.
     */
    RewardedVideoAd rewardedAd;
    AdConfig adInfo;
    String payload = null;

    @Override
    public void load(final Activity context, AdRequest request, final AdMediation.MediationListener listener) {
        CrashReporter.getInstance().log(context, "FanVideo:load");

        // A null listener cannot be told of the failure, so load throws instead; any other missing
        // argument is reported through onAdLoadFailed.
        if (context == null || request == null || request.getAdConfig() == null || listener == null) {
            if (listener == null) {
                throw new IllegalArgumentException("FanVideo:Please check MediationListener is right.");
            }
            listener.onAdLoadFailed(context, new AdLoadError("FanVideo:Please check params is right."));
            return;
        }

        // Load fails early when FanUtils reports Facebook as not installed, before any SDK object
        // is created.
        if (!FanUtils.isFacebookInstalled(context)) {
            if (listener != null) {
                listener.onAdLoadFailed(context, new AdLoadError("FanVideo:Facebook client not install."));
            }
            return;
        }

        adInfo = request.getAdConfig();

        // An optional bid payload in the extras makes the ad load from that bid.
        if (adInfo.getExtras() != null) {
            payload = adInfo.getExtras().getString("key_pay_load");
        }

        try {
            // The SDK ad is built on the application context; the activity itself is only captured
            // by the callbacks below for logging and forwarding.
            rewardedAd = new RewardedVideoAd(context.getApplicationContext(), adInfo.getAdId());
            rewardedAd.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoCompleted() {
                    CrashReporter.getInstance().log(context, "FanVideo:onRewarded");
                    if (listener != null) {
                        listener.onAdClicked(context);
                    }
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    CrashReporter.getInstance().log(context, "FanVideo:onLoggingImpression");
                }

                @Override
                public void onRewardedVideoClosed() {
                    CrashReporter.getInstance().log(context, "FanVideo:onRewardedVideoAdClosed");
                    if (listener != null) {
                        listener.onAdClosed(context);
                    }
                }

                @Override
                public void onError(Ad ad, AdError error) {
                    CrashReporter.getInstance().log(context, "FanVideo:onError errorCode:" + error.getErrorCode());

                    if (listener != null) {
                        // Every SDK error is passed on as a load failure, with the SDK error code
                        // in the message.
                        listener.onAdLoadFailed(context, new AdLoadError("FanVideo:onError errorCode:" + error.getErrorCode()));
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    if (listener != null) {
                        // No ad object is handed on; the mediation layer only gets the load
                        // signal.
                        listener.onAdLoaded(context, null);
                    }
                    CrashReporter.getInstance().log(context, "FanVideo:onAdLoaded");
                }

                @Override
                public void onAdClicked(Ad ad) {
                    CrashReporter.getInstance().log(context, "FanVideo:onAdClicked");
                    if (listener != null) {
                        listener.onAdClicked(context);
                    }
                }
            });
            // TextUtils.isEmpty treats both a null and an empty payload as absent, so either case
            // falls back to loadAd.
            if (!TextUtils.isEmpty(payload)) {
                rewardedAd.loadAdFromBid(payload);
                CrashReporter.getInstance().log(context, "FanVideo:load with pay load");
            } else {
                rewardedAd.loadAd();
            }
        } catch (Throwable t) {
            // Any throwable from building the ad or starting the load becomes a load failure and
            // is sent to the crash reporter; the listener cannot be null here because of the
            // earlier check.
            listener.onAdLoadFailed(context, new AdLoadError("FanVideo:load exception, please check log"));
            CrashReporter.getInstance().report(context, t);
        }

    }

    @Override
    public void destroy(Activity context) {
        try {
            if (rewardedAd != null) {
                // Detaching the listener first keeps late SDK callbacks from reaching the
                // mediation listener after destroy.
                rewardedAd.setAdListener((RewardedVideoAdListener) null);
                rewardedAd.destroy();
                // Clearing the field makes a repeated destroy call skip the SDK teardown.
                rewardedAd = null;
            }
            CrashReporter.getInstance().log(context, "FanVideo:destroy");
        } catch (Throwable t) {
            CrashReporter.getInstance().report(context, t);
        }
    }
}
