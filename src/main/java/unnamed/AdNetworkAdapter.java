/*
 * Bridges the waterfall's generic load to subclasses: the request's config is rewrapped as
 * AdLoadParams, the listener is passed on as an AdLifecycle.Listener, and isReady answers from the
 * subclass's isLoaded.
 */
package unnamed;

import android.app.Activity;

/**
 * Adapter of a full-screen ad that loads with {@link AdLoadParams}.
 */
public abstract class AdNetworkAdapter extends MediationAdapter {

    public abstract void load(Activity activity, AdLoadParams params, AdLifecycle.Listener listener);

    public abstract boolean isLoaded();

    @Override
    public void load(Activity activity, MediationRequest request, MediationListener listener) {
        load(activity, new AdLoadParams(request.getAdConfig()), (AdLifecycle.Listener) listener);
    }

    @Override
    public boolean isReady() {
        return isLoaded();
    }
}
