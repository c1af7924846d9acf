/*
 * Opens this app's own store page, built from its package name, through MarketLauncher.
 */
package unnamed;

import android.content.Context;

/**
 * Store links of this app.
 */
public class MarketUtils {

    public static void openAppInMarket(Context context) {
        MarketLauncher.getInstance().openUrl(context, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
    }
}
