/*
 * Builds two history rows that point at a local HTTP server serving a fixed body, launches the
 * main screen, then checks the outcome. Only the first row should be downloaded: its file must
 * reach the body's length and its stored state must become 2. The second row must get no file and
 * keep state 2.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** A download left unfinished is resumed when the main screen starts. */
@RunWith(RobolectricTestRunner.class)
public class UnfinishedTaskTrackerTest {

    @Test
    public void aPendingRowIsDownloadedAtStart() throws Exception {
        // The body is 64 KiB of zero bytes; requiring the file length to equal 65536 shows that
        // the whole body was written, not just part of it.
        byte[] body = new byte[64 * 1024];
        HttpServer server = HistoryKit.serve(body);
        try {
            Context app = RuntimeEnvironment.getApplication();
            HistoryVo pending = HistoryKit.row(app, 2, HistoryKit.url(server, "/clip.mp4"), 1000L, 1);
            HistoryVo stopped = HistoryKit.row(app, 2, HistoryKit.url(server, "/clip.mp4?again"), 2000L, 2);

            Start.launch();

            File file = new File(DownloadUtils.getHistoryFilePath(app, pending));
            assertTrue(HistoryKit.waitFor(() -> file.length() == body.length
                    && HistoryKit.stored(app, 1000L).getDownloadState() == 2));
            // only rows still marked as downloading are resumed
            assertTrue(!new File(DownloadUtils.getHistoryFilePath(app, stopped)).exists());
            assertEquals(2, HistoryKit.stored(app, 2000L).getDownloadState());
        } finally {
            // Stops the server with no delay in every outcome, so its port does not stay open
            // after a failing assertion.
            server.stop(0);
        }
    }
}
