// Stand-in for Facebook Audience Network internals: per-request SDK set-up.
package unnamed;

import android.content.Context;

public class AdInitializer {

    public AdInitializer(Context context, String appId, String userId, String extras) throws AdException {
    }
}
