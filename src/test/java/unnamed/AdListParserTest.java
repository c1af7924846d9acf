/*
 * Checks how AdFactory builds each ad place's candidate list from the stored remote config. Each
 * place reads its own key, and the same short key can map to a different adapter in each place. A
 * missing or non-list key keeps the built-in order, and unknown or wrong-kind keys are dropped.
 * order() reduces a built list to simple class names with placements, so whole lists compare as
 * strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dralavia.videodownloaderforinstagram.Fresh;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The remote ad orders (keys per ad place, order, unknown keys) as AdFactory applies them. */
@RunWith(RobolectricTestRunner.class)
public class AdListParserTest {

    private Context context;

    @Before
    public void setUp() {
        Fresh.reset();
        context = RuntimeEnvironment.getApplication();
    }

    // "Network/placement" of each candidate, e.g. "AdmobNativeCard/h"
    private static String order(AdCandidates request) {
        List<String> names = new ArrayList<>();
        for (AdItem item : request) {
            // For example, a provider com.x.AdmobNativeCard with placement h becomes
            // AdmobNativeCard/h; a name without a dot stays whole, because lastIndexOf returns -1.
            names.add(item.getProvider().substring(item.getProvider().lastIndexOf('.') + 1) + "/" + item.getPlacement());
        }
        return names.toString();
    }

    private static AdCandidates empty() {
        // A fresh empty request for each call, with no listener, since these tests only read the
        // built order and never load an ad.
        return new AdCandidates(null);
    }

    @Test
    public void eachAdPlaceFollowsItsOwnKeyInTheRemoteOrder() {
        AppConfigStore.saveConfigJson(context, "{\"AD_INTERSTITIAL\":[\"a-i-r\",\"vk\"],"
                + "\"AD_R_N\":[\"du\",\"a-n-r\",\"a-n-h\"],"
                + "\"R_N_Funny\":[\"vk\"],"
                + "\"R_N_History_1\":[\"a-n-r\",\"du\"],"
                + "\"AD_B\":[\"s\",\"vk\"]}");
        assertEquals("[AdmobInterstitial/r, VkInterstitialAdapter/n]", order(AdFactory.createInterstitial(context, empty())));
        // Under AD_R_N, vk and du map to VkNativeCardAdapter and BaiduNativeCard. Under
        // R_N_History_1, du becomes BaiduNativeBanner, and under AD_INTERSTITIAL, vk becomes
        // VkInterstitialAdapter.
        assertEquals("[BaiduNativeCard/n, AdmobNativeCard/r, AdmobNativeCard/h]", order(AdFactory.createBanner(context, empty())));
        assertEquals("[VkNativeCardAdapter/n]", order(AdFactory.fillBigCardAds(context, empty())));
        assertEquals("[AdmobNativeCard/r, BaiduNativeBanner/n]", order(AdFactory.createNative(context, empty())));
        assertEquals("[ZjadNativeBanner/n, VkNativeBannerAdapter/n]", order(AdFactory.createSlotNative(context, empty())));
    }

    @Test
    public void withoutAUsableOrderTheDefaultOrderStays() {
        String defaults = "[AdmobNativeCard/h, BaiduNativeCard/n, VkNativeCardAdapter/n, AdmobNativeCard/r, ZjadNativeCard/n]";
        assertEquals(defaults, order(AdFactory.createBanner(context, empty())));
        assertEquals("[AdmobInterstitial/h, VkInterstitialAdapter/n, AdmobInterstitial/r]",
                order(AdFactory.createInterstitial(context, empty())));

        // A key whose value is a string rather than a list is ignored, so createBanner gives the
        // same five defaults as with no config.
        AppConfigStore.saveConfigJson(context, "{\"AD_R_N\":\"not a list\"}");
        assertEquals(defaults, order(AdFactory.createBanner(context, empty())));
    }

    @Test
    public void unknownKeysAreDroppedAndAListOfOnlyUnknownKeysMeansNoAd() {
        // "a-i-h" is an interstitial key, "f-n-h" names a network with no adapter here, "xx" is unknown
        AppConfigStore.saveConfigJson(context, "{\"AD_R_N\":[\"xx\",\"a-i-h\",\"vk\",\"f-n-h\"],"
                + "\"AD_INTERSTITIAL\":[\"a-n-h\",\"du\"]}");
        assertEquals("[VkNativeCardAdapter/n]", order(AdFactory.createBanner(context, empty())));
        // Once the unknown keys are dropped nothing is left, and the empty list stays empty
        // instead of falling back to the defaults.
        assertEquals("[]", order(AdFactory.createInterstitial(context, empty())));
    }
}
