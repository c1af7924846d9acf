/*
 * Robolectric tests of app start-up: the crash handler, FileDownloader's context, an HTTP client
 * with 20-second timeouts, and whether Fabric starts given a saved error time. Each test first
 * clears static state with Fresh.reset. The client is set off the main thread, so the tests poll
 * until it appears. restart reruns onCreate after joining earlier start-up threads and clearing
 * the Fabric flag and the client by reflection.
 */
package com.dralavia.videodownloaderforinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dralavia.videodownloaderforinstagram.vo.User;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import unnamed.CrashHandler;
import unnamed.Fabric;
import unnamed.HttpClientProvider;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Fresh.reset();
    }

    @Test
    public void startUpPreparesDownloadsCrashCaptureAndTheHttpClient() {
        assertTrue(app instanceof App);
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals(app, FileDownloadHelper.getAppContext());
        // Polls at most 50 times with Start.idle(20), since the client is set on another thread.
        for (int i = 0; i < 50 && HttpClientProvider.getHttpClient().connectTimeoutMillis() != 20000; i++) {
            Start.idle(20);
        }
        assertEquals(20000, HttpClientProvider.getHttpClient().connectTimeoutMillis());
        assertEquals(20000, HttpClientProvider.getHttpClient().readTimeoutMillis());
        assertTrue(Fabric.isInitialized());
    }

    @Test
    public void crashReportingStaysOffForAWeekAfterAFabricCrash() throws Exception {
        User.getInstance(app).setEnableFabric(false);
        // Six days after the saved error, still inside the week, Fabric stays off.
        User.getInstance(app).setFabricErrorTime(System.currentTimeMillis() - 6 * 24 * 3600 * 1000L);
        restart();
        assertFalse(Fabric.isInitialized());

        // Eight days on, past the week, Fabric starts again.
        User.getInstance(app).setFabricErrorTime(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        restart();
        assertTrue(Fabric.isInitialized());
    }

    private void restart() throws Exception {
        // the start-up thread decides on Fabric, then sets the HTTP client: the one of the test's
        // own start is awaited first
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement element : thread.getStackTrace()) {
                // Threads running code of App's inner or anonymous classes are joined, up to 2 s
                // each, so an earlier start cannot set Fabric or the client after the reset.
                if (element.getClassName().startsWith(App.class.getName() + "$")) {
                    thread.join(2000);
                }
            }
        }
        Field initialized = Fabric.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        Field client = HttpClientProvider.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        client.set(null, null);
        app.onCreate();
        for (int i = 0; i < 100 && client.get(null) == null; i++) {
            Start.idle(20);
        }
    }
}
