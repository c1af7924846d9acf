// Stand-in for Facebook Audience Network internals: placement type of an ad config.
package unnamed;

public class AdAdapterFactory {

    public static AdAdapterFactory fromConfig(AdConfig config) {
        return new AdAdapterFactory();
    }

    public AdPlacementType getType() {
        return AdPlacementType.NATIVE;
    }
}
