// Stand-in for Facebook Audience Network internals: the ad server's answer.
package unnamed;

public class AdResponse {
    private final AdPlacement placement;

    public AdResponse(AdPlacement placement) {
        this.placement = placement;
    }

    public AdPlacement getPlacement() {
        return placement;
    }
}
