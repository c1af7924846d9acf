/*
 * Tests ShareJumpActivity, which receives text shared from another app. Text holding a supported
 * post link must finish the jump screen and start MainActivity with only the link in "share_url".
 * The main screen must then produce a history download record for that link, waited for with
 * PostServer.waitFor, while the local server holds a page at the link's path. Text with an
 * unsupported host, or no link at all, starts nothing. A PostServer is created before each test
 * and stopped after it.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.PostServer;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.HistoryDao;

/** A link shared into the app from another app. */
@RunWith(RobolectricTestRunner.class)
public class ShareJumpActivityTest {

    private static final String POST = "https://www.instagram.com/p/AbC123/";
    /**
     * Same path as POST on another host; this link counts as unsupported.
     */
    private static final String OTHER = "https://www.example.com/p/AbC123/";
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
    public void sharedLinkOpensTheMainScreenWhichFetchesThePost() {
        // A post page at the link's path with one image served by the same server.
        server.put("/p/AbC123/", PostServer.postPage(server.url("/media/a.jpg"), null, "x"));
        // The link sits inside other words; only the link itself must reach the main screen.
        Activity jump = Start.open(share("Look at this " + POST));
        assertTrue(jump.isFinishing());
        Intent intent = Start.nextStarted();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(POST, intent.getStringExtra("share_url"));
        // Built by hand so the test keeps the controller, which it needs to pause and resume the
        // screen later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        PostServer.waitFor(() -> HistoryDao.getInstance().hasDownloadRecord(main.get(), POST));

        // a link checked since then stays when the user comes back to the screen
        EditText field = main.get().findViewById(R.id.url);
        field.setText(OTHER);
        main.get().findViewById(R.id.check).performClick();
        // Pausing and resuming must not put the shared link back over the one the user checked
        // since.
        main.pause().resume();
        // 600 ms of looper time lets delayed work from the resume run before the field is read.
        Start.idle(600);
        assertEquals(OTHER, field.getText().toString());
    }

    @Test
    public void sharedTextWithoutASupportedLinkOpensNothing() {
        Activity jump = Start.open(share("Look at " + OTHER));
        assertTrue(jump.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Text with no link at all also ends the screen without starting anything.
        assertTrue(Start.open(share("Look at this")).isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private Intent share(String text) {
        // ACTION_SEND with plain text in EXTRA_TEXT, the form a share from another app takes.
        return new Intent(app, ShareJumpActivity.class).setAction(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }
}
