package com.Sydebex.Ihssane.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Helpers for bitmaps.
 */
public class ImageUtils {

    /**
     * Decode a drawable resource and rotate it.
     *
     * @param context the context whose resources hold the drawable
     * @param drawable the id of the drawable resource
     * @param degrees the rotation in degrees
     * @return a new bitmap of the rotated drawable
     */
    public static Bitmap rotateBitmap(Context context, int drawable, float degrees) {
        Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawable);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
