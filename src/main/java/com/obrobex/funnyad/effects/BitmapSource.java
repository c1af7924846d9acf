package com.obrobex.funnyad.effects;

import android.graphics.Bitmap;

/**
 * The images an effect's particles are drawn with.
 */
public interface BitmapSource {

    int getCount();

    Bitmap getBitmap(int index);
}
