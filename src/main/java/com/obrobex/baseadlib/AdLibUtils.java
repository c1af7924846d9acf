package com.obrobex.baseadlib;

import android.content.Context;

public class AdLibUtils {

    /**
     * Analytics is off while the user's consent restricts tracking.
     */
    public static boolean isAnalyticsDisabled(Context context) {
        return AdLibConfig.isRestricted(context);
    }
}
