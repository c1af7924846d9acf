// Stand-in for the AdMob SDK: the container view both native ad formats share.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.List;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View callToActionView;
    /** The icon of an app-install ad or the logo of a content ad. */
    View imageView;
    private MediaView mediaView;

    public NativeAdView(Context context) {
        super(context);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View headlineView) {
        this.headlineView = headlineView;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View bodyView) {
        this.bodyView = bodyView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View callToActionView) {
        this.callToActionView = callToActionView;
    }

    public void setMediaView(MediaView mediaView) {
        this.mediaView = mediaView;
    }

    public void setNativeAd(NativeAd nativeAd) {
        List<NativeAd.Image> images = nativeAd.getImages();
        if (mediaView != null && !images.isEmpty()) {
            // The media view gets a plain ImageView of the first placeholder image, whereas
            // AdMob's MediaView shows the ad's own image or video.
            ImageView imageView = new ImageView(getContext());
            imageView.setImageDrawable(images.get(0).getDrawable());
            mediaView.addView(imageView);
        }
        nativeAd.registerClicks(this, headlineView, bodyView, callToActionView, imageView);
    }
}
