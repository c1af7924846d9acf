// Stand-in for Facebook Audience Network internals: display mode of the app.
package unnamed;

import android.content.Context;

public class AppInfo {

    public static int getDisplayMode(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
