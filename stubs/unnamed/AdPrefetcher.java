// Stand-in for Facebook Audience Network internals: background prefetch of ad assets (nothing to prefetch here).
package unnamed;

import android.content.Context;

public class AdPrefetcher {
    private static AdPrefetcher instance;

    public static synchronized AdPrefetcher getInstance(Context context) {
        if (instance == null) {
            instance = new AdPrefetcher();
        }
        return instance;
    }

    public void start() {
    }
}
