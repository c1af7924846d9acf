// Stand-in for Facebook Audience Network internals: display mode of a request.
package unnamed;

public class AdDisplayHelper {

    public static AdDisplayHelper from(int displayMode) {
        return new AdDisplayHelper();
    }
}
