/*
 * Feeds small hand-written pages to HtmlParser and checks the HtmlVo it returns for each branch.
 * The branches are meta tags with either attribute order, a fallback to document parsing for
 * markup without " />", and a carousel built from the embedded sharedData JSON. A page with no
 * image, or a link on another host, gives an empty result. Parsing a good Instagram post also
 * stores a history record for it, and that is checked through HistoryDao.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.PostServer;
import com.dralavia.videodownloaderforinstagram.vo.HtmlVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The post page parser's branches, on small hand-made pages. */
@RunWith(RobolectricTestRunner.class)
public class HtmlParserTest {

    /**
     * An Instagram post link; the last test swaps in another host to show that the link itself is
     * checked.
     */
    private static final String POST = "https://www.instagram.com/p/AbC/";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resetting before each test keeps a record saved by one parse from showing up in the next
        // test's hasDownloadRecord check.
        Fresh.reset();
    }

    @Test
    public void videoPostGivesImageVideoCaptionLinkAndTagsAndIsSaved() {
        HtmlVo vo = parse(POST, "<meta property=\"og:image\" content=\"http://h/i.jpg\" />\n"
                + "<meta property=\"og:video\" content=\"http://h/v.mp4\" />\n"
                + "<link rel=\"alternate\" href=\"android-app://x\" />\n"
                + "<meta content=\"sun\" property=\"instapp:hashtags\" />\n"
                + "<meta property=\"instapp:hashtags\" content=\"sea\" />\n"
                + "<meta content=\"surf\" property=\"video:tag\" />\n"
                + "<script>{\"caption\": \"Caf\\u00e9 \\\"day\\\"\\n#sun\",}</script>");
        assertEquals("http://h/i.jpg", vo.imageUrl);
        assertEquals("http://h/v.mp4", vo.videoUrl);
        // Type 1, a video post, follows from the og:video tag being present.
        assertEquals(1, vo.getType());
        assertEquals("Café \"day\"\n#sun", vo.title);
        assertEquals("android-app://x", vo.resLink);
        // Each tag gets a leading space and a '#', in page order: sun, sea, then surf.
        assertEquals(" #sun #sea #surf", vo.hashTag);
        // A good parse also saves a history record under the post link.
        assertTrue(HistoryDao.getInstance().hasDownloadRecord(app, POST));
    }

    @Test
    public void otherMarkupFallsBackToTheDocument() {
        // These tags end in ">" rather than " />", and the caption sits in the body, so the values
        // come from the fallback path.
        HtmlVo vo = parse(POST, "<html><head><meta content=\"http://h/i.jpg\" property=\"og:image\">"
                + "<meta property=\"og:video\" content=\"http://h/v.mp4\">"
                + "<meta property=\"instapp:hashtags\" content=\"sun\"></head>"
                + "<body>{\"caption\": \"Hi #sun\",}</body></html>");
        assertEquals("http://h/i.jpg", vo.imageUrl);
        assertEquals("http://h/v.mp4", vo.videoUrl);
        assertEquals(" #sun", vo.hashTag);
    }

    @Test
    public void sidecarPostGivesItsItemsAndTheCaptionFromJson() {
        // The template fills display_url, is_video and video_url through String.format; "a" is a
        // photo and "b" is a video.
        String node = "{\"node\":{\"display_url\":\"http://h/%s.jpg\",\"is_video\":%s,\"video_url\":\"http://h/%s.mp4\"}}";
        HtmlVo vo = parse(POST, "<meta property=\"og:image\" content=\"http://h/i.jpg\" />"
                + "<script>window._sharedData = {\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":{"
                + "\"__typename\":\"GraphSidecar\",\"edge_media_to_caption\":{\"edges\":[{\"node\":{\"text\":\"Two \\u00e9\"}}]},"
                + "\"edge_sidecar_to_children\":{\"edges\":[" + String.format(node, "a", "false", "a") + ","
                + String.format(node, "b", "true", "b") + ",{\"node\":{\"is_video\":false}}]}}}}]}};</script>");
        // A GraphSidecar page gives type 8.
        assertEquals(8, vo.getType());
        // The third child has no display_url and is dropped, which leaves two items.
        assertEquals(2, vo.noteArray.size());
        assertFalse(vo.noteArray.get(0).isVideo());
        assertEquals("http://h/b.mp4", vo.noteArray.get(1).getVideoUrl());
        // videoUrl holds the items serialized as a JSON array, with slashes escaped, starting with
        // item a.
        assertTrue(vo.videoUrl.startsWith("[{\"image_url\":\"http:\\/\\/h\\/a.jpg\""));
        // The caption comes from edge_media_to_caption, since no caption field is in the page
        // text.
        assertEquals("Two é", vo.title);
    }

    @Test
    public void pageWithoutImageOrLinkNotSupportedGivesNothing() {
        // A page with no og:image gives an empty imageUrl and saves no record.
        assertEquals("", parse(POST, "<html><body>Sorry, this page isn't available.</body></html>").imageUrl);
        assertFalse(HistoryDao.getInstance().hasDownloadRecord(app, POST));
        String other = "https://www.example.com/p/AbC/";
        // Even with an og:image tag, a link that is not on instagram.com gives nothing and saves
        // no record.
        assertEquals("", parse(other, "<meta property=\"og:image\" content=\"http://h/i.jpg\" />").imageUrl);
        assertFalse(HistoryDao.getInstance().hasDownloadRecord(app, other));
    }

    private HtmlVo parse(String url, String html) {
        // A new parser is built for each page; getHtmlVo returns its result.
        return new HtmlParser(app, url, html).getHtmlVo();
    }
}
