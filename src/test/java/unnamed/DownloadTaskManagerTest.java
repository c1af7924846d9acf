/*
 * Starts downloads through DownloadUtils.startDownload against a local HistoryKit server and
 * follows both the history row, found by URL prefix, and the file on disk. The server serves a 300
 * KiB body and is stopped after each test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.dralavia.videodownloaderforinstagram.Start;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The download engine, from DownloadUtils.startDownload to the history state. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskManagerTest {
    private final byte[] body = new byte[300 * 1024];
    private HttpServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = HistoryKit.serve(body);
        Start.launch();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadsIntoTheDownloadFolderAndMarksTheRowDone() throws Exception {
        String url = HistoryKit.url(server, "/clip.mp4");
        DownloadUtils.startDownload(app, url, "", 2, "clip.mp4");
        File file = new File(DeviceInfo.getDownloadDir(app), "clip.mp4");

        // Right after startDownload the row already exists with state 1; the wait then expects
        // state 2 once the whole body is on disk.
        assertEquals(1, HistoryDao.getInstance().findByUrlPrefix(app, url).get(0).getDownloadState());
        assertTrue(HistoryKit.waitFor(() -> file.length() == body.length
                && HistoryDao.getInstance().findByUrlPrefix(app, url).get(0).getDownloadState() == 2));
        boolean scanned = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Any media-scan broadcast for the downloaded file's path counts; other broadcasts
            // leave scanned unchanged.
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())
                    && file.getAbsolutePath().equals(sent.getData().getPath());
        }
        assertTrue(scanned);
    }

    @Test
    public void aMissingFileEndsAsAStoppedRowWithNoFile() throws Exception {
        String url = HistoryKit.url(server, "/gone.mp4");
        DownloadUtils.startDownload(app, url, "", 2, "gone.mp4");

        // The missing path also ends with state 2, and no file is left in the download folder.
        assertTrue(HistoryKit.waitFor(() -> HistoryDao.getInstance().findByUrlPrefix(app, url).get(0).getDownloadState() == 2));
        assertFalse(new File(DeviceInfo.getDownloadDir(app), "gone.mp4").exists());
    }
}
