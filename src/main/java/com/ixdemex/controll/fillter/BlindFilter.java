package com.ixdemex.controll.fillter;

/**
 * Blinds: stripes of the given width (horizontal slats when horizontal, else vertical) over the
 * picture, each one a gradient of the colour from none at its start to opacity percent at its end.
 */
public class BlindFilter implements IImageFilter {
    private final boolean horizontal;
    private final int width;
    private final int opacity;
    private final int color;

    public BlindFilter(boolean horizontal, int width, int opacity, int color) {
        this.horizontal = horizontal;
        this.width = width;
        this.opacity = opacity;
        this.color = color;
    }

    @Override
    public Image process(Image image) {
        int cr = (color >> 16) & 0xff;
        int cg = (color >> 8) & 0xff;
        int cb = color & 0xff;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int pos = (horizontal ? y : x) % width;
                float a = opacity / 100f * pos / width;
                image.setPixelColor(x, y,
                        (int) (image.getR(x, y) * (1 - a) + cr * a),
                        (int) (image.getG(x, y) * (1 - a) + cg * a),
                        (int) (image.getB(x, y) * (1 - a) + cb * a));
            }
        }
        return image;
    }
}
