/*
 * Drives the ad library's start-up through MainActivity. With no reachable server the app falls
 * back to defaults. A fetched config is stored and then read by WebConfig, SplashAdConfig and the
 * update prompt, while an unparsable answer leaves the stored config as it was. The last test
 * follows a refusal in the consent dialog through the stored consent status to the text of the
 * next ad served. Two tests start their own local config server from AdTestHelper and stop it in a
 * finally block.
 */
package com.obrobex.baseadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.activity.FunnyAdActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdTestHelper;
import unnamed.AppConfigStore;
import unnamed.SplashAdConfig;
import unnamed.WebConfig;

/** Ad-lib start, the remote config and the ad consent reaching AdMob's request. */
@RunWith(RobolectricTestRunner.class)
public class BaseAdLibTest {

    /**
     * The config the server answers with: support_instagram holds its URL list as a JSON-encoded
     * string, not as an array, and the update entry carries app_ver 999 and an info text that the
     * update dialog is expected to show.
     */
    private static final String CONFIG = "{\"fb_app_package_name\":\"com.example.fb\","
            + "\"support_instagram\":\"[\\\"https://example.org/p/\\\"]\","
            + "\"splashAd\":{\"show_splash\":1},"
            + "\"update\":{\"app_ver\":999,\"package\":\"com.example.newer\",\"url_market\":\"market://details?id=com.example.newer\",\"info\":\"Version 999 is out\"}}";

    @Before
    public void setUp() {
        Fresh.reset();
    }

    // Starts the ad lib as MainActivity does, with the config server at url
    private static void init(MainActivity main, String url) {
        BaseAdLib.Config config = new BaseAdLib.Config();
        config.configUrl = url;
        config.publisherId = "pub-XXXXXXXXXXXXXXXX";
        BaseAdLib.init(main, config);
    }

    @Test
    public void theMainScreenStartsTheAdLibAndGoesOnWithDefaultsWithoutTheServer() {
        MainActivity main = Start.launch();
        // The report URL is set right after launch, before any idling, while the config JSON stays
        // empty even after a second of idling because no server answers.
        assertEquals("http://ads.example/instaget", AppConfigStore.getReportUrl(main));
        Start.idle(1000);
        assertEquals("", AppConfigStore.getConfigJson(main));
        // These are the built-in values the readers fall back to while no config is stored; none
        // of them come from CONFIG.
        assertEquals("com.example.appdefault", WebConfig.getFbPackageName(main));
        assertTrue(SplashAdConfig.getInstance().shouldShowSplash(main));
        assertEquals(300000, SplashAdConfig.getInstance().getShowInterval(main));
        assertFalse(WebConfig.isSupportedUrl(main, "https://example.org/p/1"));
    }

    @Test
    public void theFetchedConfigIsKeptAndReadByTheApp() throws Exception {
        List<String> requests = new ArrayList<>();
        HttpServer server = AdTestHelper.configServer(200, CONFIG, requests);
        try {
            MainActivity main = Start.launch();
            init(main, AdTestHelper.url(server));
            // AdTestHelper.waitFor polls every 100 ms for up to 3 s; the fetch counts as done once
            // any config JSON is stored.
            assertTrue(AdTestHelper.waitFor(3000, () -> !AppConfigStore.getConfigJson(main).isEmpty()));
            // The body is form-encoded: version=3, then a data field holding a JSON object that
            // names this app's package under apm. requests.toString() is the failure message, so a
            // mismatch shows every body received.
            assertTrue(requests.toString(), requests.get(0).startsWith("POST version=3&data={"));
            assertTrue(requests.get(0).contains("\"apm\":\"com.dralavia.videodownloaderforinstagram\""));

            assertEquals("com.example.fb", WebConfig.getFbPackageName(main));
            assertTrue(WebConfig.isSupportedUrl(main, "https://example.org/p/1"));
            // With this CONFIG the result is false, the opposite of the default asserted in the
            // first test.
            assertFalse(SplashAdConfig.getInstance().shouldShowSplash(main));

            // the next start offers the update named in the config
            Start.launch();
            // The second launch shows a dialog for the stored update entry; AdTestHelper.texts
            // gathers every TextView text under the decor view, so the info text must appear
            // somewhere in it.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(AdTestHelper.texts(dialog.getWindow().getDecorView()).contains("Version 999 is out"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aBrokenAnswerLeavesTheKeptConfig() throws Exception {
        List<String> requests = new ArrayList<>();
        HttpServer server = AdTestHelper.configServer(200, "<html>Service unavailable</html>", requests);
        try {
            MainActivity main = Start.launch();
            // The good config is stored before init, so there is something the broken answer could
            // overwrite.
            AppConfigStore.saveConfigJson(main, CONFIG);
            init(main, AdTestHelper.url(server));
            assertTrue(AdTestHelper.waitFor(3000, () -> !requests.isEmpty()));
            // Waiting for the request only proves that it arrived; the extra idle gives the app
            // time to handle the HTML answer before the stored config is compared.
            Start.idle(500);
            assertEquals(CONFIG, AppConfigStore.getConfigJson(main));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void refusingPersonalisedAdsMakesAdMobAskForNonPersonalisedOnes() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Start.launch();
        AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(consent.isShowing());
        // The negative button refuses personalised ads; the choice is stored as NON_PERSONALIZED
        // and also restricts analytics.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Start.idle(100);
        assertEquals(com.google.ads.consent.ConsentStatus.NON_PERSONALIZED, AppConfigStore.getConsentStatus(main));
        assertTrue("analytics are restricted too", AdLibConfig.isRestricted(main));

        // the next ad asked for, here the bulb's full-screen ad
        Activity funny = Robolectric.buildActivity(FunnyAdActivity.class).setup().get();
        ViewGroup adLayout = funny.findViewById(R.id.ly_funny_ad);
        // More than one text means the ad view has filled in; one of those texts must then say
        // that the ad is non-personalised.
        assertTrue(AdTestHelper.waitFor(3000, () -> AdTestHelper.texts(adLayout).size() > 1));
        assertTrue(AdTestHelper.texts(adLayout).toString(), AdTestHelper.texts(adLayout).contains("Non-personalised ad"));
    }
}
