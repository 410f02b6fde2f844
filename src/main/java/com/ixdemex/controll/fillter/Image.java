package com.ixdemex.controll.fillter;

import android.graphics.Bitmap;

/**
 * The picture a filter works on. The source pixels are read once into an ARGB buffer; filters
 * read and write that buffer, and copyPixelsFromBuffer() writes it into destImage, which
 * getImage() returns.
 */
public class Image {
    /** The source bitmap. */
    public Bitmap image;
    /** The result bitmap; it starts as a copy of the source. */
    public Bitmap destImage;

    private final int width;
    private final int height;
    private final int[] colorArray;

    public Image(Bitmap img) {
        this.image = img;
        this.width = img.getWidth();
        this.height = img.getHeight();
        this.destImage = img.copy(Bitmap.Config.ARGB_8888, true);
        this.colorArray = new int[width * height];
        img.getPixels(colorArray, 0, width, 0, 0, width, height);
    }

    private Image(Image src) {
        this.image = src.image;
        this.destImage = src.destImage;
        this.width = src.width;
        this.height = src.height;
        this.colorArray = src.colorArray.clone();
    }

    /**
     * A second buffer with the same pixels and bitmaps, for filters that read neighbours while
     * they write.
     */
    @Override
    public Image clone() {
        return new Image(this);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixelColor(int x, int y) {
        return colorArray[y * width + x];
    }

    public int getR(int x, int y) {
        return (colorArray[y * width + x] >> 16) & 0xff;
    }

    public int getG(int x, int y) {
        return (colorArray[y * width + x] >> 8) & 0xff;
    }

    public int getB(int x, int y) {
        return colorArray[y * width + x] & 0xff;
    }

    public void setPixelColor(int x, int y, int color) {
        colorArray[y * width + x] = color;
    }

    /** Components are clamped to 0..255; the pixel keeps its alpha. */
    public void setPixelColor(int x, int y, int r, int g, int b) {
        int alpha = colorArray[y * width + x] & 0xff000000;
        colorArray[y * width + x] = alpha | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    /** Writes the buffer into destImage. */
    public void copyPixelsFromBuffer() {
        destImage.setPixels(colorArray, 0, width, 0, 0, width, height);
    }

    public Bitmap getImage() {
        return destImage;
    }

    public static int clamp(int c) {
        return c < 0 ? 0 : (c > 255 ? 255 : c);
    }

    /** Luminance 0..255 of an RGB colour (Rec. 601 weights). */
    public static int luminance(int r, int g, int b) {
        return (r * 299 + g * 587 + b * 114) / 1000;
    }

    /** Clamps the coordinates to the picture, for filters that sample displaced points. */
    public int getPixelColorClamped(int x, int y) {
        x = x < 0 ? 0 : (x >= width ? width - 1 : x);
        y = y < 0 ? 0 : (y >= height ? height - 1 : y);
        return colorArray[y * width + x];
    }
}
