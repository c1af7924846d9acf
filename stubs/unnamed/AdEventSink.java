// Stand-in for Facebook Audience Network internals: receiver of ad events.
package unnamed;

public interface AdEventSink {
}
