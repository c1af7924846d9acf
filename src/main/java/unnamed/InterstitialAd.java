package unnamed;

import android.app.Activity;

/**
 * {@link AdMediation} of a full-screen ad.
 */
public class InterstitialAd extends AdMediation {

    public InterstitialAd(Activity activity, AdCandidates request) {
        super(activity, request);
    }
}
