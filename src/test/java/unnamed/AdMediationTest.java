/*
 * Runs BannerAd and InterstitialAd over real adapter classes and checks the waterfall: a source
 * that errors, throws, is missing from the build or never answers gives way to the next, and the
 * listener hears a single outcome. The BannerAdListener built by request() records each outcome
 * into events, either as "loaded" plus the ad view's first text or as "failed", so a whole run
 * compares as one string. Each test builds a MainTabActivity as host after Fresh.reset. The last
 * test covers AdFactory's ad switch-off and its expiry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.MainTabActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;
import com.obrobex.admob.AdmobSdkInitializer;
import com.obrobex.baidu.BaiduAdInitializer;
import com.obrobex.vk.AdapterClassNames;
import com.obrobex.zjad.ZjadAdInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The ad waterfall over the real network adapters, and the ad kill-switch after a crash. */
@RunWith(RobolectricTestRunner.class)
public class AdMediationTest {

    private Activity host;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Fresh.reset();
        host = Robolectric.buildActivity(MainTabActivity.class, new Intent().putExtra("restart", true)).setup().get();
    }

    private AdCandidates request() {
        return new AdCandidates(new BannerAdListener() {
            @Override
            public void onAdLoaded(Context context, View view) {
                // Only the view's first text is recorded; with the Baidu card used here it is the
                // AdConfig id 10002.
                events.add("loaded " + AdTestHelper.texts(view).get(0));
            }

            @Override
            public void onAdLoadFailed(Context context, AdLoadError error) {
                events.add("failed");
            }
        });
    }


    @Test
    public void fallsThroughErrorExceptionAndSilenceToTheNextNetwork() {
        AdCandidates request = request();
        // AdMob with no unit id answers an error
        request.add(new AdItem(AdmobSdkInitializer.nativeCardClassName, "h", new AdConfig("")));
        // Baidu without its id list throws out of load
        request.add(new AdItem(BaiduAdInitializer.cardClassName, "n", new AdConfig("10002")));
        // an adapter that is not in this build
        request.add(new AdItem(ZjadAdInitializer.cardClassName, "n", new AdConfig("")));
        // myTarget with no slot id fails at once
        request.add(new AdItem(AdapterClassNames.cardAdapterClassName, "n", new AdConfig("")));
        // a source that never answers
        request.add(new AdItem(SilentSource.class.getName(), "n", new AdConfig("")));
        // Unlike the Baidu entry above, this one carries the card id list under the "ids" extra,
        // so it is the source expected to load.
        AdConfig baidu = new AdConfig("10002");
        baidu.getExtras().putIntegerArrayList("ids", AdFactory.getBaiduCardIds(host));
        request.add(new AdItem(BaiduAdInitializer.cardClassName, "n", baidu));

        new BannerAd(host, request);
        // Nine seconds pass with no event at all: the silent source is still being waited on, and
        // the Baidu card after it has not been tried yet.
        Start.idle(9000);
        assertTrue("the silent source gets its time: " + events, events.isEmpty());
        // Within three more seconds the silent source is given up and the last entry loads; the
        // following idle checks that no second event comes.
        assertTrue(AdTestHelper.waitFor(3000, () -> !events.isEmpty()));
        Start.idle(1000);
        assertEquals("[loaded 10002]", events.toString());
    }

    @Test
    public void sourcesThatCannotBuildTheirAdFailAtOnce() {
        AdCandidates request = request();
        // ids that are not numbers
        request.add(new AdItem(AdapterClassNames.bannerAdapterClassName, "n", new AdConfig("x")));
        request.add(new AdItem(BaiduAdInitializer.bannerClassName, "n", baidu("x")));
        request.add(new AdItem(BaiduAdInitializer.cardClassName, "n", baidu("x")));
        // layouts without the ad's views
        AdConfig vk = new AdConfig("1");
        vk.getExtras().putInt("layout_id", R.layout.activity_splash);
        request.add(new AdItem(AdapterClassNames.bannerAdapterClassName, "n", vk));
        AdConfig card = baidu("10002");
        card.getExtras().putInt("layout_id", R.layout.activity_splash);
        request.add(new AdItem(BaiduAdInitializer.cardClassName, "n", card));
        request.add(new AdItem(BaiduAdInitializer.cardClassName, "n", baidu("10002")));

        // No nine-second idle comes before this wait, so each broken source must fail at once for
        // the good card at the end to load within three seconds.
        new BannerAd(host, request);
        assertTrue(AdTestHelper.waitFor(3000, () -> !events.isEmpty()));
        assertEquals("[loaded 10002]", events.toString());
    }

    /**
     * Adds the Baidu card id list that a Baidu card source needs, leaving only the id to vary.
     */
    private AdConfig baidu(String id) {
        AdConfig config = new AdConfig(id);
        config.getExtras().putIntegerArrayList("ids", AdFactory.getBaiduCardIds(host));
        return config;
    }

    @Test
    public void allNetworksFailingEndsWithOneFailureAndNoAd() {
        AdCandidates request = request();
        request.add(new AdItem(AdmobSdkInitializer.interstitialClassName, "h", new AdConfig("")));
        request.add(new AdItem(AdapterClassNames.interstitialAdapterClassName, "n", new AdConfig("0")));
        InterstitialAd ad = new InterstitialAd(host, request);
        assertTrue(AdTestHelper.waitFor(2000, () -> !events.isEmpty()));
        // Eleven more seconds of idling check that no late timeout or retry adds a second event.
        Start.idle(11000);
        assertEquals("[failed]", events.toString());
        assertFalse(ad.isLoaded());
        // show() on an interstitial that never loaded returns false.
        assertFalse(ad.show());

        events.clear();
        new BannerAd(host, request());
        assertTrue("an empty list fails at once", AdTestHelper.waitFor(500, () -> !events.isEmpty()));
        assertEquals("[failed]", events.toString());
    }

    @Test
    public void afterAnAdCrashNoAdIsLoadedForAWeek() {
        // what CrashHandler does on a crash in ad code (see CrashHandlerTest)
        AdFactory.disableAds(host);

        AdCandidates request = request();
        AdConfig baidu = new AdConfig("10002");
        baidu.getExtras().putIntegerArrayList("ids", AdFactory.getBaiduCardIds(host));
        request.add(new AdItem(BaiduAdInitializer.cardClassName, "n", baidu));
        new BannerAd(host, request);
        assertTrue(AdTestHelper.waitFor(2000, () -> !events.isEmpty()));
        // The switch-off wins over a source that loads in the other tests.
        assertEquals("[failed]", events.toString());

        // a week later ads come back
        AdFactory.getGlobalPrefs(host).edit().putLong("ad_error_time", System.currentTimeMillis() - 8 * 24 * 3600000L).apply();
        events.clear();
        AdCandidates again = request();
        again.add(new AdItem(BaiduAdInitializer.cardClassName, "n", baidu));
        new BannerAd(host, again);
        assertTrue(AdTestHelper.waitFor(2000, () -> !events.isEmpty()));
        assertEquals("[loaded 10002]", events.toString());
    }

    /** A source that never answers. */
    public static class SilentSource extends MediationAdapter {
        /**
         * load never calls the listener, so the waterfall can only move past this source by its
         * own timeout.
         */
        @Override
        public void load(Activity activity, MediationRequest request, MediationListener listener) {
        }

        @Override
        public void destroy(Activity activity) {
        }
    }
}
