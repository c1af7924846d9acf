/*
 * Callbacks for one ad's lifecycle, each given the object it concerns: click, completion,
 * impression, readiness, failure with an error value, and rendering with the resulting View.
 */
package unnamed;

import android.view.View;

public interface AdListenerCallbacks {
    void onAdClicked(com.facebook.ads.internal.adapters.ai adapter);

    void onAdCompleted(com.facebook.ads.internal.adapters.ai adapter);

    void onAdFailed(com.facebook.ads.internal.adapters.ai adapter, com.facebook.ads.c error);

    void onAdImpression(com.facebook.ads.internal.adapters.ai adapter);

    void onAdReady(com.facebook.ads.internal.adapters.ai adapter);

    void onAdRendered(com.facebook.ads.internal.adapters.ai adapter, View view);
}
