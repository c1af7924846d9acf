package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** J44: the history table's paging and the duplicate rules read before a download starts. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final HistoryDao dao = HistoryDao.getInstance();

    @Test
    public void pagesRunNewestFirstEightAtATime() {
        for (long date = 1; date <= 10; date++) {
            HistoryKit.row(app, 0, "https://www.instagram.com/p/" + date + "/", date, 2);
        }
        List<HistoryVo> first = dao.findPage(app, 8, 0);
        List<HistoryVo> second = dao.findPage(app, 8, 1);

        assertEquals(8, first.size());
        assertEquals(10, first.get(0).getDate());
        assertEquals(3, first.get(7).getDate());
        assertEquals(2, second.size());
        assertEquals(1, second.get(1).getDate());
        assertTrue(dao.findPage(app, 8, 2).isEmpty());
    }

    @Test
    public void aFileLinkIsKnownByItselfOrAnotherQueryButNotByAPost() {
        dao.saveRecord(app, "http://files.example/a.mp4?token=1", "", 2, "a.mp4");
        HistoryKit.row(app, 1, "http://files.example/post", 5L, 2);

        assertTrue(dao.existsByUrl(app, "HTTP://files.example/A.mp4?token=1"));
        assertTrue(dao.existsByUrl(app, "http://files.example/a.mp4?token=2"));
        assertFalse(dao.existsByUrl(app, "http://files.example/b.mp4?token=1"));
        // rows saved from a post (with an image link) are left out of this check
        assertFalse(dao.existsByUrl(app, "http://files.example/post"));
    }

    @Test
    public void aPostLinkIsKnownWithOrWithoutItsShareSuffix() {
        HistoryKit.row(app, 0, "https://www.instagram.com/p/abc/", 7L, 2);

        assertTrue(dao.hasDownloadRecord(app, "https://www.instagram.com/p/abc/"));
        assertTrue(dao.hasDownloadRecord(app, "https://www.instagram.com/p/abc/?utm_source=ig_share_sheet"));
        assertFalse(dao.hasDownloadRecord(app, "https://www.instagram.com/p/abd/"));
        assertFalse(dao.hasDownloadRecord(app, "https://www.instagram.com/p/it's/"));
    }

    @Test
    public void aSavedRowIsDownloadingUntilItsFileExists() throws Exception {
        dao.saveRecord(app, "http://files.example/new.mp4", "", 2, "new.mp4");
        HistoryVo saved = dao.findByUrlPrefix(app, "http://files.example/new.mp4").get(0);
        assertEquals(1, saved.getDownloadState());

        HistoryKit.onDisk(app, saved);
        dao.saveRecord(app, "http://files.example/new.mp4?copy", "", 2, "new.mp4");
        assertEquals(2, dao.findByUrlPrefix(app, "http://files.example/new.mp4?copy").get(0).getDownloadState());

        dao.deleteByDate(app, saved.getDate());
        assertNull(HistoryKit.stored(app, saved.getDate()));
    }
}
