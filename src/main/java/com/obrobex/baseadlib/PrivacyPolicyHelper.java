/*
 * Builds consent dialogs whose buttons save the user's choice in AppConfigStore. open shows the
 * current choice and recolours both buttons. consentDialog is also what BaseAdLib.showConsent uses
 * for the first question.
 */
package com.obrobex.baseadlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.ads.consent.ConsentStatus;

import unnamed.AppConfigStore;

/**
 * Shows the ad privacy policy and lets the user change the consent given in BaseAdLib.showConsent.
 */
public class PrivacyPolicyHelper {

    public static void open(Activity activity, String title, int color, String email) {
        // Any status other than PERSONALIZED, including one never set, is shown as
        // non-personalised.
        String choice = AppConfigStore.getConsentStatus(activity) == ConsentStatus.PERSONALIZED
                ? "personalised" : "non-personalised";
        AlertDialog.Builder builder = consentDialog(activity,
                "Ads in this app may be personalised using data about your device and usage. "
                        + "You now see " + choice + " ads. Questions: " + email);
        builder.setTitle(title);
        AlertDialog dialog = builder.show();
        // getButton returns the buttons only once the dialog has been shown, which is why this
        // comes after show().
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
    }

    // A dialog whose two buttons store the user's consent
    static AlertDialog.Builder consentDialog(Activity activity, String message) {
        // The click listeners keep only the application context, so saving the choice does not
        // depend on the activity.
        final Context context = activity.getApplicationContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton("Personalised ads", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppConfigStore.setConsentStatus(context, ConsentStatus.PERSONALIZED);
            }
        });
        builder.setNegativeButton("Non-personalised ads", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppConfigStore.setConsentStatus(context, ConsentStatus.NON_PERSONALIZED);
            }
        });
        return builder;
    }
}
