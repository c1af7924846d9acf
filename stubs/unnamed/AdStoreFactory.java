// Stand-in for Facebook Audience Network internals: makes the ad data cache.
package unnamed;

import android.content.Context;

public class AdStoreFactory {

    public static AdStore create(Context context) {
        return new AdStore();
    }
}
