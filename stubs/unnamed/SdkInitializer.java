// Stand-in for Facebook Audience Network internals: SDK start-up hook.
package unnamed;

public class SdkInitializer {

    public static void initialize() {
    }
}
