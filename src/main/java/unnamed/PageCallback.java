package unnamed;

import okhttp3.Response;

/**
 * A TextResponseCallback whose body conversion is also called convertResponse.
 */
public abstract class PageCallback extends TextResponseCallback {

    public String convertResponse(Response response, int id) {
        return parseNetworkResponse(response, id);
    }
}
