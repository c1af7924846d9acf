package unnamed;

import android.app.Activity;

/**
 * Adapter of a rewarded video ad that loads with its {@link AdConfig}.
 */
public abstract class VideoMediationAdapter extends MediationAdapter {

    public abstract void loadAd(Activity activity, AdConfig adConfig, MediationListener listener);

    @Override
    public void load(Activity activity, MediationRequest request, MediationListener listener) {
        loadAd(activity, request.getAdConfig(), listener);
    }
}
