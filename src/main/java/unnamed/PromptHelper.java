package unnamed;

import android.app.Activity;

/**
 * Exposes an activity hook whose body does nothing when called.
 */
public class PromptHelper {

    public void onActivity(Activity activity){
    }

}
