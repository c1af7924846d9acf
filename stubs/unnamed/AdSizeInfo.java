// Stand-in for Facebook Audience Network internals: requested ad size.
package unnamed;

public class AdSizeInfo {

    public AdSizeInfo(int width, int height) {
    }
}
