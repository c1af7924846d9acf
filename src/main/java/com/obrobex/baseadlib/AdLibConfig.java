package com.obrobex.baseadlib;

import android.content.Context;

import com.google.ads.consent.ConsentStatus;

import unnamed.AppConfigStore;

public class AdLibConfig {

    /**
     * True when the user refused personalised ads: tracking of the user is then restricted.
     */
    public static boolean isRestricted(Context context) {
        return AppConfigStore.getConsentStatus(context) == ConsentStatus.NON_PERSONALIZED;
    }
}
