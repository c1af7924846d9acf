/*
 * Drives the download page of the launched main screen end to end against a local PostServer. Each
 * test stages post pages and media bytes on the server, launches MainActivity through Start, and
 * submits a link with check, the paste button or the clipboard. It then polls with waitFor until
 * the fetch, parse and background download have landed, and asserts on views, saved files, history
 * records, toasts, clipboard contents and started intents. A new server is built before every test
 * and stopped after it. The main field is set inside each test, so the view-reading helpers only
 * work after Start.launch has run.
 */
package com.dralavia.videodownloaderforinstagram.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.PostServer;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.activity.ImagePreActivity;
import com.dralavia.videodownloaderforinstagram.vo.FileInfo;
import com.dralavia.videodownloaderforinstagram.vo.User;
import com.liulishuo.filedownloader.FileDownloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import unnamed.DownloadTools;
import unnamed.HistoryDao;

/** The Instagram page: link check, fetch and parse, result card, FAB menu, progress, guide cards. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    /**
     * The post link every test submits; its path /p/AbC123/ is the route the post page is staged
     * under.
     */
    private static final String POST = "https://www.instagram.com/p/AbC123/";
    private final Application app = RuntimeEnvironment.getApplication();
    private PostServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so routes staged by one test never answer another.
        server = new PostServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        server.stop();
    }

    @Test
    public void checkFetchesParsesSavesAndDownloads() {
        String image = server.url("/media/a.jpg");
        // put returns the server, so the page and the 2048-byte image are staged in one chain;
        // that byte count is what the later size checks wait for.
        server.put("/p/AbC123/", PostServer.postPage(image, null, "Hello #cat")).put("/media/a.jpg", new byte[2048]);
        main = Start.launch();
        check(POST);
        // Derives the expected save path with DownloadTools rather than a fixed folder.
        File file = new File(DownloadTools.getImageSavePath(main, image));
        // Waits only for the file to appear, then checks history and the result card, and waits
        // for the full 2048 bytes last, since the file can exist before the download is complete.
        waitFor(file::exists);
        assertTrue(HistoryDao.getInstance().hasDownloadRecord(main, POST));
        assertEquals(View.VISIBLE, view(R.id.ly_img).getVisibility());
        assertEquals("Hello #cat", ((TextView) view(R.id.tag)).getText().toString());
        waitFor(() -> file.length() == 2048);
    }

    @Test
    public void missingPostShowsNotFound() {
        // Nothing is staged, so the server has no page for the post path; the test waits for the
        // 404 toast and then checks that no history record was written.
        main = Start.launch();
        check(POST);
        waitFor(() -> app.getString(R.string.toast_404).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(HistoryDao.getInstance().hasDownloadRecord(main, POST));
    }

    @Test
    public void pastedUnsupportedLinkTurnsFieldRed() {
        // The clipboard is filled before launch, so the paste button has a link from an
        // unsupported host to insert.
        copy("link", "https://www.example.com/p/AbC123/");
        main = Start.launch();
        view(R.id.paste).performClick();
        // Lets queued work run before the text colour and the toast are read.
        Start.idle(100);
        assertEquals(main.getResources().getColor(R.color.red), ((EditText) view(R.id.url)).getCurrentTextColor());
        assertEquals(app.getString(R.string.support_download_from), ShadowToast.getTextOfLatestToast());
        assertFalse(HistoryDao.getInstance().hasDownloadRecord(main, "https://www.example.com/p/AbC123/"));
    }

    @Test
    public void howToCardShowsOnFirstRunAndOnEmptyCheck() {
        main = Start.launch();
        // A first run shows the how-to card; a non-empty check hides it and an empty check brings
        // it back.
        assertEquals(View.VISIBLE, view(R.id.ly_howto).getVisibility());
        check(POST);
        assertEquals(View.GONE, view(R.id.ly_howto).getVisibility());
        check("");
        assertEquals(View.VISIBLE, view(R.id.ly_howto).getVisibility());
    }

    @Test
    public void resultCardOpensTheViewerWithTheFile() {
        String image = server.url("/media/a.jpg");
        openPost(image, null, "x");
        File file = new File(DownloadTools.getImageSavePath(main, image));
        waitFor(() -> file.length() == 2048);
        // Storage permissions are granted before the tap on the result image; the viewer intent is
        // then read from the application's started activities.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(R.id.image).performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(ImagePreActivity.class.getName(), viewer.getComponent().getClassName());
        // The FileInfo extra must point at the saved file and keep the post link, not the media
        // link.
        FileInfo info = (FileInfo) viewer.getSerializableExtra("fileInfo");
        assertEquals(file.getAbsolutePath(), info.getFilePath());
        assertEquals(POST, info.getDownloadLink());
    }

    @Test
    public void fabImageOnAVideoSavesItsCover() {
        String image = server.url("/media/cover.jpg");
        String video = server.url("/media/v.mp4");
        openPost(image, video, "x");
        // For a video post the automatic download saves only the video; the cover image is absent
        // until the FAB's image item is used.
        waitFor(() -> new File(DownloadTools.getVideoSavePath(main, video)).length() == 2048);
        File cover = new File(DownloadTools.getImageSavePath(main, image));
        assertFalse(cover.exists());
        fabItem(R.id.download_img).performClick();
        waitFor(() -> cover.length() == 2048);
    }

    @Test
    public void fabRepostSendsTheFileToInstagramAndCopiesTheCaption() {
        String image = server.url("/media/a.jpg");
        openPost(image, null, "Nice day");
        waitFor(() -> new File(DownloadTools.getImageSavePath(main, image)).length() == 2048);
        fabItem(R.id.download_repost).performClick();
        // chosen unwraps the chooser, so the assertions below check the inner send intent.
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertFileUri(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The repost also copies the caption to the clipboard under the label title.
        ClipData clip = clipboard().getPrimaryClip();
        assertEquals("title", clip.getDescription().getLabel().toString());
        assertEquals("Nice day", clip.getItemAt(0).getText().toString());
    }

    @Test
    public void fabShareSendsTheFileWithCaptionAndLink() {
        String image = server.url("/media/a.jpg");
        openPost(image, null, "Nice day");
        waitFor(() -> new File(DownloadTools.getImageSavePath(main, image)).length() == 2048);
        fabItem(R.id.download_share).performClick();
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertFileUri(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The share text is the caption, a blank line, then the post link: "Nice day\n\n" followed
        // by POST.
        assertEquals("Nice day\n\n" + POST, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyButtonsPutHashtagsAndCaptionOnTheClipboard() {
        openPost(server.url("/media/a.jpg"), null, "Sunny #beach #cat");
        view(R.id.tv_copy_hashtag).performClick();
        assertEquals("hashtags", clipboard().getPrimaryClip().getDescription().getLabel().toString());
        // For the caption "Sunny #beach #cat" the hashtag copy is expected to be exactly " #cat",
        // leading space included.
        assertEquals(" #cat", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.toast_has_copy_hashtags), ShadowToast.getTextOfLatestToast());
        view(R.id.tv_copy_all).performClick();
        assertEquals("content", clipboard().getPrimaryClip().getDescription().getLabel().toString());
        assertEquals("Sunny #beach #cat", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        // Tapping the caption expands it to 100 max lines.
        view(R.id.tag).performClick();
        assertEquals(100, ((TextView) view(R.id.tag)).getMaxLines());
    }

    @Test
    public void progressBarShowsWhileDownloadingAndCancelPausesIt() {
        String image = server.url("/media/slow.jpg");
        // The 4096-byte image is staged with stall so the download stays in progress long enough
        // for the progress bar to be seen and cancelled.
        server.put("/p/AbC123/", PostServer.postPage(image, null, "x")).stall("/media/slow.jpg", new byte[4096]);
        main = Start.launch();
        check(POST);
        waitFor(() -> view(R.id.ly_progress).getVisibility() == View.VISIBLE);
        view(R.id.tv_cancel).performClick();
        assertEquals(View.GONE, view(R.id.ly_progress).getVisibility());
        String path = DownloadTools.getImageSavePath(main, image);
        // Waits for FileDownloader to report -2, its paused status, for this url and path; the
        // file must not then exist at the save path.
        waitFor(() -> FileDownloader.getImpl().getStatus(image, path) == -2);
        assertFalse(new File(path).exists());
    }

    @Test
    public void facebookGuideCardOpensFacebookOnceAndHides() {
        main = Start.launch();
        // The card is visible on a fresh launch; one tap starts a market intent, hides the card
        // and clears the user's guide flag.
        View card = view(R.id.guide_facebook_layout);
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertTrue(market.getDataString().contains("id=com.example.appdefault"));
        assertEquals(View.GONE, card.getVisibility());
        assertFalse(User.getInstance(main).isGuideFacebook());
    }

    @Test
    public void toolbarInstagramLaunchesTheAppOrSaysItIsMissing() {
        main = Start.launch();
        // Menu item 1 is the Instagram entry; with no Instagram app installed, only the
        // not-installed tip is toasted.
        shadowOf(main).clickMenuItem(1);
        assertEquals(app.getString(R.string.not_install_instagram_tip), ShadowToast.getTextOfLatestToast());

        // Registers a launcher activity for the Instagram package with the shadow package manager
        // and allows overlays, so the second tap can start that app.
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.android.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).clickMenuItem(1);
        assertEquals("com.instagram.android", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void copiedLinkIsFetchedWhileTheAppIsInFront() {
        // Only the post page is staged, and the link is copied after launch, while the activity is
        // in front.
        server.put("/p/AbC123/", PostServer.postPage(server.url("/media/a.jpg"), null, "x"));
        main = Start.launch();
        copy("link", POST);
        waitFor(() -> HistoryDao.getInstance().hasDownloadRecord(main, POST));
        // The copied link also ends up in the url field.
        assertEquals(POST, ((EditText) view(R.id.url)).getText().toString());
    }

    private void openPost(String image, String video, String caption) {
        server.put("/p/AbC123/", PostServer.postPage(image, video, caption))
                .put(image.substring(image.indexOf("/media/")), new byte[2048]);
        if (video != null) {
            server.put(video.substring(video.indexOf("/media/")), new byte[2048]);
        }
        main = Start.launch();
        check(POST);
        waitFor(() -> view(R.id.ly_img).getVisibility() == View.VISIBLE);
    }

    private void check(String link) {
        PostServer.check(main, link);
    }

    /**
     * Grants storage first, then opens the FAB menu and returns the requested item from its item
     * layout without clicking it.
     */
    private View fabItem(int id) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(R.id.fab_download).performClick();
        return view(R.id.ly_fab_item).findViewById(id);
    }

    /**
     * Asserts that the next started activity is a chooser and returns the intent it wraps.
     */
    private Intent chosen() {
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Shared files must go out as content URIs whose authority is the package name plus
     * ".fileprovider".
     */
    private void assertFileUri(Uri uri) {
        assertNotNull(uri);
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
    }

    private ClipboardManager clipboard() {
        return (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void copy(String label, String text) {
        clipboard().setPrimaryClip(ClipData.newPlainText(label, text));
    }

    private View view(int id) {
        return PostServer.pageView(main, id);
    }

    private static void waitFor(Callable<Boolean> condition) {
        PostServer.waitFor(condition);
    }
}
