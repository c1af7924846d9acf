/*
 * Decides when to show the rate prompt from a counter stored in AppPrefs. Each call raises the
 * counter by one until it passes 10. The prompt is shown when the counter is 4 or 9, and once a
 * lifecycle event of the prompt fires the counter is set to 100, which stops both prompts and
 * counting.
 */
package unnamed;

import android.app.Activity;

import com.nicatsoft.downloadgram.R;
import com.dralavia.videodownloaderforinstagram.vo.User;
import com.dalrarix.lib.NewRateManager;

/**
 * method for handling rate us notice
 */
public class RateUsHelper {

    /**
     * Returns true only when the prompt was shown. Stored 4 shows it and saves 5; stored 10 saves
     * 11; stored 11 or 100 stays as it is.
     */
    public boolean showRateUsIfDue(final Activity activity) {
        final AppPrefs prefs = new AppPrefs(activity);

        int nowRateCount = prefs.getRateCount();
        // A stored count of 0 means the first call, and only then is the guideFacebook flag
        // cleared and saved.
        if (nowRateCount == 0) {
            // if first run, clear guideFacebook
            User.getInstance(activity).setGuideFacebook(false);
            User.getInstance(activity).save(activity);
        }

        if (nowRateCount == 4 || nowRateCount == 9) {
            String googleId = activity.getString(R.string.GA_ID);
            final NewRateManager manager = new NewRateManager(googleId);
            manager.showRate(activity, new LifecycleListener() {

                @Override
                public void onStop() {

                }

                @Override
                public void onStart() {
                    // 100 is neither 4 nor 9 and is above 10, so later calls neither show the
                    // prompt nor change the counter.
                    prefs.setRateCount(100);
                }

                @Override
                public void onResume() {
                    prefs.setRateCount(100);
                }

                @Override
                public void onPause() {
                    prefs.setRateCount(100);
                }
            });

            nowRateCount += 1;
            prefs.setRateCount(nowRateCount);

            return true;
        } else {
            if (nowRateCount <= 10) {
                nowRateCount += 1;
                prefs.setRateCount(nowRateCount);
            }
        }

        return false;
    }

}
