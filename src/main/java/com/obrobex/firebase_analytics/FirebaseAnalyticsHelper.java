/*
 * Logs Firebase Analytics events behind two gates: a flag read once from the stored app config and
 * an optional Checker set by the caller and consulted on every event. logSelectContent builds a
 * select_content event and passes it through logEvent, which packs parallel key and value arrays
 * into a Bundle.
 */
package com.obrobex.firebase_analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

import unnamed.AppConfigStore;

public class FirebaseAnalyticsHelper {
    /**
     * Cached result of isEnabled; it stays null until the first event with a non-null context, and
     * after that the config is not read again.
     */
    private static Boolean enabled = null;
    private static Checker checker;

    public static void setChecker(Checker checker) {
        FirebaseAnalyticsHelper.checker = checker;
    }

    public static void logSelectContent(Context context, String name, String id) {
        logEvent(context, "select_content", new String[]{"content_type", "item_id"}, new String[]{name, id});
    }

    public static void logEvent(Context context, String name, String[] keys, Object[] values) {
        if (context == null) {
            return;
        }

        if (enabled == null) {
            enabled = isEnabled(context);
        }

        if (!enabled || (checker != null && !checker.check())) {
            return;
        }

        try {
            Bundle bundle = new Bundle();
            if (keys != null && values != null) {
                // Keys and values are paired by index. Only String and Long values are stored, and
                // any other value is skipped. A values array shorter than keys throws inside the
                // try, so the event is dropped.
                for (int i = 0; i < keys.length; i++) {
                    if (values[i] instanceof String) {
                        bundle.putString(keys[i], (String) values[i]);
                    } else if (values[i] instanceof Long) {
                        bundle.putLong(keys[i], (Long) values[i]);
                    }
                }
            }

            FirebaseAnalytics.getInstance(context).logEvent(name, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Enabled unless the stored config sets enable_FBA to a value other than 1.
    public static boolean isEnabled(Context context) {
        if (context != null) {
            String config = AppConfigStore.getConfigJson(context);
            // An empty config string, or one that fails to parse, leaves the default of true.
            if (!config.equals("")) {
                try {
                    JSONObject object = new JSONObject(config);

                    if (object.has("enable_FBA")) {
                        // For example, an enable_FBA of 0 or 2 disables logging, while a value
                        // that cannot be read as an int throws and falls through to true.
                        return object.getInt("enable_FBA") == 1;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public interface Checker {
        boolean check();
    }
}
