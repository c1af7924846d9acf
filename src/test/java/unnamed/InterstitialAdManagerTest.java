/*
 * Checks the full-screen ad shown on leaving the video viewer, and InterstitialAdManager's pacing,
 * by driving the times stored on User. The last-show time decides whether five minutes have
 * passed, and the last-request time decides whether a loaded ad is over an hour old. Each test
 * starts from Fresh.reset with a MainTabActivity as host. An ad counts as shown when the last-show
 * time moves to now.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.MainTabActivity;
import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.activity.VideoPreActivity;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.dralavia.videodownloaderforinstagram.vo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The full-screen ad on leaving a viewer and its pacing: 5 min between ads, 1 h ad lifetime. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    /**
     * One minute in milliseconds; pacing offsets are built from this.
     */
    private static final long MINUTE = 60000L;

    private Activity host;
    private User user;
    private InterstitialAdManager ads;

    @Before
    public void setUp() {
        Fresh.reset();
        // The restart extra is passed when building the host MainTabActivity, which the tests then
        // use as the Activity for loading and showing ads.
        host = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("restart", true)).setup().get();
        user = User.getInstance(host);
        ads = InterstitialAdManager.getInstance();
    }

    private Activity openVideo() throws Exception {
        // A temporary .mp4 with file type 1 is enough for VideoPreActivity to open, and opening it
        // loads an ad.
        File video = File.createTempFile("clip", ".mp4");
        FileInfo info = new FileInfo();
        info.setFileType(1);
        info.setFilePath(video.getAbsolutePath());
        return Robolectric.buildActivity(VideoPreActivity.class,
                new Intent(host, VideoPreActivity.class).putExtra("fileInfo", info)).setup().get();
    }

    private static void pressBack(Activity activity) {
        // onKeyDown is called directly, so the viewer's own back handling runs, including the ad
        // check.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void leavingAVideoShowsTheAdLoadedMeanwhileThenFiveMinutesWithout() throws Exception {
        Activity viewer = openVideo();
        // AdTestHelper.waitFor polls for up to 2000 ms until the ad reports loaded.
        assertTrue("the viewer loads a full-screen ad", AdTestHelper.waitFor(2000, ads::isLoaded));
        pressBack(viewer);
        assertTrue(viewer.isFinishing());
        // A last-show time under a minute old means the back press showed the ad.
        assertTrue("the ad was shown", System.currentTimeMillis() - user.getLastShowFullAdTime() < MINUTE);
        Start.idle(500);
        // Once shown, the ad is used up, and after 500 ms no other ad has taken its place.
        assertFalse("a shown ad is used up", ads.isLoaded());

        long shown = user.getLastShowFullAdTime();
        Activity second = openVideo();
        Start.idle(2000);
        // The second viewer fetches no ad within 5 minutes of the last one, so its back press
        // shows nothing and the last-show time stays the same.
        assertFalse("no new ad within 5 minutes", ads.isLoaded());
        pressBack(second);
        assertTrue(second.isFinishing());
        assertEquals(shown, user.getLastShowFullAdTime());
    }

    @Test
    public void adsAreSpacedFiveMinutesApart() {
        ads.load(host);
        assertTrue(AdTestHelper.waitFor(2000, ads::isLoaded));
        user.setLastShowFullAdTime(System.currentTimeMillis() - 4 * MINUTE);
        // 4 minutes is under the 5-minute gap, so it is not time, and showIfReady declines.
        assertFalse(ads.isTimeToShow(host));
        assertFalse(ads.showIfReady(host, 4));
        assertTrue("the loaded ad is kept for later", ads.isLoaded());

        user.setLastShowFullAdTime(System.currentTimeMillis() - 6 * MINUTE);
        // 6 minutes is past the gap, so the ad shows; the last-show time is now current, so the
        // next check says no.
        assertTrue(ads.showIfReady(host, 4));
        assertFalse(ads.isTimeToShow(host));
    }

    @Test
    public void anAdLoadedOverAnHourAgoIsDroppedAndFetchedAgain() {
        ads.load(host);
        assertTrue(AdTestHelper.waitFor(2000, ads::isLoaded));
        // A request 61 minutes old is past the one-hour lifetime, so the ad is dropped instead of
        // shown, and the last-show time stays 0.
        user.setLastRequestFullAdTime(System.currentTimeMillis() - 61 * MINUTE);
        assertFalse(ads.showIfReady(host, 5));
        assertEquals(0, user.getLastShowFullAdTime());

        // Dropping the stale ad starts a new load, and that load refreshes the request time.
        assertTrue("a fresh ad is loaded", AdTestHelper.waitFor(2000, ads::isLoaded));
        assertTrue(System.currentTimeMillis() - user.getLastRequestFullAdTime() < MINUTE);
        assertTrue(ads.showIfReady(host, 5));
    }
}
