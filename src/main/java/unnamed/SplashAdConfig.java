/*
 * Keeps one shared instance that lazily loads the "splashAd" object of the shared config JSON and
 * answers whether to show the ad and the splash, and how long the interval is. Values are loaded
 * by the first getter that finds its field unset, and a parse failure leaves the built-in defaults
 * in place.
 */
package unnamed;

import android.content.Context;

import org.json.JSONObject;

public class SplashAdConfig {
    private static SplashAdConfig instance;
    private int showInterval = 0;
    private int splashStopTime = 0;
    private int showAd = -1;
    private int showSplash = -1;

    public static synchronized SplashAdConfig getInstance() {
        if (instance == null) {
            instance = new SplashAdConfig();
        }
        return instance;
    }

    private String loadSplashJson(Context context) {
        // Returns the splashAd object as text, or "" when the config is empty, can't be parsed or
        // lacks that key.
        String json = AppConfigStore.getConfigJson(context);
        if (!json.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject subJsonObject = jsonObject.getJSONObject("splashAd");
                return subJsonObject.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public int getShowInterval(Context context) {
        // 0 means unset; defaults are assigned before parsing so a failure still leaves 300000 ms
        // (5 × 60 × 1000) and 3500. If the config stores 0 for show_interval, this block parses
        // again on every call.
        if (showInterval == 0) {
            try {
                showInterval = 5 * 60 * 1000;
                splashStopTime = 3500;
                String json = loadSplashJson(context);
                // An empty string makes this constructor throw, so showAd and showSplash stay -1.
                JSONObject jsonObject = new JSONObject(json);
                showInterval = jsonObject.optInt("show_interval", 5 * 60 * 1000);
                splashStopTime = jsonObject.optInt("splash_stop_time", 3500);
                showAd = jsonObject.optInt("show_ad", 0);
                showSplash = jsonObject.optInt("show_splash", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return showInterval;
    }

    public boolean shouldShowAd(Context context) {
        if (showAd == -1) {
            loadConfig(context);
        }
        // Only a stored 1 turns the ad off; 0, a missing key or a failed load (still -1, and
        // loaded again on each call) all give true.
        if (showAd == 1) {
            return false;
        } else {
            return true;
        }
    }

    public boolean shouldShowSplash(Context context) {
        if (showSplash == -1) {
            loadConfig(context);
        }
        // Same rule as for the ad: only 1 hides the splash.
        if (showSplash == 1) {
            return false;
        } else {
            return true;
        }
    }

    private void loadConfig(Context context) {
        try {
            showInterval = 5 * 60 * 1000;
            splashStopTime = 3500;
            String json = loadSplashJson(context);
            JSONObject jsonObject = new JSONObject(json);
            showInterval = jsonObject.optInt("show_interval", 5 * 60 * 1000);
            splashStopTime = jsonObject.optInt("splash_stop_time", 3500);
            showAd = jsonObject.optInt("show_ad", 0);
            showSplash = jsonObject.optInt("show_splash", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
