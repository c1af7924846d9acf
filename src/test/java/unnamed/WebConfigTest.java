/*
 * Checks which links DownloadTools.isAppAvailable accepts: instagram.com post and tv links and
 * ig.me links, with http or https and in any letter case. Prefixes added through the user's JSON
 * list are accepted too. An unparsable list leaves only the built-in prefixes.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.PostServer;
import com.dralavia.videodownloaderforinstagram.vo.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which links the app takes (DownloadTools.isAppAvailable over WebConfig's prefixes). */
@RunWith(RobolectricTestRunner.class)
public class WebConfigTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Fresh.reset();
    }

    @Test
    public void postAndTvLinksOfInstagramAndIgMeAreSupported() {
        for (String link : new String[]{"https://www.instagram.com/p/AbC/", "http://instagram.com/p/AbC/?utm_source=ig",
                "https://instagram.com/tv/AbC/", "HTTPS://WWW.INSTAGRAM.COM/TV/AbC/", "https://ig.me/AbC", "http://www.ig.me/x"}) {
            // The link itself is the failure message, so a failing case names itself.
            assertTrue(link, DownloadTools.isAppAvailable(app, link));
        }
        // Rejected cases: a profile page, a link without a scheme, another host, a leading space,
        // the empty string and null.
        for (String link : new String[]{"https://www.instagram.com/someone/", "instagram.com/p/AbC/",
                "https://www.example.com/p/AbC/", " https://www.instagram.com/p/AbC/", "", null}) {
            // String.valueOf turns the null case into the text null, so the message is never null.
            assertFalse(String.valueOf(link), DownloadTools.isAppAvailable(app, link));
        }
    }

    @Test
    public void userListAddsPrefixesAndABrokenListKeepsTheBuiltInOnes() {
        User.getInstance(app).setSupportInstagramJsonArray("[\"https://m.example.com/reel/\"]");
        assertTrue(DownloadTools.isAppAvailable(app, "https://m.example.com/reel/AbC/"));

        // Cleared between the two settings; the checks below expect the earlier extra prefix to be
        // gone and the built-in prefixes to be accepted still after an unparsable list.
        WebConfig.clearSupportUrls();
        User.getInstance(app).setSupportInstagramJsonArray("not a list");
        assertFalse(DownloadTools.isAppAvailable(app, "https://m.example.com/reel/AbC/"));
        assertTrue(DownloadTools.isAppAvailable(app, "https://www.instagram.com/p/AbC/"));
    }
}
