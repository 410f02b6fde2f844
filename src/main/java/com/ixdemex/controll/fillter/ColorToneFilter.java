package com.ixdemex.controll.fillter;

/**
 * Colour tone: the picture is tinted with an RGB colour. The tint of a pixel is its luminance
 * times the colour; saturation (0..255) is how much of the tint replaces the original.
 */
public class ColorToneFilter implements IImageFilter {
    private final int color;
    private final int saturation;

    public ColorToneFilter(int color, int saturation) {
        this.color = color;
        this.saturation = saturation;
    }

    @Override
    public Image process(Image image) {
        int tr = (color >> 16) & 0xff;
        int tg = (color >> 8) & 0xff;
        int tb = color & 0xff;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int r = image.getR(x, y);
                int g = image.getG(x, y);
                int b = image.getB(x, y);
                int l = Image.luminance(r, g, b);
                image.setPixelColor(x, y,
                        r + (l * tr / 255 - r) * saturation / 255,
                        g + (l * tg / 255 - g) * saturation / 255,
                        b + (l * tb / 255 - b) * saturation / 255);
            }
        }
        return image;
    }
}
