/*
 * Serves settings read from the shared config JSON (a package name, a browser package name and a
 * user agent), each parsed once and kept in a static field. It also decides whether a URL is
 * supported by matching it against a list of prefixes: twelve fixed ones plus extras from the
 * config and from the User object. The list is built on first use and rebuilt only after
 * clearSupportUrls empties it.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dralavia.videodownloaderforinstagram.vo.User;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebConfig {

    /**
     * An empty list tells the next loadSupportUrls call to rebuild it.
     */
    private static ArrayList<String> supportUrls = new ArrayList<>();
    private static String fbPackageName;
    private static String userAgent;
    private static String browserPackageName;

    public static void clearSupportUrls() {
        if (supportUrls != null) {
            supportUrls.clear();
        }
    }

    public static String getFbPackageName(Context context) {
        // Once set, including by the fallback below, the field stops the config from being read
        // again, so later config changes don't reach it.
        if (TextUtils.isEmpty(fbPackageName)) {
            final String tempJson = AppConfigStore.getConfigJson(context);

            if (!TextUtils.isEmpty(tempJson)) {
                try {
                    JSONObject json = new JSONObject(tempJson);
                    if (json.has("fb_app_package_name")) {
                        fbPackageName = json.optString("fb_app_package_name", "com.example.appdefault");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
        // Covers an empty config, bad JSON, a missing key and an empty stored value alike.
        if (TextUtils.isEmpty(fbPackageName)) {
            fbPackageName = "com.example.appdefault";
        }
        return fbPackageName;
    }

    public static String getBrowserPackageName(Context context) {
        // There is no fallback here, so this returns null when the key is absent or the config is
        // empty, and then reads the config again on each call.
        if (TextUtils.isEmpty(browserPackageName)) {
            final String tempJson = AppConfigStore.getConfigJson(context);

            if (!TextUtils.isEmpty(tempJson)) {
                try {
                    JSONObject json = new JSONObject(tempJson);
                    if (json.has("browser_app_package_name")) {
                        browserPackageName = json.optString("browser_app_package_name", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
        return browserPackageName;
    }

    public static String getUserAgent(Context context) {
        // Tested against null rather than empty: after the first call the field is at least "", so
        // the config is read only once even when it lacks the key.
        if (userAgent == null) {
            final String tempJson = AppConfigStore.getConfigJson(context);

            if (!TextUtils.isEmpty(tempJson)) {
                try {
                    JSONObject json = new JSONObject(tempJson);
                    if (json.has("user_agent")) {
                        userAgent = json.optString("user_agent", "");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = "";
        }
        return userAgent;
    }

    private static ArrayList<String> loadSupportUrls(Context context) {
        if (supportUrls == null) {
            supportUrls = new ArrayList<>();
        }
        // The fixed prefixes are added first, so they remain if the parsing below throws; entries
        // added before an exception are also kept.
        if (supportUrls.size() == 0) {
            supportUrls.add("https://www.instagram.com/p/");
            supportUrls.add("http://www.instagram.com/p/");
            supportUrls.add("https://instagram.com/p/");
            supportUrls.add("http://instagram.com/p/");
            supportUrls.add("https://www.instagram.com/tv/");
            supportUrls.add("http://www.instagram.com/tv/");
            supportUrls.add("https://instagram.com/tv/");
            supportUrls.add("http://instagram.com/tv/");
            supportUrls.add("https://www.ig.me/");
            supportUrls.add("http://www.ig.me/");
            supportUrls.add("https://ig.me/");
            supportUrls.add("http://ig.me/");

            try {
                final String tempJson = AppConfigStore.getConfigJson(context);
                if (!TextUtils.isEmpty(tempJson)) {
                    JSONObject json = new JSONObject(tempJson);
                    String support = "";
                    if (json.has("support_instagram")) {
                        support = json.optString("support_instagram", "");
                        JSONArray array = new JSONArray(support);
                        for (int i = 0; i < array.length(); i++) {
                            // contains compares exact strings, so two entries that differ only in
                            // letter case are both kept.
                            if (!supportUrls.contains(array.getString(i))) {
                                supportUrls.add(array.getString(i));
                            }
                        }
                    }
                }

                // This runs after the config step inside the same try, so an exception there skips
                // these entries too.
                String tempString = User.getInstance(context).getSupportInstagramJsonArray();
                if (!TextUtils.isEmpty(tempString)) {
                    JSONArray array = new JSONArray(User.getInstance(context).getSupportInstagramJsonArray());
                    for (int i = 0; i < array.length(); i++) {
                        if (!supportUrls.contains(array.getString(i))) {
                            supportUrls.add(array.getString(i));
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        return supportUrls;
    }

    public static boolean isSupportedUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Iterator<String> iterator = loadSupportUrls(context).iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            if (url.toLowerCase().startsWith(item.toLowerCase())) {
                return true;
            }
        }

        return false;
    }
}
