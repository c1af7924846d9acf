/*
 * Each builder chain makes one GET on HttpClientProvider's client. A network failure or a parse
 * exception reaches onError, and a parsed string reaches onResponse; both callbacks are posted to
 * the main thread. Nothing is shared between instances.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An asynchronous GET on the shared client: {@code HttpHelper.getInstance().url(url).build().execute(callback)}.
 * The callback parses the response on the worker thread; onResponse/onError then run on the main thread.
 */
public class HttpHelper {

    private String url;

    /**
     * Returns a new builder on every call, so concurrent requests do not share a URL.
     */
    public static HttpHelper getInstance() {
        return new HttpHelper();
    }

    public HttpHelper url(String url) {
        this.url = url;
        return this;
    }

    public HttpHelper build() {
        return this;
    }

    public void execute(final TextResponseCallback callback) {
        // Every request and callback is given id 0.
        final int id = 0;
        Request request = new Request.Builder().url(url).build();
        HttpClientProvider.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, call, e, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Runs on OkHttp's worker thread; a result that is not a String fails this
                    // cast and is sent to onError like any other parse exception.
                    final String result = (String) callback.parseResponse(response, id);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    deliverError(callback, call, e, id);
                } finally {
                    // Closed after parsing whether it succeeds or throws, so parseResponse must
                    // read the body before returning.
                    response.close();
                }
            }
        });
    }

    /**
     * Posts to the main thread, so onError runs there for both network failures and parse
     * exceptions.
     */
    private static void deliverError(final TextResponseCallback callback, final Call call, final Exception e, final int id) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
