/*
 * Keeps one lazily created reporter. Each call checks isEnabled first and only then passes the
 * throwable or message to Crashlytics. Both Exceptions and Errors are caught and printed, so a
 * caller never sees a failure from reporting.
 */
package unnamed;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.dralavia.videodownloaderforinstagram.vo.User;

/**
 * Sends breadcrumbs and non-fatal reports to Crashlytics, once Fabric was started and while the
 * user's Fabric switch is on. Never throws.
 */
public class CrashReporter {

    private static CrashReporter instance;

    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    /**
     * Catching Error as well means that a Crashlytics call failing at link time is printed rather
     * than thrown.
     */
    public void report(Context context, Throwable throwable) {
        try {
            if (isEnabled(context)) {
                Crashlytics.logException(throwable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void log(Context context, String message) {
        try {
            if (isEnabled(context)) {
                Crashlytics.log(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Checked on every call, so switching the user's Fabric setting off stops reports at once;
     * before Fabric has started, nothing is sent.
     */
    private static boolean isEnabled(Context context) {
        return Fabric.isInitialized() && User.getInstance(context).isEnableFabric();
    }
}
