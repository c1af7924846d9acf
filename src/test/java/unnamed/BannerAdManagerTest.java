/*
 * Launches MainActivity with a given remote config and checks which ad card fills the download
 * page's ly_ad layout, or that the layout stays empty. adOnDownloadPage stores the config before
 * the launch, so the page builds its ad list from that config.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The card ad on the download page, served by the waterfall in the remote order. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdManagerTest {

    @Before
    public void setUp() {
        Fresh.reset();
    }

    private static ViewGroup adOnDownloadPage(String config) {
        AppConfigStore.saveConfigJson(RuntimeEnvironment.getApplication(), config);
        MainActivity main = Start.launch();
        ViewGroup adLayout = main.findViewById(R.id.ly_ad);
        // The wait's result is ignored, so a page that never gets an ad returns its empty layout
        // after three seconds.
        AdTestHelper.waitFor(3000, () -> adLayout.getChildCount() > 0);
        return adLayout;
    }

    @Test
    public void theDownloadPageShowsTheFirstNetworksCard() {
        ViewGroup adLayout = adOnDownloadPage("");
        // An empty config keeps the default order, and its first entry is the AdMob card that
        // shows this string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ADMOB_CARD_DOWNLOAD_ADVANCE_HIGH),
                AdTestHelper.texts(adLayout).get(0));
    }

    @Test
    public void failingNetworksGiveWayToTheNextInTheRemoteOrder() {
        // myTarget has no slot id here (no fill), the self ad is not in this build, DU fills
        ViewGroup adLayout = adOnDownloadPage("{\"AD_R_N\":[\"vk\",\"s\",\"du\",\"a-n-h\"]}");
        assertEquals("10002", AdTestHelper.texts(adLayout).get(0));
    }

    @Test
    public void withNoAdThePageStaysWithoutOne() {
        ViewGroup adLayout = adOnDownloadPage("{\"AD_R_N\":[\"vk\",\"s\"]}");
        Start.idle(1000);
        assertEquals(0, adLayout.getChildCount());
        // The URL field stays enabled when no ad arrives.
        assertTrue(adLayout.getRootView().findViewById(R.id.url).isEnabled());
    }
}
