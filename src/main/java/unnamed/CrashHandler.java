package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralavia.videodownloaderforinstagram.vo.User;

import java.util.Random;

/**
 * Handles uncaught exceptions thrown by the application.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Constructor for the CrashHandler class.
     *
     * @param context The application context.
     */
    public CrashHandler(final Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        String uuid = getAnrUuid(context);
        if (uuid.equals("")) {
            Random random = new Random();
            uuid = "" + random.nextLong();
            setAnrUuid(context, uuid);
        }
    }


    /**
     * Gets the global SharedPreferences object for the given context.
     *
     * @param context The context in which to get the SharedPreferences object.
     * @return The global SharedPreferences object.
     */
    public static SharedPreferences getGlobalPreferences(final Context context) {
        return context.getSharedPreferences("Global", Context.MODE_PRIVATE);
    }

    /**
     * Get the unique identifier for anr report.
     *
     * @param context The application context.
     * @return The unique identifier for anr report.
     */
    public static String getAnrUuid(Context context) {
        return getGlobalPreferences(context).getString("anr_uuid", "");
    }

    /**
     * Stores the unique identifier for anr report.
     *
     * @param context The application context.
     * @param uuid    The unique identifier.
     */
    public static void setAnrUuid(Context context, String uuid) {
        getGlobalPreferences(context).edit().putString("anr_uuid", uuid).apply();
    }

    /**
     * Return the anr tracker.
     *
     * @param context The application context.
     * @return The anr tracker.
     */
    public int getAnrTracker(Context context) {
        return getGlobalPreferences(context).getInt("anr_tracker", 0);
    }

    /**
     *
     * Stores the anr tracker.
     * @param context The application context.
     * @param tracker The tracker.
     */
    public void setAnrTracker(Context context, int tracker) {
        getGlobalPreferences(context).edit().putInt("anr_tracker", tracker).commit();
    }

    /**
     * Handles all uncaught exceptions thrown by the application. It updates the anr tracker, turns off
     * the components found in the crash, and delegates to the default exception handler.
     *
     * @param thread The thread on which the uncaught exception was thrown.
     * @param ex     The throwable object that was thrown but not caught.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        int tracker = getAnrTracker(context);
        if (tracker < 1000) {
            tracker = 1000;
        } else {
            tracker++;
        }
        setAnrTracker(context, tracker);
        StackTraceElement[] trace = ex.getStackTrace();
        String exMsg = "";
        if (ex.getClass() != null) {
            exMsg = exMsg + ex.getClass().getName();
        }
        if (exMsg.equals("java.lang.NullPointerException") || exMsg.equals("java.lang.IllegalArgumentException")) {
            for (StackTraceElement traceElement : trace) {
                String className = "" + traceElement.getClassName();
                if (className.contains("zo")
                        && traceElement.getMethodName().equals("a")
                        && traceElement.getLineNumber() == 172) {
                    AdFactory.disableAds(context);
                }
                if (className.contains("android.webkit.WebViewClassic")) {
                    AdFactory.disableAds(context);
                }
                if (className.contains("com.google.android.gms.ads")) {
                    AdFactory.disableAds(context);
                }
                if (className.contains("com.android.webview.chromium")) {
                    AdFactory.disableAds(context);
                }
            }
        } else if (exMsg.equals("java.lang.SecurityException")) {
            String msg = "" + ex.getMessage();
            if (msg.contains("READ_GSERVICES")) {
                AdFactory.disableAds(context);
            }
        }
        if (exMsg.equals("java.lang.SecurityException")) {
            for (StackTraceElement traceElement : trace) {
                String className = "" + traceElement.getClassName();
                if (className.contains("com.google.android.gms.analytics")) {
                    User.getInstance(context).setEnableGa(false);
                    User.getInstance(context).setGaErrorTime(System.currentTimeMillis());
                    User.getInstance(context).save(context);
                }
            }
        }
        String msg = "" + ex.getMessage();
        if (msg.contains("Cannot load WebView")) {
            AdFactory.disableAds(context);
        }
        if (thread.getName() != null && thread.getName().contains("AdWorker")) {
            AdFactory.disableAds(context);
        }
        for (StackTraceElement traceElement : trace) {
            String className = "" + traceElement.getClassName();
            if (className.contains("com.crashlytics.android")
                    || className.contains("io.fabric.sdk.android")) {
                // the crash came from Fabric, so turn Fabric off
                User.getInstance(context).setEnableFabric(false);
                User.getInstance(context).setFabricErrorTime(System.currentTimeMillis());
                User.getInstance(context).save(context);
            }
            if (className.contains("mobvista")) {
                User.getInstance(context).setEnableMobvista(false);
                User.getInstance(context).setMobvistaErrorTime(System.currentTimeMillis());
                User.getInstance(context).save(context);
            }
        }


        defaultHandler.uncaughtException(thread, ex);
    }
}
