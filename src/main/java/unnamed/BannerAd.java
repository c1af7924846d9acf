package unnamed;

import android.app.Activity;

/**
 * {@link AdMediation} of a banner ad place.
 */
public class BannerAd extends AdMediation {

    public BannerAd(Activity activity, AdCandidates request) {
        super(activity, request);
    }
}
