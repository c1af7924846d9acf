// Stand-in for the AdMob SDK: container view of a native content ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeContentAdView extends NativeAdView {

    public NativeContentAdView(Context context) {
        super(context);
    }

    public View getLogoView() {
        return imageView;
    }

    public void setLogoView(View logoView) {
        this.imageView = logoView;
    }
}
