/*
 * Reads and writes ints in its own preferences file and keeps one int in a static cache so later
 * reads skip the file; every method locks on the class.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsCache {

    /**
     * -100 marks the cache as empty, so a stored value of -100 is never kept and is read again on
     * each call.
     */
    private static int cachedLangIndex = -100;

    private static synchronized SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE);
    }

    // The first value read is cached and returned for every later call, whatever the key
    public static synchronized  int getCachedValue(Context context, String key, int defaultValue) {
        if (cachedLangIndex == -100) {
            cachedLangIndex = getPrefs(context).getInt(key, defaultValue);
        }
        return cachedLangIndex;
    }
    public static synchronized  void putValue(Context context, String key, int value) {
        // Only this key refreshes the cache; writes to other keys reach the file but don't change
        // what getCachedValue returns.
        if (key.equals("langage_index")) {
            cachedLangIndex = value;
        }
        getPrefs(context).edit().putInt(key, value).apply();
    }
}
