package com.dralavia.videodownloaderforinstagram.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import unnamed.HistoryDao;

/**
 * J32: the background clipboard watcher and its floating bubble. The app starts the watcher only
 * below Android 8, so the test starts it as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    private static final String POST = "https://www.instagram.com/p/AbC123/";
    private final Application app = RuntimeEnvironment.getApplication();
    private PostServer server;

    @Before
    public void setUp() throws Exception {
        server = new PostServer();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void copiedLinkShowsTheBubbleAndIsFetchedIntoHistory() {
        server.put("/p/AbC123/", PostServer.postPage(server.url("/media/a.jpg"), null, "x"));
        Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        copy(POST);
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        PostServer.waitFor(() -> HistoryDao.getInstance().hasDownloadRecord(app, POST));
    }

    @Test
    public void linkAlreadyInHistoryIsOnlyToasted() {
        HistoryDao.getInstance().saveRecord(app, POST, "", 0, "a.jpg");
        Robolectric.buildService(FloatWindowService.class).create();
        copy(POST);
        assertEquals(app.getString(R.string.lib_have_download), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bubbleSlidesInOverOtherApps() {
        Robolectric.buildService(FloatingService.class).create();
        Start.idle(400);
        assertEquals(View.VISIBLE, PostServer.overlayView(R.id.float_id).getVisibility());
    }

    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", text));
    }
}
