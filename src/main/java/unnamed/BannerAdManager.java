/*
 * Keeps one banner ad view and swaps in a freshly loaded banner, with load requests and swaps each
 * spaced at least 30 seconds apart. preload creates the first ad, and its listener stores the
 * loaded view in adView. preloadNext requests a spare into nextAd, whose listener fills
 * nextAdView. show moves the spare into place once it has arrived and 30 s have passed since the
 * last swap, then attaches adView to the given container with a slide-up fade-in. Each non-null
 * loaded view is announced by posting AdEvent(2) on the default EventBus.
 */
package unnamed;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class BannerAdManager {

    /**
     * Created on the first getInstance call; getInstance is synchronized so concurrent callers get
     * the same manager.
     */
    private static BannerAdManager instance;

    /**
     * Spare ad requested by preloadNext; show promotes it to preloadedAd when its view has
     * arrived.
     */
    private BannerAd nextAd;

    /**
     * View delivered by the spare's listener. Non-null means a swap is possible, and it also keeps
     * preloadNext from requesting another spare.
     */
    private View nextAdView;

    /**
     * Ad that currently backs adView; show destroys it when a spare replaces it.
     */
    private BannerAd preloadedAd;

    /**
     * Time of the latest preload or preloadNext request, used to keep spare requests at least 30
     * 000 ms after it.
     */
    private long lastLoadTime;

    /**
     * Time of the last swap or first display; show swaps only when more than 30 000 ms have passed
     * since then, and starting from 0 lets the first ready spare swap at once.
     */
    private long lastShowTime;

    /**
     * View shown in the container, set either by preload's listener or by a swap in show; while it
     * is null show returns false.
     */
    private View adView;

    /**
     * Becomes true on the first successful show, which also restarts the swap timer at that
     * moment.
     */
    private boolean adShown;

    public static synchronized BannerAdManager getInstance() {
        if (instance == null) {
            instance = new BannerAdManager();
        }

        return instance;
    }

    /**
     * Requests the first banner only while none exists. Its view arrives later through the
     * listener, so show returns false until then.
     */
    public synchronized void preload(final Activity activity) {
        if (preloadedAd == null && activity != null) {
            AdCandidates request = new AdCandidates(new BannerAdListener() {
                @Override
                public void onAdLoaded(Context context, View view) {
                    // A null view is ignored, so any earlier adView stays in place.
                    if (view != null) {
                        adView = view;

                        org.greenrobot.eventbus.EventBus.getDefault().post(new AdEvent(2));
                    }
                }

                @Override
                public void onAdClicked(Context context) {
                }

                @Override
                public void onAdLoadFailed(Context context, AdLoadError error) {
                }
            });
            preloadedAd = new BannerAd(activity, AdFactory.createBanner(activity, request));
            // Stamping the request time here also makes preloadNext wait 30 s after the first
            // request.
            lastLoadTime = System.currentTimeMillis();
        }
    }

    public synchronized void preloadNext(final Activity activity) {
        // Example: a first request at t = 0 ms means a call at t = 20 000 does nothing and a call
        // at t = 31 000 requests a spare. A spare whose view has already arrived is never
        // replaced.
        if (activity != null && nextAdView == null && System.currentTimeMillis() - lastLoadTime >= 30000L) {

            AdCandidates request = new AdCandidates(new BannerAdListener() {
                @Override
                public void onAdLoaded(Context context, View view) {
                    if (view != null) {
                        nextAdView = view;

                        org.greenrobot.eventbus.EventBus.getDefault().post(new AdEvent(2));
                    }
                }

                @Override
                public void onAdClicked(Context context) {
                }

                @Override
                public void onAdLoadFailed(Context context, AdLoadError error) {
                }
            });
            // A spare requested earlier whose view never arrived is destroyed before its
            // replacement is created.
            if (nextAd != null) {
                nextAd.destroy(activity);
            }
            nextAd = new BannerAd(activity, AdFactory.createBanner(activity, request));

            lastLoadTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns true when a view was attached to the container, and false when none has loaded or
     * any exception occurs.
     */
    public boolean show(Activity activity, ViewGroup container) {
        try {
            // Detaches the current view before the swap check may replace it.
            removeAdView();

            // Example: lastShowTime at 10 000 ms and now at 45 000 ms gives 35 000 > 30 000, so a
            // ready spare replaces the current ad and the old ad is destroyed.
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
                // On the first display the timer starts now, so the first swap comes at least 30 s
                // after the ad is first shown.
                if (!adShown) {
                    lastShowTime = System.currentTimeMillis();
                }

                adShown = true;

                container.removeAllViews();

                // A View can have only one parent and addView throws otherwise, so the view is
                // detached from any parent before it is added.
                removeAdView();

                container.addView(adView);


                // Starts transparent at 4/5 of the screen height, for example y = 1536 on a
                // 1920-pixel-high display. It then animates to translationY 0 and alpha 1 over 800
                // ms.
                adView.setAlpha(0f);
                adView.setVisibility(View.VISIBLE);
                int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
                adView.setY(screenHeight * 4 / 5);

                adView.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).translationY(0).alpha(1)
                        .setDuration(800)
                        .start();

                return true;
            }

        } catch (Exception e) {
            // Any failure, such as a null container or activity, is printed and ends in a false
            // return.
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Lifecycle hooks kept for callers; the banner needs no work here.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Clears every child of adView's parent, not just adView itself.
     */
    public void removeAdView() {
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
    }
}
