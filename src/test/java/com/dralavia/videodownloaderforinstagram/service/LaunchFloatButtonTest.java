/*
 * Checks that fetching a post while overlay drawing is allowed shows the floating button, and that
 * clicking the button starts EmptyActivity. A new PostServer is created before each test and
 * stopped after it, so each test gets its own server.
 */
package com.dralavia.videodownloaderforinstagram.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.PostServer;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.activity.EmptyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** The floating "back to app" button a page fetch shows on Android 8 and later. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFloatButtonTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PostServer server;

    @Before
    public void setUp() throws Exception {
        server = new PostServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fetchShowsTheButtonWhichLeadsBackToTheApp() {
        MainActivity main = Start.launch();
        // Granted before the fetch, so the overlay permission is already in place when the fetch
        // puts up the button.
        ShadowSettings.setCanDrawOverlays(true);
        PostServer.check(main, "https://www.instagram.com/p/AbC123/");
        // Lets the fetch put up the button before its view is looked up; without this wait the
        // overlay view may not exist yet.
        Start.idle(400);
        View button = PostServer.overlayView(R.id.float_id);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertEquals(EmptyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
