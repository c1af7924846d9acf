package unnamed;

import android.os.Bundle;

/**
 * The ad source config as the factory and the adapters name it; the same data as {@link AdParams}.
 */
public class AdConfig extends AdParams {

    public AdConfig(String id) {
        super(id);
    }

    public String getId() {
        return getAdId();
    }

    public String getAdUnitId() {
        return getAdId();
    }

    public Bundle getBundle() {
        return getExtras();
    }

    public Bundle getParams() {
        return getExtras();
    }

    public AdParams getAdParams() {
        return this;
    }
}
