// Stand-in for Facebook Audience Network internals: an ad error (type and message).
package unnamed;

public class AdError {
    private final AdErrorType type;
    private final String message;

    private AdError(AdErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    public static AdError create(AdErrorType type, String message) {
        return new AdError(type, message);
    }

    public static AdError fromException(AdException e) {
        return new AdError(AdErrorType.INTERNAL_ERROR, e.getMessage());
    }

    @Override
    public String toString() {
        return type + ": " + message;
    }
}
