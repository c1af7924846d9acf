/*
 * Checks the Facebook page of the main screen. setUp resets state with Fresh, saves module 1 as
 * the current module and launches MainActivity, so every test starts on that page showing its help
 * screen. login taps the Facebook button and returns the WebView the page placed in
 * web_view_container. Tests then drive that view through Robolectric's shadow, calling its
 * WebViewClient callbacks and the FBDownloader JavaScript bridge directly, and read the resulting
 * dialogs, toasts, history rows, cookies and loaded URLs.
 */
package com.dralavia.videodownloaderforinstagram.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;
import com.dralavia.videodownloaderforinstagram.vo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import unnamed.HistoryDao;

@RunWith(RobolectricTestRunner.class)
public class FacebookFragmentTest {

    /**
     * The mobile home page the login button loads; also the resource link expected on history rows
     * and the page reloaded after logging out.
     */
    private static final String HOME = "https://m.facebook.com";

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        Fresh.reset();
        // Module 1 is saved before launch so the activity opens on the Facebook page.
        User.getInstance(app).setCurrentModule(1);
        User.getInstance(app).save(app);
        main = Start.launch();
    }

    @Test
    public void helpScreenLeadsToTheFacebookHomePage() {
        assertEquals(View.VISIBLE, main.findViewById(R.id.help_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.web_view_layout).getVisibility());

        main.findViewById(R.id.login_facebook).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.help_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.web_view_layout).getVisibility());
        // The login button loads HOME in the WebView.
        assertEquals(HOME, shadowOf(webView()).getLastLoadedUrl());

        // the drawer's how-to brings the help back
        main.findViewById(R.id.ly_nav_howto).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.help_layout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.web_view_layout).getVisibility());
    }

    @Test
    public void onlyFacebookPagesAreOpened() {
        WebView web = login();
        // shouldOverrideUrlLoading is called straight on the client; it returns true for every
        // link, and only the facebook.com link gets loaded.
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "https://www.facebook.com/watch"));
        assertEquals("https://www.facebook.com/watch", shadowOf(web).getLastLoadedUrl());

        // A foreign host, a lookalike domain and a facebook.com redirect to another site all leave
        // the last loaded URL at the watch page and open no dialog.
        for (String other : new String[]{"https://example.com/", "https://notfacebook.com/",
                "https://m.facebook.com/l.php?u=http%3A%2F%2Fexample.com"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, other));
            // The first argument labels a failure with the link that was loaded by mistake.
            assertEquals(other, "https://www.facebook.com/watch", shadowOf(web).getLastLoadedUrl());
        }
        assertNull(ShadowDialog.getLatestDialog());

        // back goes through the page history first
        shadowOf(web).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        // With no page history left, back moves the task to the background.
        shadowOf(web).setCanGoBack(false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void loadErrorShowsTheErrorScreenUntilRefresh() {
        WebView web = login();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, matching the description passed with it.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", HOME);
        assertEquals(View.VISIBLE, main.findViewById(R.id.network_error_layout).getVisibility());

        main.findViewById(R.id.setting).performClick();
        // The settings button opens the Wi-Fi settings screen.
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        main.findViewById(R.id.refresh).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.network_error_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.web_view_layout).getVisibility());
        // Refresh swaps the error screen back for the web view and reloads exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void pageVideoIsOfferedAndDownloadedAfterTheStorageGrant() throws Exception {
        WebView web = login();
        // The link only needs to reach the history table; the test does not wait for any bytes.
        String video = "http://127.0.0.1:9/clip.mp4";
        page(web, video);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.lib_video_found), message(dialog));
        // Showing the dialog also records in User that it has been shown.
        assertTrue(User.getInstance(app).isHasShowFacebookVideoDialog());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the dialog first asks for storage permissions; no history row exists until
        // they are granted.
        Start.idle(10);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNull(HistoryDao.getInstance().findByUrl(app, video));

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Two grant results are passed, one for each requested permission.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        HistoryVo row = HistoryDao.getInstance().findByUrl(app, video);
        assertNotNull(row);
        // The row's resource link is the page the video was found on, HOME.
        assertEquals(HOME, row.getResLink());
        assertEquals(app.getString(R.string.start_downloading), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void audioAndVideoLinksGetTheirDialogOthersNone() throws Exception {
        WebView web = login();
        // A youtube.com link and a link with no media extension get no dialog.
        page(web, "https://www.youtube.com/v/clip.mp4");
        page(web, "https://cdn.example/page");
        assertNull(ShadowDialog.getLatestDialog());

        // An .mp3 link gets a dialog titled with the download label, whose message ends with
        // ".mp3".
        page(web, "https://cdn.example/song.mp3");
        AlertDialog audio = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.nav_download), title(audio));
        assertTrue(message(audio).endsWith(".mp3"));
        audio.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Start.idle(10);

        // a video seen in the page's resources: one dialog while it is open
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://video.xx.fbcdn.net/v/a.mp4?x=1");
        Start.idle(10);
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://video.xx.fbcdn.net/v/a.mp4?x=1");
        Start.idle(10);
        assertEquals(app.getString(R.string.lib_video_found), message((AlertDialog) ShadowDialog.getLatestDialog()));
        // Two dialogs in total, the audio one and one video dialog, even though the same fbcdn
        // resource was loaded twice.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void logOutClearsTheCookiesAndReloadsHome() {
        WebView web = login();
        CookieManager.getInstance().setCookie(HOME, "c_user=1");
        // Menu item 2 is the log-out entry, which asks for confirmation first.
        shadowOf(main).clickMenuItem(2);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.log_out_facebook), message(confirm));
        // The negative button leaves the cookie in place.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Start.idle(10);
        assertNotNull(CookieManager.getInstance().getCookie(HOME));

        shadowOf(main).clickMenuItem(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Start.idle(10);
        // Confirming clears the cookie and the WebView's history, then loads HOME again.
        assertNull(CookieManager.getInstance().getCookie(HOME));
        assertTrue(shadowOf(web).wasClearHistoryCalled());
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aNewViewOfTheFragmentGetsItsOwnWebPage() {
        WebView old = login();
        // Detaching and reattaching the fragment rebuilds its view; a different WebView must then
        // sit in the container, already showing HOME.
        Fragment page = main.getSupportFragmentManager().getFragments().stream()
                .filter(FacebookFragment.class::isInstance).findFirst().get();
        main.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals(View.VISIBLE, main.findViewById(R.id.web_view_layout).getVisibility());
        assertTrue(webView() != old);
        assertEquals(HOME, shadowOf(webView()).getLastLoadedUrl());
    }

    private WebView login() {
        main.findViewById(R.id.login_facebook).performClick();
        return webView();
    }

    private WebView webView() {
        // The WebView is the first child of web_view_container, so after a view rebuild this
        // returns the new one.
        return (WebView) ((ViewGroup) main.findViewById(R.id.web_view_container)).getChildAt(0);
    }

    /** The page's script hands a link to the FBDownloader bridge. */
    private static void page(WebView web, String link) throws Exception {
        // Calls processVideo on the bridge by reflection, as the page's script would, passing the
        // link and "1" as its two strings, then lets queued work run.
        Object bridge = shadowOf(web).getJavascriptInterface("FBDownloader");
        Method processVideo = bridge.getClass().getMethod("processVideo", String.class, String.class);
        processVideo.setAccessible(true);
        processVideo.invoke(bridge, link, "1");
        Start.idle(10);
    }

    private static String message(Dialog dialog) {
        // The dialog message is read from the platform message view and the title from the
        // alertTitle view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }
}
