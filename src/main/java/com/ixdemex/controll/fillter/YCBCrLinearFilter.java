package com.ixdemex.controll.fillter;

/**
 * Linear correction in YCbCr space: the chroma values (Cb and Cr, -0.5..0.5) found in the given
 * range are stretched linearly onto the full -0.5..0.5, so a range narrower than that makes the
 * colours stronger. Luminance is kept.
 */
public class YCBCrLinearFilter implements IImageFilter {

    /** An input range of chroma, within -0.5..0.5. */
    public static class Range {
        private final float min;
        private final float max;

        public Range(float min, float max) {
            this.min = min;
            this.max = max;
        }
    }

    private final Range range;

    public YCBCrLinearFilter(Range range) {
        this.range = range;
    }

    private float stretch(float c) {
        float v = -0.5f + (c - range.min) / (range.max - range.min);
        return Math.max(-0.5f, Math.min(0.5f, v));
    }

    @Override
    public Image process(Image image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                float r = image.getR(x, y) / 255f;
                float g = image.getG(x, y) / 255f;
                float b = image.getB(x, y) / 255f;
                float lum = 0.299f * r + 0.587f * g + 0.114f * b;
                float cb = stretch(-0.168736f * r - 0.331264f * g + 0.5f * b);
                float cr = stretch(0.5f * r - 0.418688f * g - 0.081312f * b);
                image.setPixelColor(x, y,
                        Math.round((lum + 1.402f * cr) * 255),
                        Math.round((lum - 0.344136f * cb - 0.714136f * cr) * 255),
                        Math.round((lum + 1.772f * cb) * 255));
            }
        }
        return image;
    }
}
