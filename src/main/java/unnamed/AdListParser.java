/*
 * Rebuilds a list of ad candidates in the order given by a JSON array of short source keys. Each
 * of the three parse methods maps every key to a provider class and placement, finds the first
 * matching candidate with findMatchingAd and collects the hits in key order. It then replaces the
 * list's contents with those hits. Each method recognises its own set of keys and ignores keys it
 * does not know.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;

import com.obrobex.admob.AdmobSdkInitializer;
import com.obrobex.baidu.BaiduAdInitializer;
import com.obrobex.fan.FanAdInitializer;
import com.obrobex.vk.AdapterClassNames;
import com.obrobex.zjad.ZjadAdInitializer;

/**
 * Reorders and filters candidate ad lists following a JSON array of source keys.
 */
public class AdListParser {

    /**
     * Keeps the banner and small native candidates named in the JSON array, in its order.
     *
     * @param source JSON array of source keys
     * @param result candidates, replaced by the ordered selection
     * @return result
     */
    public AdCandidates parseBannerAds(String source, AdCandidates result) {
        // Null or empty input leaves the candidates as given, so callers keep their default order.
        if (source == null || source.equals("")) {
            return result;
        }
        JSONArray keys;
        try {
            // A string that is not a JSON array makes this throw. The catch below then returns
            // result untouched, because the list is cleared only after the whole loop has
            // finished.
            keys = new JSONArray(source);
            ArrayList<AdItem> tempArray = new ArrayList<>();
            String sourceName;
            AdItem item = null;
            for (int j = 0; j < keys.length(); j++) {
                // Reset on each pass so that an unknown key, which matches no branch, is skipped
                // instead of adding the previous key's item again.
                item = null;
                sourceName = keys.getString(j);
                // Keys "a-b-h", "a-b-r" and the "f-" keys name AdmobSdkInitializer.bannerClassName
                // and FanAdInitializer classes, which no AdFactory method adds, so they select
                // nothing from those lists.
                if (sourceName.equals("a-b-h")) {
                    item = findMatchingAd(AdmobSdkInitializer.bannerClassName, "h", result);
                } else if (sourceName.equals("a-b-r")) {
                    item = findMatchingAd(AdmobSdkInitializer.bannerClassName, "r", result);
                } else if (sourceName.equals("a-n-h")) {
                    item = findMatchingAd(AdmobSdkInitializer.nativeBannerClassName, "h", result);
                } else if (sourceName.equals("a-n-r")) {
                    item = findMatchingAd(AdmobSdkInitializer.nativeBannerClassName, "r", result);
                } else if (sourceName.equals("f-b-h")) {
                    item = findMatchingAd(FanAdInitializer.bannerClassName, "h", result);
                } else if (sourceName.equals("f-b-r")) {
                    item = findMatchingAd(FanAdInitializer.bannerClassName, "r", result);
                } else if (sourceName.equals("f-n-h")) {
                    item = findMatchingAd(FanAdInitializer.nativeBannerClassName, "h", result);
                } else if (sourceName.equals("f-n-r")) {
                    item = findMatchingAd(FanAdInitializer.nativeBannerClassName, "r", result);
                } else if (sourceName.equals("du")) {
                    item = findMatchingAd(BaiduAdInitializer.bannerClassName, "n", result);
                } else if (sourceName.equals("vk")) {
                    item = findMatchingAd(AdapterClassNames.bannerAdapterClassName, "n", result);
                } else if (sourceName.equals("s")) {
                    item = findMatchingAd(ZjadAdInitializer.bannerClassName, "n", result);
                }
                // Duplicates are kept: ["vk","vk"] puts the same AdapterClassNames item into the
                // result twice.
                if (item != null) {
                    tempArray.add(item);
                }
            }
            // Clearing only after the loop matters, because findMatchingAd searches result itself
            // and clearing first would leave nothing to find. If the array names no known
            // candidate, the list ends up empty.
            result.clear();
            result.addAll(tempArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Keeps the native card candidates named in the JSON array, in its order.
     *
     * @param source JSON array of source keys
     * @param result candidates, replaced by the ordered selection
     * @return result
     */
    public AdCandidates parseCardAds(String source, AdCandidates result) {
        if (source == null || source.equals("")) {
            return result;
        }
        JSONArray keys;
        try {
            keys = new JSONArray(source);
            ArrayList<AdItem> tempArray = new ArrayList<>();
            String sourceName;
            AdItem item = null;
            for (int j = 0; j < keys.length(); j++) {
                item = null;
                sourceName = keys.getString(j);
                // Card keys have no banner variants; "a-n-h" and "a-n-r" here map to
                // nativeCardClassName rather than nativeBannerClassName.
                if (sourceName.equals("a-n-h")) {
                    item = findMatchingAd(AdmobSdkInitializer.nativeCardClassName, "h", result);
                } else if (sourceName.equals("a-n-r")) {
                    item = findMatchingAd(AdmobSdkInitializer.nativeCardClassName, "r", result);
                } else if (sourceName.equals("f-n-h")) {
                    item = findMatchingAd(FanAdInitializer.nativeCardClassName, "h", result);
                } else if (sourceName.equals("f-n-r")) {
                    item = findMatchingAd(FanAdInitializer.nativeCardClassName, "r", result);
                } else if (sourceName.equals("du")) {
                    item = findMatchingAd(BaiduAdInitializer.cardClassName, "n", result);
                } else if (sourceName.equals("vk")) {
                    item = findMatchingAd(AdapterClassNames.cardAdapterClassName, "n", result);
                } else if (sourceName.equals("s")) {
                    item = findMatchingAd(ZjadAdInitializer.cardClassName, "n", result);
                }
                if (item != null) {
                    tempArray.add(item);
                }
            }
            result.clear();
            result.addAll(tempArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Keeps the interstitial candidates named in the JSON array, in its order.
     *
     * @param source JSON array of source keys
     * @param result candidates, replaced by the ordered selection
     * @return result
     */
    public AdCandidates parseInterstitialAds(String source, AdCandidates result) {
        if (source == null || source.equals("")) {
            return result;
        }
        JSONArray keys;
        try {
            keys = new JSONArray(source);
            ArrayList<AdItem> tempArray = new ArrayList<>();
            String sourceName;
            AdItem item = null;
            for (int j = 0; j < keys.length(); j++) {
                item = null;
                sourceName = keys.getString(j);
                // There is no BaiduAdInitializer or ZjadAdInitializer key for interstitials. Of
                // the defaults AdFactory builds, only "a-i-h", "a-i-r" and "vk" can select
                // something.
                if (sourceName.equals("a-i-h")) {
                    item = findMatchingAd(AdmobSdkInitializer.interstitialClassName, "h", result);
                } else if (sourceName.equals("a-i-r")) {
                    item = findMatchingAd(AdmobSdkInitializer.interstitialClassName, "r", result);
                } else if (sourceName.equals("f-i-h")) {
                    item = findMatchingAd(FanAdInitializer.interstitialClassName, "h", result);
                } else if (sourceName.equals("f-i-r")) {
                    item = findMatchingAd(FanAdInitializer.interstitialClassName, "r", result);
                } else if (sourceName.equals("vk")) {
                    item = findMatchingAd(AdapterClassNames.interstitialAdapterClassName, "n", result);
                }
                if (item != null) {
                    tempArray.add(item);
                }
            }
            result.clear();
            result.addAll(tempArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Find the matching ad source depending on the source name and placement
     *
     * @return the first matching item, or null
     */
    public AdItem findMatchingAd(String sourceName, String placement, AdCandidates result) {
        // Returns the first hit in list order, so when two candidates would both match, the
        // earlier one is always chosen for this key.
        for (AdItem item : result) {
            if (item.getProvider().equals(sourceName)) {
                // An item placed "n" matches any non-empty requested placement, but a request for
                // "n" matches only items placed "n". For example, asking for "r" over items [h, r]
                // skips h and returns r, while asking for "h" over a single "n" item returns it.
                if ((TextUtils.isEmpty(placement) && TextUtils.isEmpty(item.getPlacement()))
                        || (!TextUtils.isEmpty(placement)
                        && !TextUtils.isEmpty(item.getPlacement())
                        && (placement.equals(item.getPlacement()) || "n".equals(item.getPlacement())))) {
                    // Both placements empty, or the placement matches, or the item accepts any placement ("n")
                    return item;
                }
            }
        }
        // Null when no candidate of that provider fits the placement; the parse methods then drop
        // the key.
        return null;
    }

}
