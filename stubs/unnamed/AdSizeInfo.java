// Stand-in for Facebook Audience Network internals: requested ad size.
package unnamed;

public class AdSizeInfo {
    private final int width;
    private final int height;

    public AdSizeInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
