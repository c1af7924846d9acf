package com.obrobex.firebase_analytics;

import android.content.Context;

/**
 * A Firebase event with no parameters.
 */
public class FirebaseEventLogger {

    public static void logEvent(Context context, String name) {
        FirebaseAnalyticsHelper.logEvent(context, name, null, null);
    }
}
