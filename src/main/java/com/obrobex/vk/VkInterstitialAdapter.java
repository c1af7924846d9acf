/*
 * Adapts a com.my.target InterstitialAd to the mediation layer's InterstitialMediationAdapter
 * contract. load() checks its arguments, creates a fresh SDK ad from the configured numeric ad id,
 * attaches a listener that turns SDK callbacks into MediationListener calls, and starts loading.
 * The isLoaded flag is shared between that listener and show()/isReady(): onLoad sets it, and
 * show() clears it, so each successful load can be shown at most once. destroy() detaches and
 * releases the SDK ad, after which a new load() is needed before anything can be shown.
 */
package com.obrobex.vk;

import android.app.Activity;

import com.my.target.ads.InterstitialAd;

import unnamed.AdConfig;
import unnamed.AdLoadError;
import unnamed.MediationRequest;
import unnamed.MediationAdapter;
import unnamed.InterstitialMediationAdapter;
import unnamed.CrashReporter;

public class VkInterstitialAdapter extends InterstitialMediationAdapter {
    /**
     * Replaced on every load() and set to null by destroy().
     */
    InterstitialAd interstitialAd;
    AdConfig params;

    /**
     * Set to true only in onLoad, and cleared by a new load() and by show(); it gates both show()
     * and isReady().
     */
    boolean isLoaded = false;
    @Override
    public void load(final Activity activity, MediationRequest request, final MediationAdapter.MediationListener listener) {

        CrashReporter.getInstance().log(activity,"VKInterstitial:load");

        // Bad arguments are reported through the listener when there is one; without a listener
        // there is nowhere to report, so the call throws instead.
        if(activity == null
                || request == null
                || request.getAdConfig() == null
                || listener == null){
            if(listener != null){
                listener.onAdLoadFailed(activity, new AdLoadError("VKInterstitial:Please check params is right."));
            }else {
                throw new IllegalArgumentException("VKInterstitial:Please check MediationListener is right.");
            }

            return;
        }

        params = request.getAdConfig();
        // Reset so that a ready state from an earlier load is not reused while the new ad is still
        // loading.
        isLoaded = false;

        try {

            // The ad id must be a decimal integer string, e.g. "12345" becomes 12345; a
            // non-numeric id throws NumberFormatException, which the catch below turns into a load
            // failure.
            interstitialAd = new InterstitialAd(Integer.parseInt(params.getAdId()),activity.getApplicationContext());
            interstitialAd.setListener(new InterstitialAd.InterstitialAdListener() {
                @Override
                public void onLoad(InterstitialAd ad) {
                    if(listener != null) {
                        // Set before notifying, so a listener that calls show() from onAdLoaded
                        // succeeds; the view argument is null because interstitials supply no
                        // view.
                        isLoaded = true;
                        listener.onAdLoaded(activity,null);
                    }
                    CrashReporter.getInstance().log(activity,"VKInterstitial:onLoad");
                }

                @Override
                public void onNoAd(String errorCode, InterstitialAd ad) {
                    if(listener != null) {
                        listener.onAdLoadFailed(activity, new AdLoadError("VKInterstitial:onAdFailedToLoad errorCode:" + errorCode));
                    }

                    CrashReporter.getInstance().log(activity,"VKInterstitial:onNoAd");
                }

                @Override
                public void onClick(InterstitialAd ad) {
                    if(listener != null){
                        listener.onAdClicked(activity);
                    }
                    CrashReporter.getInstance().log(activity,"VKInterstitial:onClick");
                }

                @Override
                public void onDismiss(InterstitialAd ad) {
                    if(listener != null){
                        listener.onAdClosed(activity);
                    }
                    CrashReporter.getInstance().log(activity,"VKInterstitial:onDismiss");
                }

                // Video completion and display are only logged and are not forwarded to the
                // mediation listener.
                @Override
                public void onVideoCompleted(InterstitialAd ad) {
                    CrashReporter.getInstance().log(activity,"VKInterstitial:onVideoCompleted");
                }

                @Override
                public void onDisplay(InterstitialAd ad) {
                    CrashReporter.getInstance().log(activity,"VKInterstitial:onDisplay");
                }
            });
            interstitialAd.load();

        } catch (Throwable throwable){
            // Any throwable from creating, configuring or loading the ad becomes a load failure,
            // and the throwable is also sent to the crash reporter.
            if(listener != null) {
                listener.onAdLoadFailed(activity, new AdLoadError("VKInterstitial:load exception, please check log"));
            }
            CrashReporter.getInstance().report(activity,throwable);
        }
    }

    @Override
    public synchronized boolean show() {
        boolean isShowSuccess = false;
        // Clearing isLoaded after showing means a second show() returns false until the next
        // onLoad.
        if (interstitialAd != null && isLoaded) {
            interstitialAd.show();
            isLoaded = false;
            isShowSuccess = true;
        }
        return isShowSuccess;
    }

    @Override
    public synchronized boolean isReady() {
        boolean isReady = false;
        if (interstitialAd != null && isLoaded) {
            isReady = true;
        }
        return isReady;
    }

    @Override
    public synchronized void destroy(Activity activity) {
        try{
            if(interstitialAd != null){
                // The listener is detached first so that no late callbacks reach the mediation
                // listener; the null field then makes isReady() and show() return false.
                interstitialAd.setListener(null);
                interstitialAd.destroy();
                interstitialAd = null;
            }
            CrashReporter.getInstance().log(activity,"VKInterstitial:destroy");
        }catch (Throwable throwable){
            CrashReporter.getInstance().report(activity,throwable);
        }
    }
}
