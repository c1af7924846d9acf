// Stand-in for Facebook Audience Network internals: one adapter entry of a placement.
package unnamed;

public class AdEntry {
    private final String adapterName;
    private final String data;

    public AdEntry(String adapterName, String data) {
        this.adapterName = adapterName;
        this.data = data;
    }

    public String getAdapterName() {
        return adapterName;
    }

    public String getData() {
        return data;
    }
}
