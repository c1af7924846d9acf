package unnamed;

import java.util.ArrayList;

/**
 * The ordered candidates of one ad place and the listener told about the result.
 */
public class AdCandidates extends ArrayList<AdItem> {

    private BannerAdListener listener;

    public AdCandidates(BannerAdListener listener) {
        this.listener = listener;
    }

    public BannerAdListener getListener() {
        return listener;
    }
}
