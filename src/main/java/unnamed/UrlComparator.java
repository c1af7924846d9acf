package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * singleton Url Comparator
 */
public class UrlComparator {

    private static UrlComparator instance;

    private UrlComparator() {
        // No public constructor for singleton
    }

    public static UrlComparator getInstance() {
        if (instance == null) {
            instance = new UrlComparator();
        }
        return instance;
    }

    /**
     * Does a given url contain youtube
     * @param url input url
     * @return true if contains youtube
     */
    public boolean containsYoutube(String url) {
        String lower = url.toLowerCase();
        return lower.contains("youtube");
    }

    /**
     * Check if two Porntube urls point to the same video and the stored one has not expired
     * @return true for a live duplicate
     */
    public boolean isPorntubeDuplicate(Context context, String url, String preferenceUrl) {
        try{
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(preferenceUrl)) {
                if (url.contains("porntube.com") && url.contains("?")
                        && preferenceUrl.contains("porntube.com")&& preferenceUrl.contains("?")) {

                    String str1 = url.replace("porntube.com", "?");
                    String subUrl = str1.substring(str1.indexOf("?"), str1.lastIndexOf("?"));
                    String str2 = preferenceUrl.replace("porntube.com", "?");
                    String subPreferenceUrl = str2.substring(str2.indexOf("?"), str2.lastIndexOf("?"));

                    if (!TextUtils.isEmpty(subUrl) && !TextUtils.isEmpty(subPreferenceUrl)){
                        if (subUrl.equals(subPreferenceUrl) && !ExpiredManager.getInstance(context).isExpired(preferenceUrl)) {
                            return true;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Analytics.logError(context,"CheckUrl/existPorntubeLink",e, false);
        }
        return false;
    }

    /**
     * Check if the stored url contains the given url up to '?' (excluded) and has not expired
     * @return true for a live duplicate
     */
    public boolean isDuplicateLink(Context context, String url, String preferenceUrl) {
        try{
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(preferenceUrl)) {
                if (url.contains("?") && preferenceUrl.contains("?")) {
                    String subUrl = url.substring(0, url.indexOf("?"));
                    if (!TextUtils.isEmpty(subUrl) && preferenceUrl.contains(subUrl)) {
                        if (!ExpiredManager.getInstance(context).isExpired(preferenceUrl)) {
                            return true;
                        }
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Analytics.logError(context,"CheckUrl/existLink",e, false);
        }
        return false;
    }

}
