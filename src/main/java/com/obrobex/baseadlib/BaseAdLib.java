package com.obrobex.baseadlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.google.ads.consent.ConsentStatus;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfigStore;
import unnamed.DeviceInfoReporter;

/**
 * Entry point of the ad library: fetches the remote config and asks the user's ad consent.
 */
public class BaseAdLib {

    public static class Config {
        public String configUrl;
        public String publisherId;
        public String deviceId;
        public boolean debug;
    }

    /**
     * Stores the settings and fetches the remote config in the background; until an answer
     * arrives AppConfigStore keeps the last one (or its defaults).
     */
    public static void init(Activity activity, Config config) {
        final Context context = activity.getApplicationContext();
        AdModule.debug = config.debug;
        AppConfigStore.saveSettings(context, config.configUrl, config.publisherId, config.deviceId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = new DeviceInfoReporter(context).sendRequest();
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    new JSONObject(json);
                    AppConfigStore.saveConfigJson(context, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "AdConfig").start();
    }

    /**
     * Asks once whether ads may be personalised; whereToChange tells where the answer can be changed later.
     */
    public static void showConsent(Activity activity, String whereToChange) {
        if (AppConfigStore.getConsentStatus(activity) != ConsentStatus.UNKNOWN) {
            return;
        }
        AlertDialog.Builder builder = PrivacyPolicyHelper.consentDialog(activity,
                "Ads in this app may be personalised using data about your device and usage. "
                        + "May we show you personalised ads? You can change your choice later in " + whereToChange + ".");
        builder.setTitle("Personalised ads");
        builder.setCancelable(false);
        builder.show();
    }
}
