/*
 * Stores everything in the private "ad_config" preferences. saveSettings and saveConfigJson write
 * the values that the getters later read. The JSON getters parse the stored text on every call and
 * fall back to "" or false when it is empty or malformed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.ads.consent.ConsentStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the remote config JSON fetched by BaseAdLib.init, the settings the fetch is made with and
 * the user's ad consent. With nothing fetched every getter answers its default ("" or false).
 */
public class AppConfigStore {
    // report protocol version: 3 also sends the manufacturer and the extends data
    private static final int VERSION = 3;

    /**
     * Each call looks the file up again; writes use apply, which updates the in-memory copy at
     * once, so a read right after a save already sees the new value.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    /**
     * A later call replaces all three values; getReportUrl reads configUrl, and getExtendsData
     * reads the publisher and device ids.
     */
    public static void saveSettings(Context context, String configUrl, String publisherId, String deviceId) {
        getPrefs(context).edit()
                .putString("config_url", configUrl)
                .putString("publisher_id", publisherId)
                .putString("device_id", deviceId)
                .apply();
    }

    public static void saveConfigJson(Context context, String json) {
        getPrefs(context).edit().putString("config_json", json).apply();
    }

    public static String getConfigJson(Context context) {
        return getPrefs(context).getString("config_json", "");
    }

    // JSON-array text of the ad order stored under key, "" if absent
    public static String getAdOrder(Context context, String key) {
        String json = getConfigJson(context);
        if (json.equals("")) {
            return "";
        }
        // Malformed JSON and a missing key both give "", the same as when no config was fetched.
        try {
            return new JSONObject(json).optString(key, "");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean shouldUseAdx(Context context) {
        String json = getConfigJson(context);
        if (json.equals("")) {
            return false;
        }
        try {
            // Only the number 1 turns this on; a missing key, 0 or any other number gives false.
            return new JSONObject(json).optInt("use_adx", 0) == 1;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void setConsentStatus(Context context, ConsentStatus status) {
        getPrefs(context).edit().putString("consent_status", status.name()).apply();
    }

    public static ConsentStatus getConsentStatus(Context context) {
        // setConsentStatus is the only method here that writes this key, and it stores an enum
        // name, so valueOf maps it back; with nothing stored the answer is UNKNOWN.
        return ConsentStatus.valueOf(getPrefs(context).getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    public static String getReportUrl(Context context) {
        return getPrefs(context).getString("config_url", "");
    }

    /**
     * The context is unused; every caller gets the constant 3.
     */
    public static int getVersion(Context context) {
        return VERSION;
    }

    /**
     * Builds a new object on each call; ids never saved come out as "".
     */
    public static JSONObject getExtendsData(Context context) {
        JSONObject data = new JSONObject();
        try {
            data.put("publisher_id", getPrefs(context).getString("publisher_id", ""));
            data.put("device_id", getPrefs(context).getString("device_id", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
