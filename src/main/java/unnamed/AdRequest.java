package unnamed;

import android.content.Context;

/**
 * {@link MediationRequest} as some adapters name it.
 */
public class AdRequest extends MediationRequest {

    public AdRequest(AdConfig adConfig) {
        super(adConfig);
    }

    // The request NativeAdLoader sends: only its ad config is used
    public AdRequest(Context context, AdNetworkSettings settings, String placementId, AdSizeInfo sizeInfo,
            AdConfig adConfig, AdEventSink eventSink, Object extra, Object adapterType, int count,
            boolean testMode, String urlPrefix, AdInitializer initializer, AdDisplayHelper displayHelper) {
        this(adConfig);
    }
}
