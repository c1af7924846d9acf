package unnamed;

import okhttp3.OkHttpClient;

/**
 * Holds the OkHttpClient that HttpHelper's requests use (App sets it at start).
 */
public class HttpClientProvider {

    private static OkHttpClient httpClient;

    public static synchronized void setHttpClient(OkHttpClient client) {
        httpClient = client;
    }

    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        return httpClient;
    }
}
