package unnamed;

import android.app.Activity;

/**
 * {@link AdMediation} of a full-screen ad.
 */
public class InterstitialAd2 extends AdMediation {

    public InterstitialAd2(Activity activity, AdCandidates request) {
        super(activity, request);
    }
}
