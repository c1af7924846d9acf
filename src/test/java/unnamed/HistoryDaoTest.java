/*
 * Runs the history DAO against the real table, with rows written through HistoryKit and
 * saveRecord. It checks newest-first paging and how a saved row's state follows whether its file
 * is on disk.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The history table's paging and a saved row's state (its duplicate rules are in UrlComparatorTest). */
@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final HistoryDao dao = HistoryDao.getInstance();

    @Test
    public void pagesRunNewestFirstEightAtATime() {
        for (long date = 1; date <= 10; date++) {
            // Ten rows with dates 1 to 10; the date is also the sort key.
            HistoryKit.row(app, 0, "https://www.instagram.com/p/" + date + "/", date, 2);
        }
        // findPage takes a page size and a zero-based page index: page 0 holds dates 10 down to 3,
        // page 1 holds 2 and 1, and page 2 is empty.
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
    public void aSavedRowIsDownloadingUntilItsFileExists() throws Exception {
        // No file exists yet at this row's path, so the saved row starts in state 1.
        dao.saveRecord(app, "http://files.example/new.mp4", "", 2, "new.mp4");
        HistoryVo saved = dao.findByUrlPrefix(app, "http://files.example/new.mp4").get(0);
        assertEquals(1, saved.getDownloadState());

        HistoryKit.onDisk(app, saved);
        // The file name is the same, so the file written above already exists, and this second
        // row, with a different URL, is saved in state 2 at once.
        dao.saveRecord(app, "http://files.example/new.mp4?copy", "", 2, "new.mp4");
        assertEquals(2, dao.findByUrlPrefix(app, "http://files.example/new.mp4?copy").get(0).getDownloadState());

        // Rows are deleted by their date, which is used here as the row's key.
        dao.deleteByDate(app, saved.getDate());
        assertNull(HistoryKit.stored(app, saved.getDate()));
    }
}
