package unnamed;

import android.app.Activity;

/**
 * Adapter of a native card ad that loads with an {@link AdRequest}.
 */
public abstract class NativeCardAdapter extends MediationAdapter {

    protected final Object lock = new Object();

    public abstract void load(Activity activity, AdRequest request, MediationListener listener);

    @Override
    public void load(Activity activity, MediationRequest request, MediationListener listener) {
        load(activity, new AdRequest(request.getAdConfig()), listener);
    }
}
