/*
 * Checks when history treats a link as already known. One test covers hasDownloadRecord for a post
 * saved from a page, which has an image link. The other covers findByUrl for plain file rows saved
 * with saveRecord, which ignores letter case and query values but not a missing query or a
 * different path.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

/** History's duplicate rules: HistoryDao.hasDownloadRecord and findByUrl with UrlComparator. */
@RunWith(RobolectricTestRunner.class)
public class UrlComparatorTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final HistoryDao dao = HistoryDao.getInstance();

    @Before
    public void setUp() {
        Fresh.reset();
    }

    @Test
    public void postIsKnownByItsLinkOrByTheLinkBeforeUtmSource() {
        HtmlVo vo = new HtmlVo();
        vo.url = "https://www.instagram.com/p/AbC/";
        vo.imageUrl = "http://127.0.0.1/a.jpg";
        // Saves a post row that carries an image link; rows like this count for hasDownloadRecord
        // but, per the final check, are not returned by findByUrl.
        dao.saveFromHtml(app, vo);

        assertTrue(dao.hasDownloadRecord(app, "https://www.instagram.com/p/AbC/"));
        // A utm_source query after the saved link still matches, while the igshid query on the
        // next line does not, so only the part before utm_source is compared, not every query.
        assertTrue(dao.hasDownloadRecord(app, "https://www.instagram.com/p/AbC/?utm_source=ig_share_sheet"));
        assertFalse(dao.hasDownloadRecord(app, "https://www.instagram.com/p/AbC/?igshid=1"));
        assertFalse(dao.hasDownloadRecord(app, "https://www.instagram.com/p/Other/"));
        // A quote character inside the link must give a plain false, not an exception.
        assertFalse(dao.hasDownloadRecord(app, "https://www.instagram.com/p/it's/"));
        // findByUrl only looks at plain file rows (no image link)
        assertNull(dao.findByUrl(app, "https://www.instagram.com/p/AbC/"));
    }

    @Test
    public void fileLinkIsKnownRegardlessOfCaseOrQuery() {
        dao.saveRecord(app, "https://cdn.example.com/v.mp4?token=1", "", 1, "v.mp4");
        dao.saveRecord(app, "https://www.porntube.com/videos/x?a", "", 1, "x.mp4");

        // The same link written in upper case matches, so the comparison ignores letter case.
        assertNotNull(dao.findByUrl(app, "HTTPS://CDN.EXAMPLE.COM/V.MP4?TOKEN=1"));
        // A different value for the same query key still matches, but dropping the query or
        // changing the file name, as the next two lines do, does not.
        assertNotNull(dao.findByUrl(app, "https://cdn.example.com/v.mp4?token=2"));
        assertNull(dao.findByUrl(app, "https://cdn.example.com/v.mp4"));
        assertNull(dao.findByUrl(app, "https://cdn.example.com/w.mp4?token=1"));
        // For the second site, a different host prefix and a different query still match the saved
        // path, while a different path on the next line does not.
        assertNotNull(dao.findByUrl(app, "https://m.porntube.com/videos/x?b"));
        assertNull(dao.findByUrl(app, "https://m.porntube.com/videos/y?b"));
    }
}
