package com.dralavia.videodownloaderforinstagram;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.dralavia.videodownloaderforinstagram.fragment.DownloadFragment;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import unnamed.HttpClientProvider;

/**
 * Stands in for the post pages and the media CDN: a local HttpServer on 127.0.0.1. The shared
 * OkHttp client is pointed at it (any host), so real post links like https://www.instagram.com/p/X/
 * reach it; media links in the pages name the server itself (FileDownloader takes any URL).
 */
public class PostServer {

    private static OkHttpClient installed;
    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Boolean> stalled = new ConcurrentHashMap<>();
    private final CountDownLatch released = new CountDownLatch(1);

    public PostServer() throws IOException {
        Fresh.reset();
        // The host's part (as in Start.launch) for tests that start elsewhere than the launcher.
        Start.bindDownloadService();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = bodies.get(path);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    if (stalled.containsKey(path)) {
                        out.write(body, 0, body.length / 2);
                        out.flush();
                        released.await(10, TimeUnit.SECONDS);
                    }
                    out.write(body, stalled.containsKey(path) ? body.length / 2 : 0, stalled.containsKey(path) ? body.length - body.length / 2 : body.length);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            exchange.close();
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // App.onCreate sets its own client on a thread; wait for it, then route through ours.
        for (int i = 0; i < 100 && (HttpClientProvider.getHttpClient() == installed
                || HttpClientProvider.getHttpClient().connectTimeoutMillis() != 20000); i++) {
            Start.idle(20);
        }
        final int port = server.getAddress().getPort();
        installed = HttpClientProvider.getHttpClient().newBuilder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
        HttpClientProvider.setHttpClient(installed);
    }

    /** Serves a body at a path. */
    public PostServer put(String path, String body) {
        bodies.put(path, body.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    public PostServer put(String path, byte[] body) {
        bodies.put(path, body);
        return this;
    }

    /** Serves a body at a path, sending its second half only when the server stops. */
    public PostServer stall(String path, byte[] body) {
        stalled.put(path, true);
        return put(path, body);
    }

    /** The server's own URL for a path (media links). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A post page with an image and, when videoPath is not null, a video. */
    public static String postPage(String imageUrl, String videoUrl, String caption) {
        return "<html><head>\n"
                + "<meta property=\"og:image\" content=\"" + imageUrl + "\" />\n"
                + (videoUrl == null ? "" : "<meta property=\"og:video\" content=\"" + videoUrl + "\" />\n")
                + "<meta property=\"instapp:hashtags\" content=\"cat\" />\n"
                + "</head><body><script>{\"caption\": \"" + caption + "\",}</script></body></html>";
    }

    /** A view of the Instagram page (the main screen's first tab). */
    public static View pageView(MainActivity main, int id) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DownloadFragment) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no DownloadFragment");
    }

    /** Types a link into the page's field and taps its download (check) button. */
    public static void check(MainActivity main, String link) {
        ((EditText) pageView(main, R.id.url)).setText(link);
        pageView(main, R.id.check).performClick();
    }

    /** A view of the last overlay window the app added (floating buttons). */
    public static View overlayView(int id) {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no overlay view");
    }

    /** Waits a few seconds at most for a condition, running the main looper, then asserts it. */
    public static void waitFor(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 100 && !condition.call(); i++) {
                Start.idle(100);
            }
            assertTrue(condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void stop() {
        released.countDown();
        server.stop(0);
    }
}
