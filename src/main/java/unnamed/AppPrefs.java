/*
 * Wraps one private preferences file that holds an app version and a rate counter; the static
 * getPrefs opens the same file for callers without an instance.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    private SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("instaget", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("instaget", Context.MODE_PRIVATE);
    }

    public void setVersion(int version) {
        if (prefs != null) {
            // apply() updates the in-memory values at once and writes to disk in the background.
            prefs.edit().putInt("version", version).apply();
        }
    }

    public int getVersion() {
        if (prefs != null) {
            // -1 means no version has been stored yet.
            return prefs.getInt("version", -1);
        }
        return -1;
    }

    public void setRateCount(int count) {
        if (prefs != null) {
            prefs.edit().putInt("rate_count", count).apply();
        }
    }

    public int getRateCount() {
        if (prefs != null) {
            // A counter that was never stored reads as 0.
            return prefs.getInt("rate_count", 0);
        }
        return 0;
    }

}
