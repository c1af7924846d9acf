// Stand-in for Facebook Audience Network internals: ad error types.
package unnamed;

public enum AdErrorType {
    NO_FILL,
    INTERNAL_ERROR
}
