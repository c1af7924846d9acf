package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;
import com.dralavia.videodownloaderforinstagram.fragment.HistoryFragment;
import com.dralavia.videodownloaderforinstagram.vo.HistoryVo;
import com.sun.net.httpserver.HttpServer;

import net.tsz.afinal.FinalDb;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared test helpers: history rows, files on disk, a local file server, bounded waits. */
public class HistoryKit {

    /** Saves a history row of the given type (0 image, 1 video, other: a named file) in the real table. */
    public static HistoryVo row(Context c, int type, String link, long date, int state) {
        HistoryVo vo = new HistoryVo();
        vo.setType(type);
        vo.setUrl(link);
        vo.setImgUrl(type == 0 || type == 1 ? link + ".jpg" : "");
        vo.setVideoUrl(type == 1 ? link + ".mp4" : "");
        vo.setFileName(type == 0 || type == 1 ? "" : "file" + date + ".mp4");
        vo.setTitle("title " + date);
        vo.setHashTags("");
        vo.setResLink("");
        vo.setDate(date);
        vo.setDownloadState(state);
        FinalDb.create(c).save(vo);
        return vo;
    }

    /** Writes a small file where the row's download is kept. */
    public static File onDisk(Context c, HistoryVo vo) throws IOException {
        File file = new File(DownloadUtils.getHistoryFilePath(c, vo));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    /**
     * Serves body at /clip.mp4 (404 anywhere else) on 127.0.0.1, a little late, as a remote
     * server would: screens opened along with a download see its progress.
     */
    public static HttpServer serve(byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/clip.mp4");
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the main looper until the condition holds, for a few seconds at most. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            if (condition.call()) {
                return true;
            }
            Start.idle(100);
        }
        return condition.call();
    }

    /** The main screen's history fragment (the second tab). */
    public static HistoryFragment history(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HistoryFragment) {
                return (HistoryFragment) fragment;
            }
        }
        throw new AssertionError("no history tab");
    }

    public static ListView list(MainActivity main) {
        return history(main).getView().findViewById(R.id.list_view);
    }

    /** The rows that show a file (ad rows left out), drawn by the list's real adapter. */
    public static List<View> fileRows(MainActivity main) {
        ListView list = list(main);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.item_layout).getVisibility() == View.VISIBLE) {
                rows.add(row);
            }
        }
        return rows;
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static HistoryVo stored(Context c, long date) {
        List<HistoryVo> list = HistoryDao.getInstance().findByDate(c, date);
        return list.isEmpty() ? null : list.get(0);
    }
}
