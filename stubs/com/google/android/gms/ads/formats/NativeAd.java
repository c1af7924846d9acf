// Stand-in for the AdMob SDK: base of the native ad formats; a plain ad whose headline is its unit id and whose body tells whether it was asked for as personalised.
package com.google.android.gms.ads.formats;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAd {
    private final String adUnitId;
    private final AdRequest request;
    private AdListener adListener;

    NativeAd(String adUnitId, AdRequest request, AdListener adListener) {
        this.adUnitId = adUnitId;
        this.request = request;
        this.adListener = adListener;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    static Image placeholder(final int width, final int height, final int color) {
        return new Image() {
            @Override
            public Drawable getDrawable() {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
                return new BitmapDrawable(Resources.getSystem(), bitmap);
            }
        };
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public CharSequence getHeadline() {
        return adUnitId;
    }

    public CharSequence getBody() {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        return extras != null && "1".equals(extras.getString("npa")) ? "Non-personalised ad" : "Personalised ad";
    }

    /**
     * Empty here, whereas an AdMob native ad gives the text of its action button.
     */
    public CharSequence getCallToAction() {
        return "";
    }

    public List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        // Always one 320 by 180 light-grey bitmap here, in place of the images an AdMob ad
        // downloads.
        images.add(placeholder(320, 180, Color.LTGRAY));
        return images;
    }

    public void destroy() {
        adListener = null;
    }

    // Registered on the ad's views by NativeAppInstallAdView/NativeContentAdView: a click opens the ad.
    void registerClicks(View... views) {
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AdListener listener = adListener;
                if (listener == null) {
                    return;
                }
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdOpened();
                        listener.onAdLeftApplication();
                    }
                });
            }
        };
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(onClick);
            }
        }
    }
}
