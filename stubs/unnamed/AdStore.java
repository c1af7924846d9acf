// Stand-in for Facebook Audience Network internals: cache of ad data.
package unnamed;

public class AdStore {
}
