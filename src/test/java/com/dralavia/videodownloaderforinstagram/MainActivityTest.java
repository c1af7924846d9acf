/*
 * Robolectric tests of the main screen: the drawer's module, page and partner-app items, the back
 * key, the History tab's red dot, the storage request, and the dialogs a start may show (rating,
 * consent, update, low storage). Each test clears static state with Fresh.reset first; Start
 * launches and opens activities and runs the looper. State saved by earlier starts in the same
 * test, such as counters and consent, is still read by later starts.
 */
package com.dralavia.videodownloaderforinstagram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dralavia.videodownloaderforinstagram.activity.EmptyActivity;
import com.dralavia.videodownloaderforinstagram.vo.User;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppConfigStore;
import unnamed.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Fresh.reset();
    }

    @Test
    public void drawerSwitchesToTheFacebookModuleThroughARestart() {
        MainActivity main = Start.launch();
        // The default module shows its own tab followed by History.
        assertEquals(Arrays.asList("Instagram", "History"), tabs(main));

        // Choosing the other module saves it as module 1, finishes this screen and starts
        // EmptyActivity; opening that one in turn starts a new MainActivity with that module's
        // tabs.
        main.findViewById(R.id.ly_nav_facebook).performClick();
        Intent empty = Start.nextStarted();
        assertEquals(EmptyActivity.class.getName(), empty.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals(1, User.getInstance(app).getCurrentModule());

        Start.open(empty);
        MainActivity again = (MainActivity) Start.open(Start.nextStarted());
        assertEquals(Arrays.asList("Facebook", "History"), tabs(again));
    }

    @Test
    public void drawerHistoryHowToAndTheCurrentModuleTurnThePage() {
        MainActivity main = Start.launch();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // History is page 1, and the how-to item goes to page 0.
        main.findViewById(R.id.ly_nav_history).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.ly_nav_howto).performClick();
        assertEquals(0, pager.getCurrentItem());

        // the module already shown: only its page, no restart
        main.findViewById(R.id.ly_nav_history).performClick();
        main.findViewById(R.id.ly_nav_instagram).performClick();
        // Idling first lets posted work run, so the null check would also catch an activity
        // started late.
        Start.idle(200);
        assertEquals(0, pager.getCurrentItem());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backKeepsTheAppInTheBackground() {
        MainActivity main = Start.launch();
        // Back is sent straight to onKeyDown; the screen moves its task back instead of finishing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void historyTabOpensFromTheDownloadDialogWithItsRedDot() {
        User.getInstance(app).setShowRedDot(true);
        // The from_intent_dialog extra makes the screen open on the History page, index 1.
        MainActivity main = (MainActivity) Start.open(new Intent(app, MainActivity.class)
                .putExtra("from", "from_intent_dialog"));
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        // the History tab is shown, so its red dot is cleared and the flag saved
        assertFalse(User.getInstance(app).isShowRedDot());
    }

    @Test
    public void redDotMarksTheHistoryTabAtStart() {
        User.getInstance(app).setShowRedDot(true);
        MainActivity main = Start.launch();
        TabLayout tabs = main.findViewById(R.id.tablayout);
        // The red dot lives in the custom view of tab 1, History.
        assertEquals(android.view.View.VISIBLE,
                tabs.getTabAt(1).getCustomView().findViewById(R.id.red_dot).getVisibility());
    }

    @Test
    public void partnerAppsOpenWhenInstalledElseTheirStorePage() {
        MainActivity main = Start.launch();
        // A partner app that is not installed opens its store page in the Play Store app, with a
        // referrer appended as an encoded utm_source parameter.
        main.findViewById(R.id.ly_nav_video_player).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.examplevendor.galaxymusic"
                + "&referrer=utm_source%3DInstaget", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // Once the partner is installed with a launcher activity, it is started directly instead
        // of its store page.
        installWithLauncher("dama.sade.version");
        main.findViewById(R.id.ly_nav_music_player).performClick();
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("dama.sade.version", launch.getComponent().getPackageName());

        // This partner's store link carries no referrer.
        main.findViewById(R.id.ly_nav_video_editor).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.music.examplevendor",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstStartAsksForStorageAndShowsNoPromptBeforeTheGrant() {
        MainActivity main = Start.launch();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The first start asks for read and write storage together, in that order, with request
        // code 12.
        assertEquals(12, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));

        // MainActivity asks with no callback: the grant itself starts no prompt
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Calls the result back directly, as if the user granted both.
        main.onRequestPermissionsResult(12, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateUsOnTheFifthStartLeadsFiveStarsToTheStore() {
        // Storage is granted up front, so the start goes on to its dialogs instead of asking for
        // permission.
        grantStorage();
        // A saved count of 4 makes this start the fifth, when the rating dialog is due.
        new AppPrefs(app).setRateCount(4);
        openMain();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Star 1 then star 5: the test expects the later tap to be the rating that counts.
        rate.findViewById(R.id.rate_star_1).performClick();
        rate.findViewById(R.id.rate_star_5).performClick();
        rate.findViewById(R.id.btn_rate).performClick();

        Dialog review = ShadowDialog.getLatestDialog();
        // Five stars lead to a second dialog whose rate button opens this app's store page.
        review.findViewById(R.id.btn_rate).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
        assertEquals(100, new AppPrefs(app).getRateCount());
    }

    @Test
    public void consentIsAskedOnceWhenNoRatingIsDue() {
        grantStorage();
        openMain();
        // With the count at its default no rating is due, so the start shows the consent dialog
        // instead.
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // The message must quote the two menu strings joined by " - ".
        assertTrue(shadowOf(consent).getMessage().toString().contains(
                "\"" + app.getString(R.string.setting) + "\" - \"" + app.getString(R.string.ad_privacy_policy) + "\""));
        // The negative button saves NON_PERSONALIZED; this start also brought the rate count to 1.
        click(consent, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(ConsentStatus.NON_PERSONALIZED, AppConfigStore.getConsentStatus(app));
        assertEquals(1, new AppPrefs(app).getRateCount());

        // Dialogs and static caches are cleared, but the consent saved by the first start is still
        // there, so the next start asks nothing.
        ShadowDialog.reset();
        Fresh.reset();
        openMain();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateIsOfferedOnEveryFifthCheckWhileNotInstalled() {
        // The saved config offers an update to another package, with a market link and the text to
        // show.
        AppConfigStore.saveConfigJson(app, "{\"update\":{\"app_ver\":99,\"package\":\"com.example.newer\","
                + "\"url_market\":\"market://details?id=com.example.newer\",\"info\":\"A new version\"}}");
        Start.launch();
        android.support.v7.app.AlertDialog update = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the config's url_market link as given.
        click(update, AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.example.newer", shadowOf(app).getNextStartedActivity().getDataString());

        // Starts two to five, while the package is missing, show no update dialog.
        for (int check = 2; check <= 5; check++) {
            ShadowDialog.reset();
            Fresh.reset();
            Start.launch();
            assertNull("check " + check, ShadowDialog.getLatestDialog());
        }
        // With the newer package installed, the sixth start shows nothing, and the saved count
        // stays 5, so that start is not counted.
        installWithLauncher("com.example.newer");
        ShadowDialog.reset();
        Fresh.reset();
        Start.launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(5, User.getInstance(app).getShowUpdateDialogNumber());
    }

    @Test
    public void lowStorageWarnsAndOkClosesTheApp() {
        // The data partition reports 1000 free and available blocks out of 100000, which the app
        // treats as low storage.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 1000, 1000);
        MainActivity main = Start.launch();
        // Idles 100 ms first, so work posted during start can show the warning.
        Start.idle(100);
        android.support.v7.app.AlertDialog warning = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.phone_memery_low, "3"),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        // OK on the warning finishes the screen.
        click(warning, AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /** With storage held the main screen starts nothing more, so it is opened in the running app. */
    private MainActivity openMain() {
        return (MainActivity) Start.open(new Intent(app, MainActivity.class));
    }

    private static void click(Dialog dialog, int which) {
        // The framework and support AlertDialog classes are unrelated, so each needs its own cast
        // to reach getButton.
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Idling after the click lets handlers posted by the button run before the test goes on.
        Start.idle(10);
    }

    private void grantStorage() {
        // Grants both storage permissions on the shadow application before the screen starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Fakes an installed app: a package entry plus an activity, the package name with .Main
     * appended, that resolves the package's MAIN/LAUNCHER intent, so a launcher lookup for it
     * succeeds.
     */
    private void installWithLauncher(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolve);
    }

    /**
     * Returns the tab titles in order; a tab with no text gives the string "null".
     */
    private static List<String> tabs(MainActivity main) {
        TabLayout layout = main.findViewById(R.id.tablayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < layout.getTabCount(); i++) {
            titles.add(String.valueOf(layout.getTabAt(i).getText()));
        }
        return titles;
    }
}
