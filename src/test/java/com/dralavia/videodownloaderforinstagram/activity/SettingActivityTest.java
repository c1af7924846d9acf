/*
 * Tests the settings list opened from the main screen's navigation entry. setUp resets, launches
 * the app, clicks the settings entry, opens the started screen and keeps its ListView. Rows are
 * addressed by fixed positions. row() asks the adapter for a new view each time, so it reflects
 * the current state, and tap() clicks the list at that position. The tests cover the language
 * picker that restarts the app, the download-location row, the video-cover switch kept in User,
 * the two mail intents, the privacy dialog's consent change, and home closing the screen.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.vo.User;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import unnamed.AppConfigStore;
import unnamed.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Positions of the rows in the list's adapter; a change to the list's order must be mirrored
     * here.
     */
    private static final int LANGUAGE = 0, LOCATION = 1, COVER = 2, FEEDBACK = 3, FEATURE = 4, PRIVACY = 5;

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private SettingActivity settings;
    private ListView list;

    @Before
    public void setUp() {
        Fresh.reset();
        main = Start.launch();
        main.findViewById(R.id.ly_nav_setting).performClick();
        settings = (SettingActivity) Start.open(Start.nextStarted());
        list = settings.findViewById(R.id.list_view);
    }

    @Test
    public void languageIsKeptAndTheAppRestarts() {
        assertEquals(app.getString(R.string.default_text), subTitle(LANGUAGE));
        tap(LANGUAGE);
        android.support.v7.app.AlertDialog picker = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picker item 6 is stored as "langage_index" 6 and gives the "ms" locale, whose name
        // "Melayu" the row then shows.
        picker.getListView().performItemClick(null, 6, 6);
        // Lets the main looper run what the choice queued before the results are read.
        Start.idle(10);

        assertEquals(6, app.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE).getInt("langage_index", -1));
        assertEquals(new Locale("ms"), settings.getResources().getConfiguration().locale);
        // The language change starts EmptyActivity and finishes both the settings and the main
        // screen.
        assertEquals(EmptyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        assertTrue(main.isFinishing());
        // A new settings screen replaces the finished one so its row can show the saved language.
        list = Start.open(new Intent(app, SettingActivity.class)).findViewById(R.id.list_view);
        assertEquals("Melayu", subTitle(LANGUAGE));
    }

    @Test
    public void downloadLocationIsShownAndTappingItDoesNothing() {
        assertEquals(DeviceInfo.getDownloadDir(app), subTitle(LOCATION));
        tap(LOCATION);
        // Neither a dialog nor an activity appears, so the row only displays the folder.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void videoCoverSwitchIsKept() {
        assertFalse(((SwitchCompat) row(COVER).findViewById(R.id.switch_compat)).isChecked());
        tap(COVER);
        assertTrue(((SwitchCompat) row(COVER).findViewById(R.id.switch_compat)).isChecked());
        // The switch state is checked through User after a reset, once for on and once for off.
        Fresh.reset();
        assertTrue(User.getInstance(app).isDownloadVideoCover());

        tap(COVER);
        Fresh.reset();
        assertFalse(User.getInstance(app).isDownloadVideoCover());
    }

    @Test
    public void feedbackAndFeatureRequestWriteToTheFeedbackAddress() {
        tap(FEEDBACK);
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:feedback@mail.example", feedback.getDataString());

        tap(FEATURE);
        Intent feature = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, feature.getAction());
        assertEquals("feedback@mail.example", feature.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(app.getString(R.string.mail_title_request_new_feature), feature.getStringExtra(Intent.EXTRA_SUBJECT));
        // With no mail app installed, the intent names no package and is left to the system to
        // resolve.
        assertNull(feature.getPackage());

        // Once that package is installed, the same tap targets it by package name.
        PackageInfo gmail = new PackageInfo();
        gmail.packageName = "com.google.android.gm";
        shadowOf(app.getPackageManager()).installPackage(gmail);
        tap(FEATURE);
        assertEquals("com.google.android.gm", shadowOf(app).getNextStartedActivity().getPackage());
    }

    @Test
    public void privacyPolicyLetsTheUserChangeTheAdConsent() {
        // Starts from non-personalized so the positive button's effect shows as a change to
        // personalized.
        AppConfigStore.setConsentStatus(app, ConsentStatus.NON_PERSONALIZED);
        tap(PRIVACY);
        AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.ad_privacy_policy), shadowOf(policy).getTitle().toString());
        assertTrue(shadowOf(policy).getMessage().toString().contains("privacy@app.example"));
        policy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The idle lets queued main-looper work run before the stored status is read.
        Start.idle(10);
        assertEquals(ConsentStatus.PERSONALIZED, AppConfigStore.getConsentStatus(app));
    }

    @Test
    public void homeClosesTheSettings() {
        shadowOf(settings).clickMenuItem(android.R.id.home);
        assertTrue(settings.isFinishing());
    }

    private View row(int position) {
        // Passing null as convertView makes the adapter build a new row, so repeated calls see
        // current data.
        return list.getAdapter().getView(position, null, list);
    }

    private String subTitle(int position) {
        return ((TextView) row(position).findViewById(R.id.sub_title)).getText().toString();
    }

    private void tap(int position) {
        // Goes through the list's item-click listener with the row view, its position and an id of
        // 0.
        list.performItemClick(row(position), position, 0);
    }
}
