// Stand-in for myTarget: an image of an ad banner (here a plain solid-colour bitmap).
package com.my.target.common.models;

import android.graphics.Bitmap;

public class ImageData {
    private final Bitmap bitmap;

    public ImageData(int width, int height, int color) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
