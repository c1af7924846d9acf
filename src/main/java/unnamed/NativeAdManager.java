/*
 * Keeps one native ad view and swaps in a freshly loaded one, with loads and swaps each spaced at
 * least 30 seconds apart. preload creates the first NativeAd, whose listener stores its view in
 * adView. preloadNext needs that first ad to exist and loads a spare into nextAd and nextAdView.
 * show swaps the spare in when it has arrived and 30 s have passed since the last swap, then
 * places adView in the given container. Non-null loaded views are posted as AdEvent(0); onResume
 * and onPause forward to both ads, and destroy releases everything and clears the singleton.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAdManager {

    /**
     * Cleared by destroy, so the next getInstance builds a new manager.
     */
    private static NativeAdManager instance;

    /**
     * Spare ad from preloadNext; show promotes it to preloadedAd once its view has arrived.
     */
    private NativeAd nextAd;

    /**
     * Non-null once the spare's view has arrived; while set, preloadNext requests nothing more.
     */
    private View nextAdView;

    /**
     * Ad backing adView; it is destroyed when a spare replaces it or when destroy runs.
     */
    private NativeAd preloadedAd;

    /**
     * Time of the latest load request, keeping spare requests at least 30 000 ms after it.
     */
    private long lastLoadTime;

    /**
     * Time of the last swap or first display, compared against 30 000 ms in show.
     */
    private long lastShowTime;

    private View adView;

    /**
     * Becomes true on the first successful show; the swap timer restarts only at that first
     * display.
     */
    private boolean adShown;

    public static synchronized NativeAdManager getInstance() {
        if (instance == null) {
            instance = new NativeAdManager();
        }

        return instance;
    }

    /**
     * Requests the first native ad only while none exists; its view arrives later through the
     * listener.
     */
    public synchronized void preload(final Activity activity) {
        if (preloadedAd == null && activity != null) {
            AdCandidates request = new AdCandidates(new NativeAdListener() {
                @Override
                public void onAdLoaded(Context context, View view) {
                    if (view != null) {
                        adView = view;

                        org.greenrobot.eventbus.EventBus.getDefault().post(new AdEvent(0));
                    }
                }

                @Override
                public void onAdLoadFailed(Context context, AdLoadError error) {
                }

                @Override
                public void onAdClicked(Context context) {
                }
            });
            preloadedAd = new NativeAd(activity, AdFactory.createNative(activity, request));
            lastLoadTime = System.currentTimeMillis();
        }
    }

    public synchronized void preloadNext(final Activity activity) {
        // Example: a first request at t = 0 ms means a call at t = 25 000 does nothing and one at
        // t = 30 000 requests a spare. Nothing happens before preload has created the first ad.
        if (activity != null && preloadedAd != null && nextAdView == null &&
                System.currentTimeMillis() - lastLoadTime >= 30000L) {

            AdCandidates request = new AdCandidates(new NativeAdListener() {
                @Override
                public void onAdLoaded(Context context, View view) {
                    if (view != null) {
                        nextAdView = view;

                        org.greenrobot.eventbus.EventBus.getDefault().post(new AdEvent(0));
                    }
                }

                @Override
                public void onAdLoadFailed(Context context, AdLoadError error) {
                }

                @Override
                public void onAdClicked(Context context) {
                }
            });
            // A spare whose view never arrived is destroyed before the replacement is requested.
            if (nextAd != null) {
                nextAd.destroy(activity);
            }
            nextAd = new NativeAd(activity, AdFactory.createNative(activity, request));

            lastLoadTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns true when a view was placed in the container; returns false when none has loaded or
     * any exception occurs.
     */
    public boolean show(Activity activity, ViewGroup container) {
        try {
            removeAdView();

            // Example: a last swap at 5 000 ms and now at 40 000 ms gives 35 000 > 30 000, so a
            // ready spare replaces the current ad.
            if (System.currentTimeMillis() - lastShowTime > 30000L) {
                if (nextAdView != null) {
                    if (preloadedAd != null) {
                        preloadedAd.destroy(activity);

                        preloadedAd = null;
                    }
                    preloadedAd = nextAd;
                    nextAd = null;

                    adView = nextAdView;
                    nextAdView = null;

                    lastShowTime = System.currentTimeMillis();
                }
            }

            if (adView != null) {
                if (!adShown) {
                    lastShowTime = System.currentTimeMillis();
                }

                adShown = true;



                // The view is detached from any other parent, since addView throws for a view that
                // already has one.
                container.removeAllViews();

                removeAdView();

                container.addView(adView);
                return true;
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Forwards the host's lifecycle to both held ads; skipped for ads not yet created.
     */
    public void onResume() {
        if (preloadedAd != null) {
            preloadedAd.resume();
        }
        if (nextAd != null) {
            nextAd.resume();
        }
    }

    public void onPause() {
        if (preloadedAd != null) {
            preloadedAd.pause();
        }
        if (nextAd != null) {
            nextAd.pause();
        }
    }

    public boolean hasAdView() {
        return adView != null;
    }

    /**
     * Clears every child of adView's parent, not only adView.
     */
    public void removeAdView() {
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
    }

    /**
     * After this, show returns false until preload runs on a new instance.
     */
    public void destroy(Activity activity) {
        if (preloadedAd != null) {
            preloadedAd.destroy(activity);
            preloadedAd = null;
        }
        if (nextAd != null) {
            nextAd.destroy(activity);
            nextAd = null;
        }
        adView = null;
        nextAdView = null;

        instance = null;
    }
}
