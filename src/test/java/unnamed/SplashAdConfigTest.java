/*
 * Checks the splash screen's interstitial, which is shown only when an ad is already loaded, the
 * remote splashAd config allows it and the splash and full-screen ad intervals have passed. Each
 * case rebuilds a returning user with a given config and optionally a loaded ad. The splash is
 * then opened, and the test checks whether the last-show time moved.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.MainTabActivity;
import com.dralavia.videodownloaderforinstagram.SplashActivity;
import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash interstitial: shown when an ad is loaded, the remote switches allow it and its interval is over. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdConfigTest {

    /**
     * One minute in milliseconds; all interval offsets are built from it.
     */
    private static final long MINUTE = 60000L;

    private Activity host;
    private User user;

    // A returning user (download folder set, no full-screen ad seen lately) with the given remote config and, if loaded, a full-screen ad in memory
    private void returningUser(String config, boolean loaded) {
        Fresh.reset();
        // A MainTabActivity is built first as host for saving the config and loading the ad.
        host = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("restart", true)).setup().get();
        AppConfigStore.saveConfigJson(host, config);
        user = User.getInstance(host);
        // A download folder set and no recent full-screen ad make the user a returning one; save
        // stores both before the splash reads them.
        user.setDownloadDir("InstaDownload");
        user.setLastShowFullAdTime(0);
        user.save(host);
        if (loaded) {
            InterstitialAdManager.getInstance().load(host);
            // The ad must be loaded before the splash opens; the splash only shows an ad already
            // in memory.
            assertTrue(AdTestHelper.waitFor(2000, InterstitialAdManager.getInstance()::isLoaded));
        }
    }

    // Opens the splash; it always goes on to the main screen. True if it showed the ad on the way.
    private boolean splashShowsAd() {
        // The ad counts as shown only if the splash changed the last full-screen ad time.
        long before = user.getLastShowFullAdTime();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = Start.nextStarted();
        // The splash goes on to MainActivity whether or not it shows the ad.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The 300 ms of idling lets the ad be shown and the time be recorded.
        Start.idle(300);
        return user.getLastShowFullAdTime() != before;
    }

    @Test
    public void theSplashShowsTheLoadedAdOnItsWayToTheMainScreen() {
        returningUser("", true);
        assertTrue(splashShowsAd());
        // Showing the ad also stamps the splash-ad time.
        assertTrue(System.currentTimeMillis() - user.getLastShowSplashAdTime() < MINUTE);
        assertFalse("the ad is used up", InterstitialAdManager.getInstance().isLoaded());
    }

    @Test
    public void theSplashAdFollowsTheRemoteSwitchAndInterval() {
        returningUser("", false);
        // With nothing loaded, the splash shows nothing on a cold start.
        assertFalse("nothing loaded on a cold start", splashShowsAd());

        returningUser("", true);
        user.setLastShowSplashAdTime(System.currentTimeMillis() - MINUTE);
        // The last splash ad was 1 minute ago, within the default 5 minutes, so the ad stays
        // loaded for later.
        assertFalse("within the default 5 minutes", splashShowsAd());
        assertTrue(InterstitialAdManager.getInstance().isLoaded());

        returningUser("{\"splashAd\":{\"show_interval\":30000}}", true);
        user.setLastShowSplashAdTime(System.currentTimeMillis() - MINUTE);
        // show_interval is in milliseconds: 30000 is 30 s, and 1 minute has passed, so the ad
        // shows.
        assertTrue("the remote interval is 30 s", splashShowsAd());

        returningUser("{\"splashAd\":{\"show_ad\":1}}", true);
        // A show_ad value of 1 turns the splash ad off even with an ad loaded.
        assertFalse("show_ad 1 turns the splash ad off", splashShowsAd());

        returningUser("", true);
        user.setLastShowFullAdTime(System.currentTimeMillis() - 4 * MINUTE);
        // The 5-minute gap between any two full-screen ads also blocks the splash ad when another
        // was shown 4 minutes ago.
        assertFalse("another full-screen ad less than 5 minutes ago", splashShowsAd());
    }
}
