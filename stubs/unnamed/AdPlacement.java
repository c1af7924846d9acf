// Stand-in for Facebook Audience Network internals: a placement served by the ad server (its adapter entries and refresh interval).
package unnamed;

import java.util.List;

public class AdPlacement {
    private final List<AdEntry> entries;
    private final Definition definition;
    private int next;

    public AdPlacement(List<AdEntry> entries, long refreshInterval) {
        this.entries = entries;
        this.definition = new Definition(refreshInterval);
    }

    public static class Definition {
        private final long refreshInterval;

        Definition(long refreshInterval) {
            this.refreshInterval = refreshInterval;
        }

        public long getRefreshInterval() {
            return refreshInterval;
        }
    }

    public AdEntry nextEntry() {
        return next < entries.size() ? entries.get(next++) : null;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Definition getDefinition() {
        return definition;
    }
}
