/*
 * Checks the splash flow under Robolectric: the launcher handing over to the splash screen, and
 * how the download folder under the external storage's "InstaSave" directory is picked before the
 * main screen opens. Each test opens the splash with Start.open. Start.nextStarted then polls the
 * main looper until the next activity intent appears. Only after that is the folder name stored on
 * the User singleton read. setUp marks storage as mounted for every test, and the no-storage test
 * overrides that afterwards.
 */
package com.dralavia.videodownloaderforinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.dralavia.videodownloaderforinstagram.vo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;

import unnamed.AppPrefs;
import unnamed.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The Robolectric application, used for the launch intent, the queue of started activities and
     * the preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private File root;

    @Before
    public void setUp() {
        Fresh.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A stored folder name is resolved against this root, so "InstaDownload" maps to
        // root/InstaDownload, as DeviceInfo.getDownloadDir confirms below.
        root = new File(Environment.getExternalStorageDirectory(), "InstaSave");
    }

    @Test
    public void launcherOpensTheSplashUnlessRestarted() {
        // The same intent the home screen uses; Start.open builds, starts and resumes whatever
        // activity it names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = Start.open(launch);
        assertEquals(SplashActivity.class.getName(), Start.nextStarted().getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // With the "restart" extra the launcher starts nothing and finishes.
        // MainTabActivity.getActiveActivity then returns this second instance, not the first.
        Activity restarted = Start.open(new Intent(launch).putExtra("restart", true));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(restarted.isFinishing());
        assertSame(restarted, MainTabActivity.getActiveActivity(launcher));
    }

    @Test
    public void firstRunChoosesTheDownloadFolderThenOpensTheMainScreen() {
        Activity splash = splash();
        // nextStarted must come before the folder checks: it idles the main looper in up to 200
        // rounds of 50 ms, and the assertions after it rely on that run.
        assertEquals(MainActivity.class.getName(), Start.nextStarted().getComponent().getClassName());
        assertEquals("InstaDownload", User.getInstance(app).getDownloadDir());
        assertEquals(new File(root, "InstaDownload").getAbsolutePath(), DeviceInfo.getDownloadDir(app));
        // The marker file lets a later run recognise a folder as the app's own, as the "Mine" case
        // below shows.
        assertTrue(new File(root, "InstaDownload/comDralaViaInstaget.txt").exists());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newUserReusesTheMarkedFolderElseTakesAFreeName() throws IOException {
        // An existing but unmarked "InstaDownload" is not reused, so the new user gets
        // "InstaDownload_0" instead.
        assertTrue(new File(root, "InstaDownload").mkdirs());
        splash();
        Start.nextStarted();
        assertEquals("InstaDownload_0", User.getInstance(app).getDownloadDir());

        // Clearing the preferences and resetting make the second half a new user again, while the
        // folders made in the first half stay on disk.
        AppPrefs.getPrefs(app).edit().clear().commit();
        Fresh.reset();
        assertTrue(new File(root, "Mine").mkdirs());
        assertTrue(new File(root, "Mine/comDralaViaInstaget.txt").createNewFile());
        splash();
        Start.nextStarted();
        assertEquals("Mine", User.getInstance(app).getDownloadDir());
    }

    @Test
    public void formerUserHasTheOldDownloadFolderRenamed() throws IOException {
        // A rate count of 3 makes this a former user, so the old "download" folder with its clip
        // is renamed rather than a new folder being made.
        new AppPrefs(app).setRateCount(3);
        assertTrue(new File(root, "download").mkdirs());
        assertTrue(new File(root, "download/clip.mp4").createNewFile());
        splash();
        Start.nextStarted();
        assertEquals("InstaDownload", User.getInstance(app).getDownloadDir());
        assertTrue(new File(root, "InstaDownload/clip.mp4").exists());
        assertFalse(new File(root, "download").exists());
    }

    @Test
    public void withoutStorageNoFolderIsChosenAndBackIsBlocked() {
        // Overrides the mounted state set in setUp.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity splash = splash();
        // onKeyDown returning true means the back press is consumed, so the splash cannot be left
        // this way.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(MainActivity.class.getName(), Start.nextStarted().getComponent().getClassName());
        // No folder name is stored, yet the main screen still opens.
        assertEquals("", User.getInstance(app).getDownloadDir());
    }

    private Activity splash() {
        return Start.open(new Intent(app, SplashActivity.class));
    }
}
