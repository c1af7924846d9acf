/*
 * Fetches native ads for one placement through AdRequestManager and turns the returned placement
 * entries into native ad objects for a registered listener. loadAd builds a request and hands it
 * to the request manager, and results come back to this object through onAdResponse or onAdError.
 * While autoRefresh is set, both callbacks post refreshRunnable on the handler, and that task
 * calls loadAd again. The result is a repeating load cycle that runs until stopAutoRefresh clears
 * the flag and removes the pending run.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.facebook.ads.f;
import com.facebook.ads.l;
import com.facebook.ads.internal.adapters.h;
import com.facebook.ads.internal.adapters.i;
import com.facebook.ads.internal.adapters.q;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests native ads for a placement and reloads them periodically while
 * auto refresh is enabled.
 */
public class NativeAdLoader implements AdRequestManager.AdResponseListener {

    static {
        // Runs once when the class is loaded, before any instance exists.
        SdkInitializer.initialize();
    }

    private final Context context;
    private final String placementId;
    private final AdConfig config;
    private final f adSize;
    private final AdEventSink eventSink;
    private final int count;
    private final AdRequestManager requestManager;
    private final Handler handler;
    private final Runnable refreshRunnable;
    private final AdStore adStore;

    /**
     * Starts true in the constructor, and both response callbacks read it to decide whether to
     * schedule the next load.
     */
    private boolean autoRefresh;
    /**
     * Replaced on each successful response, and buildAdList consumes its entries.
     */
    private AdPlacement placement;
    private NativeAdListener listener;

    /**
     * Posted as refreshRunnable. It reaches the loader through getReferent and does nothing when
     * that returns null.
     */
    private static final class LoadRetryTask extends WeakReferenceTask<NativeAdLoader> {

        public LoadRetryTask(NativeAdLoader nativeAd) {
            super(nativeAd);
        }

        @Override
        public void run() {
            NativeAdLoader referent = getReferent();
            if (referent != null) {
                // load only when connected, otherwise check again in 5 seconds
                if (ConnectivityChecker.isConnected(referent.context)) {
                    referent.loadAd();
                } else {
                    // Reposts itself, so while offline it keeps checking every 5000 ms and loads
                    // only once the device is connected.
                    referent.handler.postDelayed(referent.refreshRunnable, 5000L);
                }
            }
        }
    }

    public NativeAdLoader(Context context, String placementId, AdConfig config, f adSize, AdEventSink eventSink,
            int count, EnumSet<l.b> adTypes) {
        this.context = context;
        this.placementId = placementId;
        this.config = config;
        this.adSize = adSize;
        this.eventSink = eventSink;
        this.count = count;

        this.requestManager = new AdRequestManager(context);
        this.requestManager.setListener(this);
        this.autoRefresh = true;
        // A Handler built with no arguments is tied to the Looper of the constructing thread, so
        // refresh runs happen on that thread.
        this.handler = new Handler();
        this.refreshRunnable = new LoadRetryTask(this);
        this.adStore = AdStoreFactory.create(context);

        AdPrefetcher.getInstance(context).start();
    }

    private List<h> buildAdList() {
        AdPlacement p = placement;

        // Entries are pulled with nextEntry until it returns null. The entry count only sets the
        // list's initial capacity.
        AdEntry e = p.nextEntry();
        final List<h> ads = new ArrayList<h>(p.getEntryCount());
        while (e != null) {
            String adData = e.getAdapterName();
            final com.facebook.ads.internal.adapters.a adapter = q.a(adData, AdPlacementType.NATIVE);
            // An adapter resolved by name is skipped unless it exists and reports the NATIVE
            // placement type, which is what makes the cast below valid.
            if (adapter != null && adapter.d() == AdPlacementType.NATIVE) {
                Map<String, Object> localExtras = new HashMap<String, Object>();
                localExtras.put("data", e.getData());
                localExtras.put("definition", p.getDefinition());

                h nativeAd = (h) adapter;

                nativeAd.a(
                        context,
                        new i() {
                            @Override
                            public void a(h ad) {
                                // An ad enters the result only through this success callback. The
                                // error callback and the other two callbacks leave the list
                                // unchanged.
                                ads.add(ad);
                            }

                            @Override
                            public void a(h ad, AdError adError) {
                            }

                            @Override
                            public void b(h ad) {
                            }

                            @Override
                            public void c(h ad) {
                            }

                        }, adStore, localExtras, l.A());
            }

            e = p.nextEntry();
        }
        return ads;
    }

    /**
     * Load ads list into memory
     * 
     */
    public void loadAd() {
        AdInitializer adInitializer;
        try {
            // If construction fails, the error goes through onAdError, which also schedules a
            // retry when auto refresh is on.
            adInitializer = new AdInitializer(context, null, null, null);
        } catch (AdException e) {
            this.onAdError(AdError.fromException(e));
            return;
        }

        // Size info is passed only when an ad size was given, otherwise null.
        AdRequest adRequest = new AdRequest(
                context,
                new AdNetworkSettings(context, false),
                placementId,
                adSize != null ? new AdSizeInfo(adSize.b(), adSize.a()) : null,
                config,
                eventSink,
                null,
                q.a(AdAdapterFactory.fromConfig(config).getType()),
                count,
                com.facebook.ads.e.a(context),
                com.facebook.ads.e.b(),
                adInitializer,
                AdDisplayHelper.from(AppInfo.getDisplayMode(context)));

        requestManager.loadAds(adRequest);
    }
    
    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdResponse(AdResponse response) {
        AdPlacement p = response.getPlacement();
        // A response without a placement throws instead of being reported to the listener.
        if (p == null) {
            throw new IllegalStateException("no placement in response");
        }

        // The next load is scheduled before ads are built, so a later NO_FILL still leads to a
        // refresh. The interval goes straight to postDelayed, so it is in milliseconds, and 0
        // falls back to 1000*60*30 = 1,800,000 ms.
        if (this.autoRefresh) {
            long refreshInterval = p.getDefinition().getRefreshInterval();
            if (refreshInterval == 0) {
                refreshInterval = 1000 * 60 * 30L; // Refresh 30 minutes after
            }
            handler.postDelayed(refreshRunnable, refreshInterval);
        }

        this.placement = p;
        List<h> ads = buildAdList();
        if (listener != null) {
            if (ads.isEmpty()) {
                // An empty list is reported as NO_FILL with an empty message, for example when no
                // entry resolved to a native adapter.
                listener.onAdLoadError(AdError.create(AdErrorType.NO_FILL, ""));
            } else {
                // notify to listener
                listener.onAdsLoaded(ads);
            }
        }
    }

    @Override
    public void onAdError(AdError error) {
        if (this.autoRefresh) {
            // Failures always wait the fixed 30 minutes, while responses may use the placement's
            // own interval.
            handler.postDelayed(refreshRunnable, 1000 * 60 * 30L);
        }
        if (listener != null)
            listener.onAdLoadError(error);
    }

    public void destroy() {
    }

    public void stopAutoRefresh() {
        // Clearing the flag keeps callbacks that arrive later from scheduling again, and
        // removeCallbacks drops any run already posted.
        this.autoRefresh = false;
        handler.removeCallbacks(refreshRunnable);
    }

    public interface NativeAdListener {

        /**
         * Called when ads loaded
         * 
         * @param ads
         */
        public void onAdsLoaded(List<h> ads);

        public void onAdLoadError(AdError adError);
    }
}
