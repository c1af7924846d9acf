/*
 * Runs a waterfall of ad sources entirely on the main thread. The constructor posts the first
 * loadNext. Each loadNext releases the previous adapter, makes the next one and starts its timer.
 * A SourceListener posts that adapter's answers back through the same handler, where index,
 * adapter and loaded decide whether they count. The waterfall stops at the first loaded ad, after
 * the last candidate fails, or once destroy sets destroyed.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Waterfall over {@link AdCandidates}: makes each adapter from its class name and
 * loads it; an error, an exception or no answer within the timeout moves on to the next candidate.
 * The first ad loaded wins; with none left the request's listener is told that there is no ad.
 */
public class AdMediation {

    /**
     * The listener an adapter reports to.
     */
    public interface MediationListener extends AdLifecycle.Listener {
    }

    // time one ad source gets to answer
    private static final long SOURCE_TIMEOUT = 10000L;

    /**
     * loadNext, the timeout and every adapter answer are run through this main-looper handler, so
     * they run one at a time and never interleave.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Activity activity;

    private AdCandidates request;

    /**
     * Starts at -1 so that the first loadNext increments it to 0, the first candidate; only
     * loadNext changes it.
     */
    private int index = -1;

    private MediationAdapter adapter;

    /**
     * Set by the first onAdLoaded of the current adapter; from then on load failures no longer
     * move the waterfall on.
     */
    private boolean loaded;

    /**
     * Once true, loadNext returns at once and every queued SourceListener runnable fails
     * isCurrent, so nothing more is loaded or reported.
     */
    private boolean destroyed;

    /**
     * Fires SOURCE_TIMEOUT ms after a load starts unless a load, a failure, the next loadNext or
     * destroy removes it; request.get(index) is still the timed-out candidate because every
     * loadNext removes this callback before changing index.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            PrettyLogger.log("ad source timed out: " + request.get(index).getProvider());
            loadNext();
        }
    };

    public AdMediation(Activity activity, AdCandidates request) {
        this.activity = activity;
        this.request = request;
        // With ads disabled no adapter is made: for 3 candidates index becomes 3, the first
        // loadNext moves it to 4, 4 >= 3, and the listener gets "no ad from 3 sources".
        if (AdFactory.isAdDisabled(activity)) {
            PrettyLogger.log("ads disabled");
            index = request.size();
        }
        // Posted rather than called, so the listener is never called before the constructor has
        // returned to its caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadNext();
            }
        });
    }

    private void loadNext() {
        // After destroy nothing more is loaded or reported.
        if (destroyed) {
            return;
        }
        // The old timer is cancelled and the old adapter destroyed and cleared first, so a late
        // timeout or answer from that source no longer counts.
        handler.removeCallbacks(timeout);
        releaseAdapter();
        index++;
        if (index >= request.size()) {
            request.getListener().onAdLoadFailed(activity, new AdLoadError("no ad from " + request.size() + " sources"));
            return;
        }
        AdItem item = request.get(index);
        try {
            // The provider must name a MediationAdapter class with a public no-argument
            // constructor; an unknown name or another type throws here and is caught below.
            adapter = (MediationAdapter) Class.forName(item.getProvider()).newInstance();
            // The timer starts before load, so a source that never answers still moves the
            // waterfall on after 10 s.
            handler.postDelayed(timeout, SOURCE_TIMEOUT);
            adapter.load(activity, new MediationRequest(item.getConfig()), new SourceListener(adapter));
        } catch (Throwable e) {
            PrettyLogger.log("ad source failed: " + item.getProvider() + " " + e);
            handler.removeCallbacks(timeout);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    loadNext();
                }
            });
        }
    }

    private void releaseAdapter() {
        if (adapter != null) {
            adapter.destroy(activity);
            adapter = null;
        }
    }

    /**
     * True only after the current adapter's ad was reported loaded and the adapter still says it
     * is ready.
     */
    public boolean isLoaded() {
        return loaded && adapter != null && adapter.isReady();
    }

    /**
     * Returns false before any ad loaded; otherwise returns whatever the winning adapter's show
     * returns.
     */
    public boolean show() {
        return loaded && adapter != null && adapter.show();
    }

    public void pause() {
        if (adapter != null) {
            adapter.pause();
        }
    }

    public void resume() {
        if (adapter != null) {
            adapter.resume();
        }
    }

    /**
     * Destroys the adapter with the activity passed here, not the one kept by the constructor.
     */
    public void destroy(Activity activity) {
        destroyed = true;
        handler.removeCallbacks(timeout);
        if (adapter != null) {
            adapter.destroy(activity);
            adapter = null;
        }
    }

    /**
     * Hands one adapter's answers to the main thread, where only those of the current adapter count.
     */
    private class SourceListener implements MediationAdapter.MediationListener {

        private final MediationAdapter source;

        SourceListener(MediationAdapter source) {
            this.source = source;
        }

        /**
         * An adapter that was released, whether replaced by the next candidate or destroyed, fails
         * this check, so its late answers are dropped.
         */
        private boolean isCurrent() {
            return !destroyed && source == adapter;
        }

        @Override
        public void onAdLoaded(final Context context, final View view) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the first load of the current source is reported; removing the timer
                    // keeps the waterfall from moving on after the win.
                    if (isCurrent() && !loaded) {
                        handler.removeCallbacks(timeout);
                        loaded = true;
                        request.getListener().onAdLoaded(context, view);
                    }
                }
            });
        }

        @Override
        public void onAdLoadFailed(final Context context, final AdLoadError error) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A failure after a load has been reported is ignored; otherwise the waterfall
                    // tries the next candidate.
                    if (isCurrent() && !loaded) {
                        PrettyLogger.log("ad source failed: " + error);
                        loadNext();
                    }
                }
            });
        }

        @Override
        public void onAdClicked(final Context context) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Clicks and closes pass on even after the load, but only from the winning
                    // adapter.
                    if (isCurrent()) {
                        request.getListener().onAdClicked(context);
                    }
                }
            });
        }

        @Override
        public void onAdClosed(final Context context) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCurrent()) {
                        request.getListener().onAdClosed(context);
                    }
                }
            });
        }
    }
}
