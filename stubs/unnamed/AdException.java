// Stand-in for Facebook Audience Network internals: failure while preparing a request.
package unnamed;

public class AdException extends Exception {

    public AdException(String message) {
        super(message);
    }
}
