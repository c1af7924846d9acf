package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.vo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Throwable handedOn;

    @Before
    public void setUp() {
        Fresh.reset();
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
        assertEquals(1000, CrashHandler.getGlobalPreferences(app).getInt("anr_tracker", 0));
        crash(new IllegalStateException("again"), "main");
        assertEquals(1001, CrashHandler.getGlobalPreferences(app).getInt("anr_tracker", 0));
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
        assertEquals(1, ShadowLog.getLogsForTag("Crashlytics").size());
    }

    private void crash(final Throwable crash, String threadName) throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (crash instanceof RuntimeException) {
                    throw (RuntimeException) crash;
                }
                throw new IllegalStateException(crash);
            }
        }, threadName);
        thread.start();
        thread.join(5000);
    }

    private static <T extends Throwable> T thrownAt(T crash, String className) {
        crash.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, "run", "X.java", 1)});
        return crash;
    }
}
