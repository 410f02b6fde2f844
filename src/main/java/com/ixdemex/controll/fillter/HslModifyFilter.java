/*
 * Turns each pixel from 0..255 RGB into HSL, shifts its hue and rebuilds RGB through hueToRgb,
 * which reads red, green and blue at the hue plus a third, plus nothing and minus a third of a
 * turn.
 */
package com.ixdemex.controll.fillter;

/**
 * Hue shift: each pixel's hue (HSL) is turned by the given number of degrees; saturation and
 * lightness are kept.
 */
public class HslModifyFilter implements IImageFilter {
    private final float hueShift;

    public HslModifyFilter(float hueShift) {
        this.hueShift = hueShift;
    }

    @Override
    public Image process(Image image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                float r = image.getR(x, y) / 255f;
                float g = image.getG(x, y) / 255f;
                float b = image.getB(x, y) / 255f;
                float max = Math.max(r, Math.max(g, b));
                float min = Math.min(r, Math.min(g, b));
                float l = (max + min) / 2;
                float d = max - min;
                if (d == 0) {
                    continue; // grey has no hue
                }
                float s = l > 0.5f ? d / (2 - max - min) : d / (max + min);
                float h;
                if (max == r) {
                    // Adding 6 when green is below blue keeps hues near red in 0..6 rather than
                    // negative.
                    h = (g - b) / d + (g < b ? 6 : 0);
                } else if (max == g) {
                    h = (b - r) / d + 2;
                } else {
                    h = (r - g) / d + 4;
                }
                // Sextants become degrees and the shift is added. Java's % keeps the sign, so the
                // extra +360 and second % wrap negatives: a red pixel (h 0) shifted by -30 gives
                // -30, then 330, so 330/360.
                h = ((h * 60 + hueShift) % 360 + 360) % 360 / 360f;
                float q = l < 0.5f ? l * (1 + s) : l + s - l * s;
                float p = 2 * l - q;
                image.setPixelColor(x, y,
                        Math.round(hueToRgb(p, q, h + 1 / 3f) * 255),
                        Math.round(hueToRgb(p, q, h) * 255),
                        Math.round(hueToRgb(p, q, h - 1 / 3f) * 255));
            }
        }
        return image;
    }

    private static float hueToRgb(float p, float q, float t) {
        // Hue plus or minus a third can leave 0..1, so it is wrapped back once.
        if (t < 0) t += 1;
        if (t > 1) t -= 1;
        if (t < 1 / 6f) return p + (q - p) * 6 * t;
        if (t < 1 / 2f) return q;
        if (t < 2 / 3f) return p + (q - p) * (2 / 3f - t) * 6;
        return p;
    }
}
