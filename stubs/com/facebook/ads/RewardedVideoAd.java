// Stand-in for Facebook Audience Network: rewarded video ad; "loads" a plain ad for its placement, no network.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardedVideoAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(RewardedVideoAd.this, new AdError(AdError.INTERNAL_ERROR_CODE));
                } else {
                    listener.onAdLoaded(RewardedVideoAd.this);
                }
            }
        });
    }

    /**
     * The bid payload is ignored here and a plain load is made; in Audience Network the payload
     * picks the ad that was bid on.
     */
    public void loadAdFromBid(String bidPayload) {
        loadAd();
    }

    public void destroy() {
        listener = null;
    }
}
