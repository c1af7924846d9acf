/*
 * Holds expired download entries, loaded once from a JSON array in shared preferences, in memory.
 * It answers whether a given link matches any entry's download link. The singleton loads on the
 * first getInstance call, so preferences written later are not seen. If parsing fails, entries
 * read before the failing element are kept and the error is reported.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.dralavia.videodownloaderforinstagram.vo.Expired;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class ExpiredManager {

    /**
     * Keyed by entry id. If two entries share an id, the later one in the array wins.
     */
    private HashMap<Long, Expired> expiredMap = new HashMap<Long, Expired>();
    private static ExpiredManager instance;

    private ExpiredManager(Context c) {
        loadExpired(c);
    }

    public static ExpiredManager getInstance(Context c) {
        if (instance == null) {
            // Keeps the application context so the singleton does not hold on to an activity.
            instance = new ExpiredManager(c.getApplicationContext());
        }
        return instance;
    }

    /**
     * Does a linear scan over every entry comparing download links. A null link never matches
     * because equals(null) is false.
     */
    public boolean isExpired(String link) {

        if (expiredMap != null) {
            Set<Long> keySet = expiredMap.keySet();
            Iterator<Long> it = keySet.iterator();
            while (it.hasNext()) {
                long key = it.next();
                if (expiredMap.get(key).getDownloadLink().equals(link)) {
                    return true;
                }
            }

        }
        return false;
    }

    private void loadExpired(Context c) {
        String json = readExpiredJson(c);
        // A missing preference yields "", which leaves the map empty without attempting a parse.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArr = new JSONArray(json);
                for (int i = 0; i < jsonArr.length(); i++) {
                    Expired expired = new Expired();
                    expired.parseJson(jsonArr.getJSONObject(i));
                    expiredMap.put(expired.getId(), expired);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Analytics.logError(c, "ExpiredUtils/parse", e, false);
            }
        }
    }

    private String readExpiredJson(Context c) {
        return AppPrefs.getPrefs(c).getString("expired_array", "");
    }

}
