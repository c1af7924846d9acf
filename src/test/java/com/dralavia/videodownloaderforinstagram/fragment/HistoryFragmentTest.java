/*
 * Tests the history list on the main screen, using rows seeded with HistoryKit before launch. It
 * covers paging eight rows at a time, new downloads appearing at the top, and the select mode
 * whose delete removes the chosen rows along with their files. The list's scroll listener is read
 * by reflection and called directly to simulate reaching the bottom. Menu items are passed
 * straight to the fragment's onOptionsItemSelected.
 */
package com.dralavia.videodownloaderforinstagram.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import unnamed.HistoryDao;
import unnamed.HistoryKit;

/** The history list (8 rows a page) and its multi-select delete. */
@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void listsEightRowsThenTheNextPageAtTheBottomAndNewDownloadsOnTop() {
        // Ten rows dated 1 to 10, of which the first page shows 8.
        for (long date = 1; date <= 10; date++) {
            HistoryKit.row(app, 2, "http://127.0.0.1:9/f" + date + ".mp4", date, 2);
        }
        MainActivity main = Start.launch();
        ListView list = HistoryKit.list(main);
        assertEquals(8, HistoryKit.fileRows(main).size());

        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // First visible 0, with 8 visible out of 8 total, puts the list at its end; going idle
        // there loads the other two rows, for 10.
        scroll.onScroll(list, 0, 8, 8);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(10, HistoryKit.fileRows(main).size());

        // A record saved after launch becomes the first row, making 11.
        HistoryDao.getInstance().saveRecord(main, "http://127.0.0.1:9/new.mp4", "", 2, "new.mp4");
        Start.idle(100);
        assertEquals(11, HistoryKit.fileRows(main).size());
        assertEquals("new.mp4", ((TextView) HistoryKit.fileRows(main).get(0).findViewById(R.id.title)).getText().toString());

        // a new view of the list shows each row once
        HistoryFragment history = HistoryKit.history(main);
        main.getSupportFragmentManager().beginTransaction().detach(history).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(history).commitNow();
        assertEquals(11, HistoryKit.fileRows(main).size());
    }

    @Test
    public void deletesTheSelectedRowsWithTheirFiles() throws Exception {
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            // Rows s0, s1 and s2 get dates 10, 11 and 12; the File returned for each row is kept
            // so deletion can be checked.
            files[i] = HistoryKit.onDisk(app, HistoryKit.row(app, 2, "http://127.0.0.1:9/s" + i + ".mp4", 10 + i, 2));
        }
        MainActivity main = Start.launch();
        HistoryKit.grantStorage();
        HistoryFragment history = HistoryKit.history(main);
        ListView list = HistoryKit.list(main);

        // delete with nothing selected only leaves the select mode
        history.onOptionsItemSelected(new RoboMenuItem(1));
        // Item 1 turns on select mode and shows the select boxes; item 5 is the delete action.
        assertEquals(View.VISIBLE, HistoryKit.fileRows(main).get(0).findViewById(R.id.select).getVisibility());
        history.onOptionsItemSelected(new RoboMenuItem(5));
        assertEquals(View.GONE, HistoryKit.fileRows(main).get(0).findViewById(R.id.select).getVisibility());
        assertEquals(3, HistoryKit.fileRows(main).size());

        history.onOptionsItemSelected(new RoboMenuItem(1));
        HistoryKit.fileRows(main).get(0).findViewById(R.id.select).performClick(); // newest: s2
        HistoryKit.fileRows(main).get(2).findViewById(R.id.select).performClick(); // oldest: s0
        history.onOptionsItemSelected(new RoboMenuItem(5));

        // Deletion finishes asynchronously, so the test waits for one row. s0 and s2 lose their
        // files and rows (date 12 is gone), while s1 at date 11 stays.
        assertTrue(HistoryKit.waitFor(() -> HistoryKit.fileRows(main).size() == 1));
        assertFalse(files[0].exists());
        assertFalse(files[2].exists());
        assertTrue(files[1].exists());
        assertNull(HistoryKit.stored(app, 12));
        HistoryVo kept = HistoryKit.stored(app, 11);
        assertEquals("http://127.0.0.1:9/s1.mp4", kept.getUrl());

        // leaving the screen while a delete runs
        history.onOptionsItemSelected(new RoboMenuItem(1));
        HistoryKit.fileRows(main).get(0).findViewById(R.id.select).performClick();
        history.onOptionsItemSelected(new RoboMenuItem(5));
        // The fragment is removed right after the delete starts; the file must still go, and the
        // final idle lets any remaining callbacks run with the fragment gone.
        main.getSupportFragmentManager().beginTransaction().remove(history).commitNow();
        assertTrue(HistoryKit.waitFor(() -> !files[1].exists()));
        Start.idle(100);
    }
}
