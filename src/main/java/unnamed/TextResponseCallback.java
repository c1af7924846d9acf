package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The callback of an HttpHelper request. parseResponse runs on the worker thread and by default
 * gives the body as text; onResponse and onError run on the main thread.
 */
public abstract class TextResponseCallback {

    public Object parseResponse(Response response, int id) {
        return parseNetworkResponse(response, id);
    }

    // A body that can't be read gives "", which the callers treat as a failed fetch.
    public String parseNetworkResponse(Response response, int id) {
        try {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
