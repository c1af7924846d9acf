/*
 * Sends each message to one of two places: with a context whose user has debugging on, it is
 * appended to the debug file; in every other case it goes to PrettyLogger. Exceptions and Errors
 * from either path are caught and printed.
 */
package unnamed;

import android.content.Context;

import com.dralavia.videodownloaderforinstagram.vo.User;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Developer traces: appended with a time stamp to a file in the crash folder while debugging is
 * enabled, otherwise given to PrettyLogger. Never throws; the context may be null.
 */
public class DebugLog {

    /**
     * The file lives in DeviceInfo's crash directory and is only ever appended to, never truncated
     * here.
     */
    private static final String FILE_NAME = "debug_log.txt";

    private static DebugLog instance;

    public static synchronized DebugLog getInstance() {
        if (instance == null) {
            instance = new DebugLog();
        }
        return instance;
    }

    public static void log(Context context, String message) {
        try {
            // A null context skips the user lookup and goes straight to PrettyLogger.
            if (context != null && User.getInstance(context).isDebugEnable) {
                append(context, message);
            } else {
                PrettyLogger.log(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void logThrowable(Throwable throwable) {
        // Passes a null context, so stack traces always go to PrettyLogger and never to the file.
        log(null, StringUtils.getStackTraceString(throwable));
    }

    /**
     * Synchronized so that lines written from several threads do not interleave; each line is
     * "yyyy-MM-dd HH:mm:ss.SSS message" in US locale.
     */
    private static synchronized void append(Context context, String message) throws IOException {
        FileWriter writer = new FileWriter(new File(DeviceInfo.getCrashDir(context), FILE_NAME), true);
        try {
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                    + " " + message + "\n");
        } finally {
            // Closed in finally so that a failed write does not leave the file open.
            writer.close();
        }
    }
}
