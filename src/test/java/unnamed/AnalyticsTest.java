/*
 * Checks that Analytics events reach Firebase only while every gate allows them. One event is sent
 * first. After that, non-personalised consent, disabled GA with an error time, and enable_FBA 0 in
 * the stored config each block the event that follows. Sent events are counted as log entries
 * under the FirebaseAnalytics tag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.vo.User;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Fresh.reset();
    }

    @Test
    public void eventsReachFirebaseOnlyWhileEveryGateIsOpen() {
        Analytics.logEventWithLabel(app, "Setting", "click", "");
        assertEquals(1, sent());
        // The logged entry starts with select_content, the Firebase event that logEventWithLabel
        // produced here.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("select_content"));

        AppConfigStore.setConsentStatus(app, ConsentStatus.NON_PERSONALIZED);
        Analytics.logEventWithLabel(app, "Setting", "click", "");
        AppConfigStore.setConsentStatus(app, ConsentStatus.PERSONALIZED);

        User.getInstance(app).setEnableGa(false);
        User.getInstance(app).setGaErrorTime(System.currentTimeMillis());
        Analytics.logEvent(app, "event");
        User.getInstance(app).setEnableGa(true);

        Fresh.reset();
        AppConfigStore.saveConfigJson(app, "{\"enable_FBA\":0}");
        Analytics.logEventWithParam(app, "Setting", "click");
        // Still one: none of the three blocked calls added a log entry.
        assertEquals(1, sent());
    }

    private static int sent() {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").size();
    }
}
