/*
 * Supplies a support-library AlertDialog builder that always applies the v7_alert_dialog_theme
 * style, so dialogs built through it share one look; the outer class only hosts that builder.
 */
package com.dralavia.videodownloaderforinstagram.common;

import android.content.Context;

import com.dralavia.videodownloaderforinstagram.R;

public class ThemedAlertDialog extends android.support.v7.app.AlertDialog {

    protected ThemedAlertDialog() {
        super(null, 0);
    }

    public static class ThemedAlertDialogBuilder extends android.support.v7.app.AlertDialog.Builder {
        public ThemedAlertDialogBuilder(Context context) {
            super(context, R.style.v7_alert_dialog_theme);
        }
    }

}
