/*
 * Checks the native ad row that NativeAdSlotManager puts into the history list, under different
 * remote configs, and its release when the main screen is destroyed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.dralavia.videodownloaderforinstagram.Fresh;
import com.dralavia.videodownloaderforinstagram.MainActivity;
import com.dralavia.videodownloaderforinstagram.R;
import com.dralavia.videodownloaderforinstagram.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The native ad row in the history list. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdSlotManagerTest {

    @Before
    public void setUp() {
        Fresh.reset();
    }

    /**
     * The config is saved before the launch so the main screen reads it; tab 1 is the history
     * list.
     */
    private static ListView history(String config) {
        AppConfigStore.saveConfigJson(RuntimeEnvironment.getApplication(), config);
        MainActivity main = Start.launch();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        ListView list = main.findViewById(R.id.list_view);
        // The wait result is ignored; each test asserts on the list itself afterwards.
        AdTestHelper.waitFor(3000, () -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void theHistoryListShowsANativeAdRow() {
        ListView list = history("");
        // After Fresh.reset there are no history rows, so the single adapter item is the ad row,
        // shown by its card string.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AdTestHelper.texts(list.getChildAt(0)).contains(
                RuntimeEnvironment.getApplication().getString(R.string.ADMOB_CARD_HISTORY_1_ADVANCE_HIGH)));
    }

    @Test
    public void theMainScreenReleasesTheAdRowWhenItIsDestroyed() {
        // The list's context is the MainActivity that history launched.
        MainActivity main = (MainActivity) history("").getContext();
        NativeAdSlotManager slot = NativeAdSlotManager.getInstance();
        assertTrue(slot.hasAdView());
        // The shadow's controller is used to take the screen through pause, stop and destroy, so
        // its teardown code runs.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(main), "controller");
        controller.pause().stop().destroy();
        assertFalse(slot.hasAdView());
    }

    @Test
    public void withNoAdTheListGetsNoAdRow() {
        // Under this config no ad fills the slot, so even after another second of idling the
        // adapter has no items.
        ListView list = history("{\"AD_B\":[\"vk\",\"s\"]}");
        Start.idle(1000);
        assertEquals(0, list.getAdapter().getCount());
    }
}
