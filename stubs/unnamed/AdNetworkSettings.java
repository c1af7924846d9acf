// Stand-in for Facebook Audience Network internals: network settings of a request.
package unnamed;

import android.content.Context;

public class AdNetworkSettings {

    public AdNetworkSettings(Context context, boolean testMode) {
    }
}
