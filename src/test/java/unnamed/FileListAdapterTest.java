/*
 * Checks how taps on history rows behave, and the row buttons, on a MainActivity launched over
 * rows saved straight into the history table. Each test seeds rows with HistoryKit, launches the
 * main screen, then clicks the list or a row's views. Results are read back from Robolectric's
 * record of started activities, toasts and popups, and from the clipboard, the table and the disk.
 * Storage permission is granted in each test except the first, which grants it only after the tap,
 * and the popup test, which never grants it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.activity.ImagePreActivity;
import com.dralavia.videodownloaderforinstagram.activity.PromoInshotActivity;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The history rows: tap (open / download), popup menu, repost and delete. */
@RunWith(RobolectricTestRunner.class)
public class FileListAdapterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These match the two permissions HistoryKit.grantStorage grants, in the order the permission
     * result is replayed.
     */
    private final String[] storage = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        // Each test starts from the state Fresh.reset leaves, so rows and grants from one test
        // never reach the next.
        Fresh.reset();
    }

    @Test
    public void aTapAfterTheFirstGrantOpensTheImage() throws Exception {
        // Type 0 is an image row in state 2, and onDisk writes a 3-byte file where the app looks
        // for that row's download.
        File file = HistoryKit.onDisk(app, HistoryKit.row(app, 0, "http://127.0.0.1:9/p/1", 1L, 2));
        MainActivity main = Start.launch();

        // With no storage grant yet, the tap asks for permission with request code 12 and opens
        // nothing.
        HistoryKit.list(main).performItemClick(null, 0, 0);
        assertEquals(12, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app).getNextStartedActivity());
        HistoryKit.grantStorage();
        // Both results are 0, which is PERMISSION_GRANTED, so the tap that was waiting goes on to
        // open the image viewer.
        main.onRequestPermissionsResult(12, storage, new int[]{0, 0});

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ImagePreActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), ((FileInfo) opened.getSerializableExtra("fileInfo")).getFilePath());
    }

    @Test
    public void aTapOnAVideoOrSongLetsTheChosenAppReadIt() throws Exception {
        // Types 2 and 4 are file rows, so the file name, and with it the extension, decides the
        // MIME type the row is opened with.
        HistoryVo video = HistoryKit.row(app, 2, "http://127.0.0.1:9/clip.mov", 1L, 2);
        video.setFileName("clip.mov");
        HistoryVo song = HistoryKit.row(app, 4, "http://127.0.0.1:9/song.mp3", 2L, 2);
        song.setFileName("song.mp3");
        for (HistoryVo vo : new HistoryVo[]{video, song}) {
            // The new file names must be saved before onDisk builds the path from the row;
            // otherwise the app would look for the file under the default name.
            HistoryDao.getInstance().updateRecord(app, vo);
            HistoryKit.onDisk(app, vo);
        }
        MainActivity main = Start.launch();
        HistoryKit.grantStorage();
        // Intents started while launching are dropped, so getNextStartedActivity returns only what
        // each tap starts.
        shadowOf(app).clearNextStartedActivities();

        String[] types = {"audio/*", "video/*"}; // the newest row first
        for (int i = 0; i < types.length; i++) {
            HistoryKit.list(main).performItemClick(null, i, 0);
            // The tap starts a chooser, and the actual view intent sits inside it as EXTRA_INTENT.
            Intent view = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(types[i], view.getType());
            assertEquals("content", view.getData().getScheme());
            // A content URI alone is not enough: without FLAG_GRANT_READ_URI_PERMISSION the chosen
            // app could not open the file.
            assertTrue(types[i], (view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    @Test
    public void tapsDownloadPauseAndResumeAStoppedRow() throws Exception {
        // The body is 32 KiB, and serve holds each answer for 300 ms, which leaves time for the
        // second tap to catch the download while it is running.
        byte[] body = new byte[32 * 1024];
        HttpServer server = HistoryKit.serve(body);
        try {
            String url = HistoryKit.url(server, "/clip.mp4");
            HistoryVo vo = HistoryKit.row(app, 2, url, 1L, 2);
            // The path is computed the same way the app computes it, so the test can watch the
            // real download target.
            File file = new File(DownloadUtils.getHistoryFilePath(app, vo));
            MainActivity main = Start.launch();
            HistoryKit.grantStorage();
            ListView list = HistoryKit.list(main);

            list.performItemClick(null, 0, 0);
            // Right after the first tap, the stored row is marked state 1, meaning downloading.
            assertEquals(1, HistoryKit.stored(app, 1L).getDownloadState());
            // while the server is still answering, a second tap pauses the download
            assertTrue(HistoryKit.waitFor(() -> FileDownloader.getImpl().getStatus(url, file.getPath()) == FileDownloadStatus.started));
            // A tap on a row that is downloading pauses the transfer instead of starting another.
            list.performItemClick(null, 0, 0);
            assertTrue(HistoryKit.waitFor(() -> FileDownloader.getImpl().getStatus(url, file.getPath()) == FileDownloadStatus.paused));
            // While paused, nothing has been written to the final path yet.
            assertFalse(file.exists());

            // The third tap resumes the download; it ends with all 32768 bytes on disk and the row
            // moved to state 2.
            list.performItemClick(null, 0, 0);
            assertTrue(HistoryKit.waitFor(() -> file.length() == body.length
                    && HistoryKit.stored(app, 1L).getDownloadState() == 2));
        } finally {
            // The server is stopped in finally so its port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }

    @Test
    public void aPostRowWithoutItsImageLinkGoesBackToTheLinkPage() {
        HistoryVo vo = HistoryKit.row(app, 0, "https://www.instagram.com/p/x/", 1L, 2);
        // An empty image link on a post row is the case that sends the user back to the link page.
        vo.setImgUrl("");
        // updateRecord stores the blanked link, because row() had already saved it with a .jpg
        // link.
        HistoryDao.getInstance().updateRecord(app, vo);
        MainActivity main = Start.launch();
        HistoryKit.grantStorage();

        HistoryKit.list(main).performItemClick(null, 0, 0);
        // Idling 100 ms lets the work the tap posted run before the results are checked.
        Start.idle(100);
        assertNull(HistoryKit.stored(app, 1L));
        assertEquals("https://www.instagram.com/p/x/", DownloadTools.getClipboardText(app));
        // Besides dropping the row and copying its link, the tap switches the pager back to tab 0.
        assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void thePopupCopiesSharesAndEdits() throws Exception {
        HistoryKit.onDisk(app, HistoryKit.row(app, 0, "http://127.0.0.1:9/p/2", 2L, 2));
        MainActivity main = Start.launch();
        shadowOf(app).clearNextStartedActivities();

        View row = HistoryKit.fileRows(main).get(0);
        // The row's action view opens a popup window; its content view holds the menu entries.
        row.findViewById(R.id.action).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();

        menu.findViewById(R.id.tv_copy_url).performClick();
        assertEquals("http://127.0.0.1:9/p/2", DownloadTools.getClipboardText(app));
        assertEquals(app.getString(R.string.toast_has_copy_url), ShadowToast.getTextOfLatestToast());

        // no hashtags: nothing is copied
        menu.findViewById(R.id.tv_copy_tags).performClick();
        // The row was saved with empty hashtags, so only a toast appears and the clipboard keeps
        // the URL from the copy before.
        assertEquals(app.getString(R.string.toast_no_hashtags), ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1:9/p/2", DownloadTools.getClipboardText(app));

        menu.findViewById(R.id.tv_share).performClick();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the row's link; anything may come before it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1:9/p/2"));

        menu.findViewById(R.id.tv_edit).performClick();
        // Edit starts PromoInshotActivity directly, with no chooser around it.
        assertEquals(PromoInshotActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repostSendsTheFileToInstagramAndDeleteRemovesTheRow() throws Exception {
        File file = HistoryKit.onDisk(app, HistoryKit.row(app, 0, "http://127.0.0.1:9/p/3", 3L, 2));
        MainActivity main = Start.launch();
        HistoryKit.grantStorage();
        shadowOf(app).clearNextStartedActivities();

        HistoryKit.fileRows(main).get(0).findViewById(R.id.repost).performClick();
        Intent repost = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Repost is aimed at the Instagram app's package.
        assertEquals("com.instagram.android", repost.getPackage());

        // The clipboard holds this row's link before the delete, so the last check shows that
        // deleting the row also clears it.
        DownloadTools.copyToClipboard(app, "url", "http://127.0.0.1:9/p/3");
        HistoryKit.fileRows(main).get(0).findViewById(R.id.delete).performClick();
        // After 100 ms of idling, the file, the stored row and the drawn row are all gone.
        Start.idle(100);
        assertFalse(file.exists());
        assertNull(HistoryKit.stored(app, 3L));
        assertTrue(HistoryKit.fileRows(main).isEmpty());
        assertEquals("", DownloadTools.getClipboardText(app));
    }
}
