package com.dralavia.videodownloaderforinstagram.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.PostServer;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import unnamed.DownloadTools;
import unnamed.HistoryDao;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest {

    private static final String POST = "https://www.instagram.com/p/AbC123/";
    private PostServer server;

    @Before
    public void setUp() throws Exception {
        server = new PostServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void checkFetchesParsesSavesAndDownloads() {
        String image = server.url("/media/a.jpg");
        server.put("/p/AbC123/", PostServer.postPage(image, null, "Hello #cat")).put("/media/a.jpg", new byte[2048]);
        MainActivity main = Start.launch();
        ((EditText) main.findViewById(R.id.url)).setText(POST);
        main.findViewById(R.id.check).performClick();
        File file = new File(DownloadTools.getImageSavePath(main, image));
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Start.idle(100);
        }
        assertTrue(HistoryDao.getInstance().hasDownloadRecord(main, POST));
        assertEquals(2048, file.length());
    }
}
