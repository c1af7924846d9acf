/*
 * Bridges the waterfall's generic calls to banner subclasses: load rewraps the request's config as
 * an AdRequest, and pause and resume become onPause and onResume.
 */
package unnamed;

import android.app.Activity;

/**
 * Adapter of a banner ad that loads with an {@link AdRequest}.
 */
public abstract class BannerAdapter extends MediationAdapter {

    /**
     * A shared monitor that subclasses may synchronize on.
     */
    protected final Object lock = new Object();

    public abstract void load(Activity activity, AdRequest request, MediationListener listener);

    public abstract void onPause();

    public abstract void onResume();

    @Override
    public void load(Activity activity, MediationRequest request, MediationListener listener) {
        load(activity, new AdRequest(request.getAdConfig()), listener);
    }

    @Override
    public void pause() {
        onPause();
    }

    @Override
    public void resume() {
        onResume();
    }
}
