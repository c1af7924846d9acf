/*
 * Installs CrashHandler as the default uncaught-exception handler and crashes real threads to
 * check what it does. It counts crashes in global preferences, hands each crash on to the previous
 * handler and turns ads off for ad and WebView crashes. It also turns off Crashlytics or analytics
 * when they fail themselves. The last test encodes a crash with a long cause chain through
 * SessionEventEncoder and walks the protobuf output to count the nested causes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.vo.User;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Throwable handedOn;

    @Before
    public void setUp() {
        Fresh.reset();
        // This recording handler must be the default before the next line runs; the first test
        // expects the crash to arrive here, so with the two lines swapped handedOn would stay
        // null.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                handedOn = ex;
            }
        });
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(app));
    }

    @Test
    public void crashIsCountedAndHandedToTheSystem() throws InterruptedException {
        assertFalse(CrashHandler.getAnrUuid(app).isEmpty());
        IllegalStateException crash = new IllegalStateException("boom");
        crash(crash, "main");
        assertSame(crash, handedOn);
        // The anr_tracker counter reads 1000 after the first crash and 1001 after the second, one
        // step per crash.
        assertEquals(1000, CrashHandler.getGlobalPreferences(app).getInt("anr_tracker", 0));
        crash(new IllegalStateException("again"), "main");
        assertEquals(1001, CrashHandler.getGlobalPreferences(app).getInt("anr_tracker", 0));
        // An ordinary crash on the main thread leaves ads on.
        assertFalse(AdFactory.isAdDisabled(app));
    }

    @Test
    public void crashesOfAdsOrWebViewTurnAdsOff() throws InterruptedException {
        Throwable[] crashes = {
                thrownAt(new NullPointerException(), "com.google.android.gms.ads.internal.Loader"),
                new SecurityException("needs READ_GSERVICES"),
                new RuntimeException("Cannot load WebView"),
                new RuntimeException("ad failed")};
        String[] threads = {"main", "main", "main", "AdWorker(1)"};
        for (int i = 0; i < crashes.length; i++) {
            // Clearing the preferences first undoes the previous case's switch-off, so each crash
            // has to turn ads off on its own.
            CrashHandler.getGlobalPreferences(app).edit().clear().commit();
            crash(crashes[i], threads[i]);
            assertTrue("crash " + i, AdFactory.isAdDisabled(app));
        }
    }

    @Test
    public void crashInsideCrashlyticsStopsItsReports() throws InterruptedException {
        Fabric.with(app, new Crashlytics());
        CrashReporter.getInstance().report(app, new Exception("caught"));
        assertEquals(1, ShadowLog.getLogsForTag("Crashlytics").size());

        crash(thrownAt(new IllegalStateException(), "com.crashlytics.android.core.Writer"), "main");
        assertFalse(User.getInstance(app).isEnableFabric());
        CrashReporter.getInstance().report(app, new Exception("caught"));
        // Still one: after the crash traced into Crashlytics code, reporting is off and the second
        // report logs nothing.
        assertEquals(1, ShadowLog.getLogsForTag("Crashlytics").size());
    }

    @Test
    public void aSecurityExceptionInsideAnalyticsStopsItsEvents() throws InterruptedException {
        crash(thrownAt(new SecurityException("denied"), "com.google.android.gms.analytics.Tracker"), "main");
        assertFalse(User.getInstance(app).isEnableGa());
        Analytics.logEvent(app, "event");
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
    }

    @Test
    public void aCrashWithADeepCauseChainIsWrittenWithTheSizesItHas() throws IOException {
        Throwable crash = new IllegalStateException("root");
        for (int i = 0; i < 10; i++) {
            crash = new RuntimeException("wrapped " + i, crash);
        }
        LogBuffer noLog = new LogBuffer() {
            public ByteString getLogData() {
                return null;
            }

            public void clear() {
            }
        };
        ByteString.Output bytes = ByteString.newOutput();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        SessionEventEncoder.writeEvent(out, 1L, "crash", new ExceptionInfo(crash, trace -> trace), Thread.currentThread(),
                new StackTraceElement[0], new Thread[0], new ArrayList<>(), null, noLog, null, 1, "app", null, null, 0, false, 0L, 0L);
        out.flush();

        // event > app execution > threads > exception, then one nested cause per level up to the maximum depth of eight
        ByteString exception = field(field(field(field(bytes.toByteString(), 10), 3), 1), 2);
        int depth = 1;
        for (ByteString cause = field(exception, 6); cause != null; cause = field(cause, 6)) {
            depth++;
        }
        // The chain has eleven levels, the root plus ten wrappers, but only eight are written.
        assertEquals(8, depth);
    }

    /** The first length-delimited field of the given number in a message, or null. */
    private static ByteString field(ByteString message, int number) throws IOException {
        CodedInputStream in = message.newCodedInput();
        for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
            // A length-delimited field's tag is its number shifted left three bits, with wire type
            // 2 in the low bits, so field 10 has tag 82 and field 6 has tag 50.
            if (tag == (number << 3 | 2)) {
                return in.readBytes();
            }
            // Other fields, including ones that are not length-delimited, are skipped whole;
            // readTag returns 0 at the end of the message.
            in.skipField(tag);
        }
        return null;
    }

    private void crash(final Throwable crash, String threadName) throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runtime exceptions are thrown as they are, so the handler sees the very object
                // that the test passed.
                if (crash instanceof RuntimeException) {
                    throw (RuntimeException) crash;
                }
                throw new IllegalStateException(crash);
            }
        }, threadName);
        thread.start();
        // The join waits up to five seconds for the handler to finish before the caller checks its
        // effects.
        thread.join(5000);
    }

    private static <T extends Throwable> T thrownAt(T crash, String className) {
        // The single frame makes the crash look as if it was thrown from className, and that frame
        // is the stack the handler's checks see.
        crash.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, "run", "X.java", 1)});
        return crash;
    }
}
