package unnamed;

import android.app.Activity;

/**
 * {@link AdMediation} of a native ad place.
 */
public class NativeAd2 extends AdMediation {

    public NativeAd2(Activity activity, AdCandidates request) {
        super(activity, request);
    }
}
