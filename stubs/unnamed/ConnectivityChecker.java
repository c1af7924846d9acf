// Stand-in for Facebook Audience Network internals: connectivity check.
package unnamed;

import android.content.Context;

public class ConnectivityChecker {

    public static boolean isConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
