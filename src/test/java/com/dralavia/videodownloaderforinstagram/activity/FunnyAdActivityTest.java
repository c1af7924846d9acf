/*
 * Tests the full-screen ad screen opened by the bulb in the main screen's toolbar. tapBulb
 * launches the app, saves an ad config and clicks the bulb's parent view. It then checks that the
 * started intent names FunnyAdActivity and opens it into the funny field. One test waits up to 3 s
 * for an ad to fill the container and closes it with its "×" label. The other passes a config
 * under which no ad shows and times how long the screen stays.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import unnamed.AdTestHelper;
import unnamed.AppConfigStore;

/** The bulb's full-screen "funny" ad. */
@RunWith(RobolectricTestRunner.class)
public class FunnyAdActivityTest {

    /**
     * Set by tapBulb, which each test calls before reading this field.
     */
    private Activity funny;

    @Before
    public void setUp() {
        Fresh.reset();
    }

    // Taps the bulb in the download page's toolbar and opens the screen it starts
    private void tapBulb(String config) {
        MainActivity main = Start.launch();
        // Saved after the launch but before the tap; the empty string is the case where an ad is
        // expected.
        AppConfigStore.saveConfigJson(main, config);
        ((View) main.findViewById(R.id.ani_bg).getParent()).performClick();
        Intent intent = Start.nextStarted();
        assertEquals(FunnyAdActivity.class.getName(), intent.getComponent().getClassName());
        funny = Start.open(intent);
    }

    @Test
    public void theBulbShowsAnAdThatClosesWithItsButton() {
        tapBulb("");
        ViewGroup container = funny.findViewById(R.id.ly_funny_ad);
        // Polls for up to 3000 ms until the container shows more than one text, then checks for
        // the ad's label among them.
        assertTrue(AdTestHelper.waitFor(3000, () -> AdTestHelper.texts(container).size() > 1));
        List<String> texts = AdTestHelper.texts(container);
        assertTrue(texts.toString(), texts.contains(funny.getString(R.string.ADMOB_CARD_HOME_FUNNY_ADVANCE_HIGH)));
        assertFalse(funny.isFinishing());

        AdTestHelper.findText(container, "\u00D7").performClick();
        assertTrue(funny.isFinishing());
    }

    @Test
    public void withoutAnAdTheScreenEndsAfterItsTimeout() {
        tapBulb("{\"R_N_Funny\":[\"vk\",\"s\"]}");
        // After 29 000 ms of looper time the screen is still open, and after 1 500 ms more it has
        // finished, so the timeout falls between 29 and 30.5 s.
        Start.idle(29000);
        assertFalse(funny.isFinishing());
        Start.idle(1500);
        assertTrue(funny.isFinishing());
    }
}
