package unnamed;

/**
 * One candidate of a waterfall: the adapter class name, its placement ("h", "r" or "n") and its config.
 */
public class AdItem {

    private String provider;

    private String placement;

    private AdConfig config;

    public AdItem(String provider, String placement, AdConfig config) {
        this.provider = provider;
        this.placement = placement;
        this.config = config;
    }

    public String getProvider() {
        return provider;
    }

    public String getPlacement() {
        return placement;
    }

    public AdConfig getConfig() {
        return config;
    }
}
