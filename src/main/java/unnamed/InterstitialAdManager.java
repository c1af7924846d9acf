/*
 * Loads and shows one full-screen ad at a time, spacing displays at least five minutes apart, or
 * five seconds in debug mode with a full-ad setting. load requests an ad only when none is held
 * and the interval has passed. The request's listener records the load time in User and releases
 * the ad when it is closed or fails to load. showIfReady shows a loaded ad and records show times
 * in User, but first discards and reloads an ad that loaded more than an hour ago.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dralavia.videodownloaderforinstagram.vo.User;

public class InterstitialAdManager {

    private static InterstitialAdManager instance;

    /**
     * Held from load until release; while it is non-null load requests nothing new.
     */
    private InterstitialAd ad;

    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null) {
            instance = new InterstitialAdManager();
        }

        return instance;
    }

    public void load(final Activity activity) {
        // Loading also waits for the show interval, so an ad is requested only when it could be
        // shown.
        if (ad == null && !isLoaded() && isTimeToShow(activity)) {
            AdCandidates request = new AdCandidates(new InterstitialAdListener() {
                @Override
                public void onAdClicked(Context context) {
                }

                @Override
                public void onAdLoaded(Context context) {
                    // This time drives the one-hour expiry check in showIfReady.
                    User.getInstance(context).setLastRequestFullAdTime(System.currentTimeMillis());
                    User.getInstance(context).save(context);
                }

                @Override
                public void onAdClosed(Context context) {
                    // Dropping the ad on close or failure lets the next load call request a fresh
                    // one.
                    release(activity);
                }

                @Override
                public void onAdLoadFailed(Context context, AdLoadError error) {
                    release(activity);
                }
            });

            ad = new InterstitialAd(activity, AdFactory.createInterstitial(activity, request));
        }

    }

    public boolean isLoaded() {
        return ad != null && ad.isLoaded();
    }

    private boolean showAd() {
        return ad != null && ad.show();
    }

    public void release(Activity activity) {
        if (ad != null) {
            ad.destroy(activity);
            ad = null;
        }
    }

    /**
     * Returns true only when an ad was actually shown. A form value of 1 also records the
     * splash-ad show time.
     */
    public boolean showIfReady(Activity activity, int form) {
        if (isTimeToShow(activity)) {
            // Example: an ad loaded 3 700 000 ms ago exceeds 3 600 000, so it is released and
            // reloaded and the call returns false. A stored time of 0 skips this check.
            if (isLoaded() && User.getInstance(activity).getLastRequestFullAdTime() != 0 &&
                    System.currentTimeMillis() - User.getInstance(activity).getLastRequestFullAdTime() > 3600000) {
                //广告失效后重新拉取
                release(activity);
                Analytics.logEventWithLabel(activity, "really full ad", "time out ad clear", "");
                load(activity);
            } else if (showAd()) {
                if (form == 1) {
                    User.getInstance(activity).setLastShowSplashAdTime(System.currentTimeMillis());
                }

                User.getInstance(activity).setLastShowFullAdTime(System.currentTimeMillis());
                User.getInstance(activity).save(activity);


                return true;
            } else {
                // With no ad ready, a new request starts so a later call can show one.
                load(activity);
            }
        }

        return false;
    }

    /**
     * Example: a last show 200 s ago gives 200 000 < 300 000, so this returns false outside debug
     * mode.
     */
    public boolean isTimeToShow(Context context) {
        // 5 s between full ads in debug mode with a configured full ad, 5 min otherwise
        int interval = 300000;
        if (User.getInstance(context).isDebugEnable &&
                !TextUtils.isEmpty(User.getInstance(context).getFull())) {
            interval = 5000;
        }

        boolean show = System.currentTimeMillis() - User.getInstance(context).getLastShowFullAdTime() > interval;

        PrettyLogger.log("full ad time seconds= " + ((System.currentTimeMillis() -
                User.getInstance(context).getLastShowFullAdTime()) / 1000f));

        return show;
    }
}
