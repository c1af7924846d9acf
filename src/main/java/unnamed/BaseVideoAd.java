package unnamed;

import android.app.Activity;

/**
 * Adapter of a rewarded video ad that loads with an {@link AdRequest}.
 */
public abstract class BaseVideoAd extends MediationAdapter {

    public abstract void load(Activity activity, AdRequest request, AdMediation.MediationListener listener);

    @Override
    public void load(Activity activity, MediationRequest request, MediationListener listener) {
        load(activity, new AdRequest(request.getAdConfig()), (AdMediation.MediationListener) listener);
    }
}
