/*
 * Checks that PrefsCache stores a value in the thirtyDayFit preferences file and reads it back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A plain Application is used, so the test reaches PrefsCache without the app's own startup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrefsCacheTest {

    @Test
    public void languageIndexIsKeptInThePrefsFile() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsCache.putValue(context, "langage_index", 3);
        assertEquals(3, PrefsCache.getCachedValue(context, "langage_index", 0));
        // Reading the preferences file directly shows that the value was written there, not only
        // kept in memory.
        assertEquals(3, context.getSharedPreferences("thirtyDayFit", Context.MODE_PRIVATE).getInt("langage_index", 0));
    }
}
