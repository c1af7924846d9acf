package unnamed;

import android.app.Activity;

/**
 * Adapter of a native ad; a subclass overrides either load or loadAd.
 */
public abstract class NativeMediationAdapter extends MediationAdapter {

    @Override
    public void load(Activity activity, MediationRequest request, MediationListener listener) {
        loadAd(activity, request.getAdConfig(), listener);
    }

    public void loadAd(Activity activity, AdConfig adConfig, MediationListener listener) {
    }
}
