package com.ixdemex.common.ui.image;

import android.graphics.Bitmap;

/**
 * Box blur on the pixels of a bitmap. Repeated passes of a box blur come close to a Gaussian blur.
 */
public class FastBlur {

    /**
     * Returns a blurred copy of the bitmap; the bitmap itself is left as it is.
     *
     * @param radius how many pixels on each side are averaged in (0 gives an unblurred copy)
     * @param passes how many times the box blur is run
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, int passes) {
        int w = sentBitmap.getWidth();
        int h = sentBitmap.getHeight();
        int[] pix = new int[w * h];
        sentBitmap.getPixels(pix, 0, w, 0, 0, w, h);
        if (radius > 0) {
            int[] tmp = new int[w * h];
            for (int i = 0; i < passes; i++) {
                boxBlur(pix, tmp, w, h, radius, 1, w);  // along the rows
                boxBlur(tmp, pix, h, w, radius, w, 1);  // along the columns
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * One box blur pass along lines of len pixels: pixel i of a line is at line * lineStep +
     * i * step. Each output pixel is the mean of the 2 * radius + 1 pixels round it, the border
     * pixels repeating beyond the edges; a running sum keeps the cost independent of the radius.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int radius, int step, int lineStep) {
        int div = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int c = in[base + Math.min(Math.max(i, 0), len - 1) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int add = in[base + Math.min(i + radius + 1, len - 1) * step];
                int sub = in[base + Math.max(i - radius, 0) * step];
                a += (add >>> 24) - (sub >>> 24);
                r += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
                b += (add & 0xff) - (sub & 0xff);
            }
        }
    }
}
