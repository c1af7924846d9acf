package unnamed;

import android.app.Activity;

/**
 * {@link AdMediation} of a banner ad place.
 */
public class BannerAd extends AdMediation {

    public BannerAd(Activity activity, AdRequest2 request) {
        super(activity, request);
    }
}
