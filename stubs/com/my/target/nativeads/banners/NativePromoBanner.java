// Stand-in for myTarget: the content of a native ad; its title is the slot id.
package com.my.target.nativeads.banners;

import android.graphics.Color;

import com.my.target.common.models.ImageData;

public class NativePromoBanner {
    private final String title;

    public NativePromoBanner(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return "";
    }

    public String getCtaText() {
        return "";
    }

    public ImageData getIcon() {
        return new ImageData(64, 64, Color.GRAY);
    }

    public ImageData getImage() {
        return new ImageData(320, 180, Color.LTGRAY);
    }
}
