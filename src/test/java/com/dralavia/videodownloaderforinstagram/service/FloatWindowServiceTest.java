/*
 * Covers the clipboard watcher service and the floating bubble service against a local PostServer,
 * with overlays allowed before each test. Services are built directly with Robolectric. Tests then
 * copy a link and check which service is started, what is toasted and whether history gains a
 * record, or tap the bubble and check the activity it starts.
 */
package com.dralavia.videodownloaderforinstagram.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.view.View;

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
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import unnamed.HistoryDao;

/**
 * The background clipboard watcher and its floating bubble. The app starts the watcher only
 * below Android 8, so the test starts it as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    /**
     * The copied link; the post page is staged under its path /p/AbC123/.
     */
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
        // The start command is delivered as Android would deliver it; copying afterwards must
        // start FloatingService and end in a history record for POST.
        Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
        copy(POST);
        assertEquals(FloatingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        PostServer.waitFor(() -> HistoryDao.getInstance().hasDownloadRecord(app, POST));
    }

    @Test
    public void linkAlreadyInHistoryIsOnlyToasted() {
        // POST is already recorded, and the service is only created, with no start command.
        HistoryDao.getInstance().saveRecord(app, POST, "", 0, "a.jpg");
        Robolectric.buildService(FloatWindowService.class).create();
        copy(POST);
        // A known link is only toasted, and no service is started.
        assertEquals(app.getString(R.string.lib_have_download), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bubbleTapOpensTheMainScreen() throws Exception {
        Robolectric.buildService(FloatingService.class).create();
        // Lets the bubble's setup run before float_id is looked up in the overlay.
        Start.idle(400);
        View button = PostServer.overlayView(R.id.float_id);
        assertEquals(View.VISIBLE, button.getVisibility());
        // A device finds the fade's float setter through JNI; Robolectric's reflection would pick
        // ImageView.setAlpha(int). Hand it the float one, as the device does.
        Field setters = PropertyValuesHolder.class.getDeclaredField("sSetterPropertyMap");
        setters.setAccessible(true);
        // The map is keyed by the button's class, so the fade's "alpha" property resolves to
        // View.setAlpha(float) on this button.
        HashMap<String, Method> alpha = new HashMap<>();
        alpha.put("alpha", View.class.getMethod("setAlpha", float.class));
        ((Map<Class<?>, HashMap<String, Method>>) setters.get(null)).put(button.getClass(), alpha);
        button.performClick();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The from extra marks the launch as coming from the floating window.
        assertEquals("from_touch_floating_window", main.getStringExtra("from"));
    }

    /**
     * Copies the text under the label link.
     */
    private void copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("link", text));
    }
}
