/*
 * Builds, for each ad slot, a default list of ad candidates, each a provider class name, a
 * placement letter and an AdConfig holding a unit id from resources. It then hands the list to the
 * shared AdListParser, which reorders and filters it by a JSON order string. That order comes from
 * the User object when its debug flag is set and its value is non-empty; otherwise it comes from
 * AppConfigStore under a per-slot key. The class also logs download results and keeps a one-week
 * ad switch-off in the "Global" preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nicatsoft.downloadgram.R;
import com.dralavia.videodownloaderforinstagram.vo.User;
import com.obrobex.admob.AdmobSdkInitializer;
import com.obrobex.baidu.BaiduAdInitializer;
import com.obrobex.vk.AdapterClassNames;
import com.obrobex.zjad.ZjadAdInitializer;

import java.util.ArrayList;

public class AdFactory {

    private static int cachedIndex = -1;

    /**
     * Created lazily and shared by all five ordering methods; getAdHelper is the only place that
     * creates it, and the parser has no fields of its own.
     */
    private static AdListParser adHelper;
    private static AdListParser getAdHelper() {
        if (adHelper == null) {
            adHelper = new AdListParser();
        }
        return adHelper;
    }



    /**
     * Sequence of full ads
     *
     * @param context activity context
     * @param adItems list to fill
     * @return the ordered candidates
     */
    public static AdCandidates createInterstitial(Context context, AdCandidates adItems) {
        // Default candidates, left as they are when no order can be parsed
        adItems.add(new AdItem(AdmobSdkInitializer.interstitialClassName, "h", new AdConfig(context.getString(R.string.ADMOB_FULL_DOWNLOAD_HIGH))));
        // Candidates are appended, not set, so any entries already in adItems stay and the parser
        // searches them too. The two AdmobSdkInitializer items differ only in placement, "h" or
        // "r", and that letter is how order keys such as "a-i-h" and "a-i-r" tell them apart.
        adItems.add(new AdItem(AdapterClassNames.interstitialAdapterClassName, "n", new AdConfig(context.getString(R.string.VK_FULL_DOWNLOAD))));
        adItems.add(new AdItem(AdmobSdkInitializer.interstitialClassName, "r", new AdConfig(context.getString(R.string.ADMOB_FULL_DOWNLOAD_REAL_TIME))));


        // In debug mode an order set on the user wins over the stored config
        if (User.getInstance(context).isDebugEnable && !TextUtils.isEmpty(User.getInstance(context).getFull())) {
            // For an order string ["vk","a-i-r"] the result is the AdapterClassNames item followed
            // by the "r" AdmobSdkInitializer item; the "h" item is dropped because no key names
            // it. An empty or unparsable string keeps all three defaults in insertion order.
            adItems = getAdHelper().parseInterstitialAds(User.getInstance(context).getFull(), adItems);
        } else {
            adItems = getAdHelper().parseInterstitialAds(AppConfigStore.getAdOrder(context, "AD_INTERSTITIAL"), adItems);
        }
        return adItems;
    }


    /**
     * Sequence of home card ads
     *
     * @param context
     * @param adItems list to fill
     * @return the ordered candidates
     */
    public static AdCandidates fillBigCardAds(Context context, AdCandidates adItems) {
        // The home card list mixes five candidates: the AdmobSdkInitializer native card as "h" and
        // "r", plus BaiduAdInitializer, AdapterClassNames and ZjadAdInitializer cards. The last
        // three carry placement "n", which findMatchingAd accepts for any requested placement.
        adItems.add(new AdItem(AdmobSdkInitializer.nativeCardClassName, "h", new AdConfig(context.getString(R.string.ADMOB_CARD_HOME_FUNNY_ADVANCE_HIGH))));
        // The BaiduAdInitializer unit id is an integer resource turned into a String by
        // concatenating it with ""; the "ids" extra adds the full list from getBaiduCardIds next
        // to it.
        AdConfig bdConfig = new AdConfig(context.getResources().getInteger(R.integer.BAIDU_CARD_HOME_FUNNY) + "");
        bdConfig.getExtras().putIntegerArrayList("ids", getBaiduCardIds(context));
        adItems.add(new AdItem(BaiduAdInitializer.cardClassName, "n", bdConfig));
        adItems.add(new AdItem(AdapterClassNames.cardAdapterClassName, "n", new AdConfig(context.getString(R.string.VK_CARD_HOME_FUNNY))));
        adItems.add(new AdItem(AdmobSdkInitializer.nativeCardClassName, "r", new AdConfig(context.getString(R.string.ADMOB_CARD_HOME_FUNNY_ADVANCE_LOW))));
        // The ZjadAdInitializer candidate gets an empty id string and no extras here.
        adItems.add(new AdItem(ZjadAdInitializer.cardClassName, "n", new AdConfig("")));

        // The debug override reads getBigCard, the same value that the download and both history
        // slots read, so one debug value reorders all four card and banner slots.
        if (User.getInstance(context).isDebugEnable && !TextUtils.isEmpty(User.getInstance(context).getBigCard())) {
            adItems = getAdHelper().parseCardAds(User.getInstance(context).getBigCard(), adItems);
        } else {
            adItems = getAdHelper().parseCardAds(AppConfigStore.getAdOrder(context, "R_N_Funny"), adItems);
        }
        return adItems;

    }


    /**
     * Sequence of download screen card ads
     *
     * @param context
     * @param adItems list to fill
     * @return the ordered candidates
     */
    public static AdCandidates createBanner(Context context, AdCandidates adItems) {
        // Every candidate of this slot carries the extra "layout_id" = native_ad_layout. adConfig
        // is reassigned to a new AdConfig before each add, so each item gets its own extras
        // instead of one object being changed five times.
        AdConfig adConfig = new AdConfig(context.getString(R.string.ADMOB_CARD_DOWNLOAD_ADVANCE_HIGH));
        adConfig.getExtras().putInt("layout_id", R.layout.native_ad_layout);
        adItems.add(new AdItem(AdmobSdkInitializer.nativeCardClassName, "h", adConfig));
        adConfig = new AdConfig(context.getResources().getInteger(R.integer.BAIDU_CARD_DOWNLOAD) + "");
        adConfig.getExtras().putInt("layout_id", R.layout.native_ad_layout);
        adConfig.getExtras().putIntegerArrayList("ids", getBaiduCardIds(context));
        adItems.add(new AdItem(BaiduAdInitializer.cardClassName, "n", adConfig));
        adConfig = new AdConfig(context.getString(R.string.VK_CARD_DOWNLOAD));
        adConfig.getExtras().putInt("layout_id", R.layout.native_ad_layout);
        adItems.add(new AdItem(AdapterClassNames.cardAdapterClassName, "n", adConfig));
        adConfig = new AdConfig(context.getString(R.string.ADMOB_CARD_DOWNLOAD_ADVANCE_LOW));
        adConfig.getExtras().putInt("layout_id", R.layout.native_ad_layout);
        adItems.add(new AdItem(AdmobSdkInitializer.nativeCardClassName, "r", adConfig));
        adConfig = new AdConfig("");
        adConfig.getExtras().putInt("layout_id", R.layout.native_ad_layout);
        adItems.add(new AdItem(ZjadAdInitializer.cardClassName, "n", adConfig));

        // Same debug source as fillBigCardAds, but the stored order is read under "AD_R_N"; both
        // lists go through parseCardAds, so they accept the same keys.
        if (User.getInstance(context).isDebugEnable && !TextUtils.isEmpty(User.getInstance(context).getBigCard())) {
            adItems = getAdHelper().parseCardAds(User.getInstance(context).getBigCard(), adItems);
        } else {
            adItems = getAdHelper().parseCardAds(AppConfigStore.getAdOrder(context, "AD_R_N"), adItems);
        }
        return adItems;

    }





    /**
     * Sequence of history card ads
     *
     * @param context
     * @param adItems list to fill
     * @return the ordered candidates
     */
    public static AdCandidates createNative(Context context, AdCandidates adItems) {
        // History slots use the AdmobSdkInitializer native banner class, the banner classes of the
        // other providers and the item_history_ad layout. That is why ordering goes through
        // parseBannerAds, whose "a-n-h" and "a-n-r" keys map to nativeBannerClassName.
        AdConfig adConfig = new AdConfig(context.getString(R.string.ADMOB_CARD_HISTORY_ADVANCE_HIGH));
        adConfig.getExtras().putInt("layout_id", R.layout.item_history_ad);
        adItems.add(new AdItem(AdmobSdkInitializer.nativeBannerClassName, "h", adConfig));
        adConfig = new AdConfig(context.getResources().getInteger(R.integer.BAIDU_CARD_HISTORY) + "");
        adConfig.getExtras().putInt("layout_id", R.layout.item_history_ad);
        adConfig.getExtras().putIntegerArrayList("ids", getBaiduCardIds(context));
        adItems.add(new AdItem(BaiduAdInitializer.bannerClassName, "n", adConfig));
        adConfig = new AdConfig(context.getString(R.string.VK_CARD_HISTORY));
        adConfig.getExtras().putInt("layout_id", R.layout.item_history_ad);
        adItems.add(new AdItem(AdapterClassNames.bannerAdapterClassName, "n", adConfig));
        adConfig = new AdConfig(context.getString(R.string.ADMOB_CARD_HISTORY_ADVANCE_LOW));
        adConfig.getExtras().putInt("layout_id", R.layout.item_history_ad);
        adItems.add(new AdItem(AdmobSdkInitializer.nativeBannerClassName, "r", adConfig));
        adConfig = new AdConfig("");
        adConfig.getExtras().putInt("layout_id", R.layout.item_history_ad);
        adItems.add(new AdItem(ZjadAdInitializer.bannerClassName, "n", adConfig));

        if (User.getInstance(context).isDebugEnable && !TextUtils.isEmpty(User.getInstance(context).getBigCard())) {
            adItems = getAdHelper().parseBannerAds(User.getInstance(context).getBigCard(), adItems);
        } else {
            adItems = getAdHelper().parseBannerAds(AppConfigStore.getAdOrder(context, "R_N_History_1"), adItems);
        }
        return adItems;

    }


    /**
     * Sequence of the second history card ads
     *
     * @param context
     * @param adItems list to fill
     * @return the ordered candidates
     */
    public static AdCandidates createSlotNative(Context context, AdCandidates adItems) {
        // Same shape as createNative, but it uses the HISTORY_1 unit ids and reads the stored
        // order under "AD_B".
        AdConfig adConfig = new AdConfig(context.getString(R.string.ADMOB_CARD_HISTORY_1_ADVANCE_HIGH));
        adConfig.getExtras().putInt("layout_id", R.layout.item_history_ad);
        adItems.add(new AdItem(AdmobSdkInitializer.nativeBannerClassName, "h", adConfig));
        adConfig = new AdConfig(context.getResources().getInteger(R.integer.BAIDU_CARD_HISTORY_1) + "");
        adConfig.getExtras().putInt("layout_id", R.layout.item_history_ad);
        adConfig.getExtras().putIntegerArrayList("ids", getBaiduCardIds(context));
        adItems.add(new AdItem(BaiduAdInitializer.bannerClassName, "n", adConfig));
        adConfig = new AdConfig(context.getString(R.string.VK_CARD_HISTORY_1));
        adConfig.getExtras().putInt("layout_id", R.layout.item_history_ad);
        adItems.add(new AdItem(AdapterClassNames.bannerAdapterClassName, "n", adConfig));
        adConfig = new AdConfig(context.getString(R.string.ADMOB_CARD_HISTORY_1_ADVANCE_LOW));
        adConfig.getExtras().putInt("layout_id", R.layout.item_history_ad);
        adItems.add(new AdItem(AdmobSdkInitializer.nativeBannerClassName, "r", adConfig));
        adConfig = new AdConfig("");
        adConfig.getExtras().putInt("layout_id", R.layout.item_history_ad);
        adItems.add(new AdItem(ZjadAdInitializer.bannerClassName, "n", adConfig));

        if (User.getInstance(context).isDebugEnable && !TextUtils.isEmpty(User.getInstance(context).getBigCard())) {
            adItems = getAdHelper().parseBannerAds(User.getInstance(context).getBigCard(), adItems);
        } else {
            adItems = getAdHelper().parseBannerAds(AppConfigStore.getAdOrder(context, "AD_B"), adItems);
        }
        return adItems;

    }

    /**
     * Returns the four BaiduAdInitializer card unit ids in a fixed order: download, history,
     * second history, home. Each such candidate gets this full list in its "ids" extra next to its
     * own single id.
     */
    public static ArrayList<Integer> getBaiduCardIds(Context context) {
        ArrayList<Integer> result = new ArrayList<>();
        result.add(context.getResources().getInteger(R.integer.BAIDU_CARD_DOWNLOAD));
        result.add(context.getResources().getInteger(R.integer.BAIDU_CARD_HISTORY));
        result.add(context.getResources().getInteger(R.integer.BAIDU_CARD_HISTORY_1));
        result.add(context.getResources().getInteger(R.integer.BAIDU_CARD_HOME_FUNNY));
        return result;
    }

    /**
     * Both download callbacks log under the same event name and differ only by the text before the
     * uuid, e.g. "download success : " followed by the uuid.
     */
    public static void onDownloadFinished(Context context, String uuid){
        Analytics.logEventWithParam(context,"download event","download success : "+uuid);
    }

    public static void onDownloadFailed(Context context, String uuid){
        Analytics.logEventWithParam(context,"download event","download fail : "+uuid);
    }

    /**
     * Private preferences file "Global", shared by disableAds and isAdDisabled for the ad
     * switch-off state.
     */
    public static SharedPreferences getGlobalPrefs(Context context) {
        return context.getSharedPreferences("Global", Context.MODE_PRIVATE);
    }

    /**
     * Stores ad error code 1 together with the current time
     * @param context context
     */
    public static void disableAds(Context context) {
        SharedPreferences.Editor editor = getGlobalPrefs(context).edit();
        // Code 1 is the only value isAdDisabled checks. apply writes in the background, so this
        // process sees the new values at once while the disk write may come later.
        editor.putInt("ad_error_code", 1);
        editor.putLong("ad_error_time", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Ads stay off for a week after {@link #disableAds(Context)}
     * @param context context
     * @return whether no ad may be loaded now
     */
    public static boolean isAdDisabled(Context context) {
        SharedPreferences prefs = getGlobalPrefs(context);
        // 604800000 ms is 7 × 24 × 3600 × 1000, one week. Example: disabled at time T and checked
        // at T + 3 days gives 259200000 < 604800000, so the result is true; at T + 8 days it is
        // false. Without a prior disableAds the code defaults to 0, so the first test fails and
        // ads are allowed.
        return prefs.getInt("ad_error_code", 0) == 1
                && System.currentTimeMillis() - prefs.getLong("ad_error_time", 0) < 604800000L;
    }
}
