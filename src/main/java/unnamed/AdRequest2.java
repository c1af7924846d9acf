package unnamed;

import java.util.ArrayList;

/**
 * The ordered candidates of one ad place and the listener told about the result.
 */
public class AdRequest2 extends ArrayList<AdItem> {

    private BannerAdListener listener;

    public AdRequest2(BannerAdListener listener) {
        this.listener = listener;
    }

    public BannerAdListener getListener() {
        return listener;
    }
}
