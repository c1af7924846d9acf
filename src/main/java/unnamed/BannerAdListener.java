package unnamed;

import android.content.Context;
import android.view.View;

/**
 * What a waterfall tells the app. A listener that needs no ad view may take onAdLoaded(Context).
 */
public abstract class BannerAdListener {

    public void onAdLoaded(Context context, View view) {
        onAdLoaded(context);
    }

    public void onAdLoaded(Context context) {
    }

    public void onAdLoadFailed(Context context, AdLoadError error) {
    }

    public void onAdClicked(Context context) {
    }

    public void onAdClosed(Context context) {
    }
}
