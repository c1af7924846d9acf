// Stand-in for Fabric (io.fabric.sdk.android.Fabric), as the project names it: records that the Crashlytics kit was started.
package unnamed;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private static volatile boolean initialized;
    private static final FabricLogger logger = new FabricLogger();

    public static void with(Context context, Crashlytics crashlytics) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static FabricLogger getLogger() {
        return logger;
    }

    public static class FabricLogger {
        public void log(String tag, String message) {
            Log.d(tag, message);
        }
    }
}
