package unnamed;

import android.app.Activity;

/**
 * An ad network's adapter, made by {@link AdMediation} from its class name.
 */
public abstract class MediationAdapter {

    /**
     * The listener the waterfall hands to its adapters.
     */
    public interface MediationListener extends AdMediation.MediationListener {
    }

    public abstract void load(Activity activity, MediationRequest request, MediationListener listener);

    public abstract void destroy(Activity activity);

    public boolean isReady() {
        return false;
    }

    public boolean show() {
        return false;
    }

    public void pause() {
    }

    public void resume() {
    }
}
