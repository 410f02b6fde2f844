package com.ixdemex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.ixdemex.common.ui.image.FastBlur;

/**
 * Frosted-glass backgrounds: a small snapshot of a view, then blurred.
 */
public class BlurUtils {

    /**
     * Draws the background and then the view, shrunk downSampling times, into dest and returns it.
     * A new bitmap is made when dest is null or not of the shrunk size.
     */
    public static Bitmap drawViewToBitmap(Bitmap dest, View view, int width, int height, int downSampling, Drawable background) {
        float scale = 1f / downSampling;
        int bmpWidth = Math.max(1, (int) (width * scale));
        int bmpHeight = Math.max(1, (int) (height * scale));
        if (dest == null || dest.getWidth() != bmpWidth || dest.getHeight() != bmpHeight) {
            dest = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas c = new Canvas(dest);
        c.scale(scale, scale);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(c);
        }
        view.draw(c);
        return dest;
    }

    /**
     * Returns a blurred copy of the bitmap (three box-blur passes of the given radius).
     */
    public static Bitmap apply(Context context, Bitmap bitmap, int radius) {
        return FastBlur.doBlur(bitmap, radius, 3);
    }
}
