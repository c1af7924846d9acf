/*
 * Wraps a Google Mobile Ads interstitial in the AdNetworkAdapter contract. load checks its inputs
 * and reads child-directed and AdX settings from the config extras. It then builds the ad request
 * and relays the SDK's callbacks to the caller's listener. show and isLoaded act only once the SDK
 * reports the ad as loaded. destroy detaches the listener and drops the ad, so show returns false
 * until load runs again.
 */
package com.obrobex.admob;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.AdConfig;
import unnamed.AdLoadError;
import unnamed.AdLifecycle;
import unnamed.AdLoadParams;
import unnamed.AdNetworkAdapter;
import unnamed.AppConfigStore;
import unnamed.CrashReporter;

public class AdmobInterstitial extends AdNetworkAdapter {

   /**
    * Replaced on each load that gets past validation and set to null by destroy. show, isLoaded
    * and destroy are synchronized, but load is not.
    */
   InterstitialAd interstitialAd;

   AdConfig adConfig;
   boolean childDirected;
   String adxId;

   @Override
   public void load(final Activity activity, AdLoadParams adLoadParams, final AdLifecycle.Listener listener) {
      CrashReporter.getInstance().log(activity, "AdmobInterstitial:load");

      if (activity == null || adLoadParams == null || adLoadParams.getAdConfig() == null ||
            listener == null) {
         // A missing listener cannot be told about the failure, so it throws. With a listener, any
         // other bad argument is reported through onAdLoadFailed instead.
         if(listener == null) {
            throw new IllegalArgumentException("AdmobInterstitial:Please check MediationListener is right.");
         } else {
            listener.onAdLoadFailed(activity, new AdLoadError("AdmobInterstitial:Please check params is right."));
         }
         return;
      }

      AdmobSdkInitializer.init(activity);

      this.adConfig = adLoadParams.getAdConfig();

      // When the config has no extras, childDirected and adxId keep whatever an earlier load on
      // this instance set.
      if (this.adConfig.getExtras() != null) {
         // Bundle.getBoolean yields false and getString yields the given default when the key is
         // absent.
         childDirected = this.adConfig.getExtras().getBoolean("ad_for_child");
         adxId = this.adConfig.getExtras().getString("adx_id", "");
      }
      try {
         interstitialAd = new InterstitialAd(activity.getApplicationContext());
         String adUnitId = adConfig.getAdId();
         // Use the AdX unit id instead when one is configured and enabled
         if(!TextUtils.isEmpty(adxId) && AppConfigStore.shouldUseAdx(activity)){
            adUnitId = adxId;
         }

         interstitialAd.setAdUnitId(adUnitId);
         interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
               super.onAdClosed();

               if(listener != null) {
                  listener.onAdClosed(activity);
               }
               CrashReporter.getInstance().log(activity, "AdmobInterstitial:onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
               super.onAdFailedToLoad(errorCode);

               if(listener != null) {
                  listener.onAdLoadFailed(activity, new AdLoadError("AdmobInterstitial:onAdFailedToLoad errorCode:" + errorCode));
               }
               CrashReporter.getInstance().log(activity, "AdmobInterstitial:onAdFailedToLoad");
            }

            @Override
            public void onAdLeftApplication() {
               super.onAdLeftApplication();
               CrashReporter.getInstance().log(activity, "AdmobInterstitial:onAdLeftApplication");

               if(listener != null) {
                  // Leaving the application is the only event reported to the listener as a click.
                  listener.onAdClicked(activity);
               }
            }

            @Override
            public void onAdOpened() {
               super.onAdOpened();
               CrashReporter.getInstance().log(activity, "AdmobInterstitial:onAdOpened");
            }

            @Override
            public void onAdLoaded() {
               super.onAdLoaded();
               if(listener != null) {
                  // The loaded callback passes null as its second argument.
                  listener.onAdLoaded(activity, null);
               }
               CrashReporter.getInstance().log(activity, "AdmobInterstitial:onAdLoaded");
            }
         });

         AdRequest.Builder builder = new AdRequest.Builder();
         // The child-directed tag is only set when true. Otherwise the request leaves it unset
         // rather than sending false.
         if(childDirected) {
            builder.tagForChildDirectedTreatment(true);
         }
         ConsentStatus consentStatus = AppConfigStore.getConsentStatus(activity);
         // Any other status, including null, produces a request without the npa extra.
         if (ConsentStatus.NON_PERSONALIZED == consentStatus) {
            // Request non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
         }
         interstitialAd.loadAd(builder.build());
      } catch (Throwable e) {
         if(listener != null) {
            listener.onAdLoadFailed(activity, new AdLoadError("AdmobInterstitial:load exception, please check log"));
         }
         CrashReporter.getInstance().report(activity, e);
      }
   }

   @Override
   public synchronized boolean show() {
      boolean result = false;
      // Returns false without showing when load has not finished, failed, or destroy has run.
      if (null != interstitialAd && interstitialAd.isLoaded()) {
         interstitialAd.show();
         result = true;
      }
      return result;
   }

   @Override
   public synchronized boolean isLoaded() {
      return interstitialAd!=null && interstitialAd.isLoaded();
   }

   @Override
   public synchronized void destroy(Activity activity) {
      try {
         if(interstitialAd!=null) {
            // Detaching the listener first keeps late SDK callbacks from reaching the caller after
            // destroy.
            interstitialAd.setAdListener(null);
            interstitialAd = null;
         }
         CrashReporter.getInstance().log(activity, "AdmobInterstitial:destroy");
      } catch (Throwable e) {
         CrashReporter.getInstance().report(activity, e);
      }
   }
}
