/*
 * Checks that viewing a direct file link with BrowserDownloaderActivity downloads it from a local
 * HTTP server into the download folder and records it in history. setUp serves a 200 KiB body,
 * launches the app to its main screen and clears the queued intents. After that, each test sees
 * only what the viewer starts, and tearDown stops the server. The dialog's button switching to the
 * "open file" text is the signal that the download has ended.
 */
package com.dralavia.videodownloaderforinstagram.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.DeviceInfo;
import unnamed.HistoryDao;
import unnamed.HistoryKit;

/** "open with" on a direct file link downloads it under a progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class BrowserDownloaderActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * 200 * 1024 = 204800 zero bytes; the downloaded file's length must equal this.
     */
    private final byte[] body = new byte[200 * 1024];
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HistoryKit.serve(body);
        Start.launch();
        // Drops intents queued during the launch so the checks below see only those the viewer
        // starts.
        shadowOf(app).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Activity view(String url) {
        // Builds the intent an "open with" choice sends, with the link as data and the class set
        // explicitly.
        return Start.open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, BrowserDownloaderActivity.class));
    }

    @Test
    public void downloadsTheLinkUnderAProgressDialogOnce() throws Exception {
        String url = HistoryKit.url(server, "/clip.mp4");
        view(url);
        Intent started = Start.nextStarted();
        assertEquals(DownloadDialogActivity.class.getName(), started.getComponent().getClassName());

        Activity dialog = Start.open(started);
        TextView button = dialog.findViewById(R.id.hide);
        assertTrue(HistoryKit.waitFor(() -> button.getText().toString().equals(app.getString(R.string.open_file))));
        // The name comes from the FileInfo the viewer put on the dialog's intent, resolved against
        // the app's download folder.
        File file = new File(DeviceInfo.getDownloadDir(app), ((FileInfo) started.getSerializableExtra("fileInfo")).getFileName());
        assertEquals(body.length, file.length());
        assertTrue(HistoryDao.getInstance().existsByUrl(app, url));

        // A second view of the same link finds the history record, so it shows a toast and starts
        // nothing.
        view(url);
        assertEquals(app.getString(R.string.lib_have_download), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aLinkWithoutAFileExtensionIsDropped() {
        // "/page" has no file extension, so the viewer finishes without starting the dialog.
        assertTrue(view(HistoryKit.url(server, "/page")).isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
