// Stand-in for myTarget: native ad; "loads" a plain ad for its slot id, no network.
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.my.target.common.models.ImageData;
import com.my.target.core.facades.b;
import com.my.target.nativeads.banners.NativePromoBanner;

public class NativeAd extends b {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int slotId;
    private NativeAdListener listener;
    private NativePromoBanner banner;

    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public interface NativeAdListener {
        void onLoad(b ad);

        void onNoAd(String reason, b ad);

        void onShow(b ad);

        void onClick(b ad);

        void onVideoComplete(b ad);

        void onVideoPause(b ad);

        void onVideoPlay(b ad);
    }

    /**
     * The body is empty, so this flag has no effect here, unlike in myTarget.
     */
    public void setAutoLoadImages(boolean autoLoadImages) {
    }

    public void setAutoLoadVideo(boolean autoLoadVideo) {
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * No network: any positive slot id loads, and the banner's title is that id.
     */
    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (slotId <= 0) {
                    listener.onNoAd("no slot id", NativeAd.this);
                } else {
                    banner = new NativePromoBanner(String.valueOf(slotId));
                    listener.onLoad(NativeAd.this);
                }
            }
        });
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    public void registerView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(NativeAd.this);
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShow(NativeAd.this);
                }
            }
        });
    }

    public static void loadImageToView(ImageData image, ImageView imageView) {
        imageView.setImageBitmap(image.getBitmap());
    }
}
