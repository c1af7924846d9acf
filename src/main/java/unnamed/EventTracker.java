/*
 * Keeps one lazily created tracker and forwards its calls to Analytics.
 */
package unnamed;

import android.content.Context;

/**
 * The rate dialog's analytics: events and exceptions go to Analytics.
 */
public class EventTracker {

    private static EventTracker instance;

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void sendEvent(Context context, String category, String action, String label, Long value) {
        // The value argument is dropped; only the category, action and label are sent.
        Analytics.logEventWithLabel(context, category, action, label);
    }

    /**
     * Forwards the tag, the exception and the fatal flag unchanged.
     */
    public void sendException(Context context, String tag, Exception e, boolean fatal) {
        Analytics.logError(context, tag, e, fatal);
    }
}
