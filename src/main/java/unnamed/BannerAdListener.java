package unnamed;

import android.content.Context;
import android.view.View;

/**
 * What a waterfall tells the app. Callers name the same callbacks differently,
 * so each pair forwards to its other name.
 */
public abstract class BannerAdListener {

    public void onAdLoaded(Context context, View view) {
        onAdViewLoaded(context, view);
    }

    public void onAdViewLoaded(Context context, View view) {
        onAdLoaded(context);
    }

    public void onAdLoaded(Context context) {
    }

    public void onAdLoadFailed(Context context, AdLoadError error) {
        onAdFailed(context, error);
    }

    public void onAdFailed(Context context, AdLoadError error) {
    }

    public void onAdClicked(Context context) {
    }

    public void onAdClosed(Context context) {
    }
}
