package unnamed;

import android.content.Context;
import android.view.View;

public interface AdLifecycle {

    /**
     * What an adapter tells the waterfall about its ad.
     */
    interface Listener {

        void onAdLoaded(Context context, View view);

        void onAdLoadFailed(Context context, AdLoadError error);

        void onAdClicked(Context context);

        void onAdClosed(Context context);
    }
}
