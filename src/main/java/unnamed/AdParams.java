package unnamed;

import android.os.Bundle;

/**
 * Id of one ad source (ad unit / slot id) and the extras handed to its adapter.
 */
public class AdParams {

    private String id;

    private Bundle extras = new Bundle();

    public AdParams(String id) {
        this.id = id;
    }

    public String getAdId() {
        return id;
    }

    public Bundle getExtras() {
        return extras;
    }
}
