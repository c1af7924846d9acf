package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralavia.videodownloaderforinstagram.Start;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared parts of the ad tests: a fresh start for the ad singletons, a local config server and
 * bounded waits.
 */
public class AdTestHelper {

    /** A config server on 127.0.0.1 answering every request with body; the requests' bodies go to received. */
    public static HttpServer configServer(final int code, final String body, final List<String> received) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream request = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                request.write(buffer, 0, n);
            }
            received.add(exchange.getRequestMethod() + " " + request.toString("UTF-8"));
            byte[] answer = body.getBytes("UTF-8");
            exchange.sendResponseHeaders(code, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/instaget";
    }

    /** Runs the main looper (and lets background threads work) until done is true, for at most millis. */
    public static boolean waitFor(long millis, Callable<Boolean> done) {
        try {
            for (long waited = 0; waited <= millis; waited += 100) {
                if (done.call()) {
                    return true;
                }
                Start.idle(100);
            }
            return done.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The texts shown in a view and its children, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The view showing text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
