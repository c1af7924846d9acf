package unnamed;

/**
 * The same request builder as {@link HttpHelper#getInstance()}.
 */
public class HttpRequests {

    public static HttpHelper get() {
        return HttpHelper.getInstance();
    }
}
