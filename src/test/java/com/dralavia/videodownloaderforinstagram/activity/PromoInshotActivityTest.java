/*
 * Tests the promo dialog started when a file is handed to an editor app the Robolectric package
 * manager does not have. promo() launches the main screen, calls DownloadTools.shareToEditor with
 * a clip path and checks that the next started intent names PromoInshotActivity, then opens it.
 * Tapping the promo must start a view intent for the editor's store page and finish. Tapping close
 * must finish and start nothing.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DownloadTools;

/** The editor promo dialog, shown when a file is sent to the editor app that is not installed. */
@RunWith(RobolectricTestRunner.class)
public class PromoInshotActivityTest {

    private Activity promo() {
        // the history list's "Edit" hands its file over from the main screen
        MainActivity main = Start.launch();
        // No file is created at this path; only the screen that gets started is checked.
        DownloadTools.shareToEditor(main, "/sdcard/InstaSave/InstaDownload/clip.mp4", true);
        Intent intent = Start.nextStarted();
        assertEquals(PromoInshotActivity.class.getName(), intent.getComponent().getClassName());
        return Start.open(intent);
    }

    @Test
    public void tappingThePromoOpensTheEditorsStorePage() {
        Activity promo = promo();
        promo.findViewById(R.id.promo_inshot).performClick();
        // Read from the queue without idling, so the click has to start the store intent at once.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promoapp", market.getDataString());
        assertTrue(promo.isFinishing());
    }

    @Test
    public void closingThePromoOpensNothing() {
        Activity promo = promo();
        promo.findViewById(R.id.close).performClick();
        assertTrue(promo.isFinishing());
        // The close button must leave the started-activity queue empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
