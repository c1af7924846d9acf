package unnamed;

import android.app.Activity;

/**
 * {@link AdMediation} of a native ad place.
 */
public class NativeAd extends AdMediation {

    public NativeAd(Activity activity, AdCandidates request) {
        super(activity, request);
    }
}
