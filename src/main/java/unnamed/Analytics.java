/*
 * Sends analytics events to Firebase helpers only when the user has enabled analytics and the ad
 * library does not report a restriction. Errors skip that check and always go to the crash
 * reporter.
 */
package unnamed;

import android.content.Context;

import com.dralavia.videodownloaderforinstagram.vo.User;
import com.obrobex.baseadlib.AdLibConfig;
import com.obrobex.firebase_analytics.FirebaseAnalyticsHelper;
import com.obrobex.firebase_analytics.FirebaseEventLogger;

public class Analytics {

    /**
     * The user flag is checked first, and the ad-library restriction is consulted only when the
     * flag is set.
     */
    private static boolean isGaEnabled(Context context) {
        if (User.getInstance(context).isEnableGa()) {

            return !AdLibConfig.isRestricted(context);
        } else {
            return false;
        }
    }

    public static void logEvent(Context c, String event) {
        if (isGaEnabled(c)) {
            FirebaseEventLogger.logEvent(c, event);
        }
    }

    public static void logEventWithParam(Context c, String first, String last) {
        if (isGaEnabled(c)) {
            FirebaseAnalyticsHelper.logSelectContent(c, first, last);
        }
    }

    /**
     * Writes "first-last" to the debug log whether or not analytics is enabled; for example ("a",
     * "b") logs "a-b".
     */
    public static void logEventWithLabel(Context c, String first, String last, String label) {
        logEventWithParam(c, first, last);
        DebugLog.log(c, first + "-" + last);
    }

    /**
     * Ignores the analytics opt-in, and only the context and throwable reach the reporter.
     */
    public static void logError(Context c, String tag, Throwable t, boolean all) {
        CrashReporter.getInstance().report(c, t);
    }
}
