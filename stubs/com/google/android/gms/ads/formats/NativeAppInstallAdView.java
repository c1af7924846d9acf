// Stand-in for the AdMob SDK: container view of a native app-install ad.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

public class NativeAppInstallAdView extends NativeAdView {

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public View getIconView() {
        return imageView;
    }

    public void setIconView(View iconView) {
        this.imageView = iconView;
    }
}
