// Stand-in for Facebook Audience Network internals: ad placement types.
package unnamed;

public enum AdPlacementType {
    NATIVE
}
