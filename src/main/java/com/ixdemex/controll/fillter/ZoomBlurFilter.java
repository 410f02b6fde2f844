package com.ixdemex.controll.fillter;

/**
 * Zoom blur: each pixel is the mean of length samples taken on the line from it towards the
 * centre, each step 0.5% of its distance, so the blur grows towards the edges as if the camera
 * zoomed during the exposure.
 */
public class ZoomBlurFilter implements IImageFilter {
    private final int length;

    public ZoomBlurFilter(int length) {
        this.length = length;
    }

    @Override
    public Image process(Image image) {
        Image src = image.clone();
        float cx = image.getWidth() / 2f;
        float cy = image.getHeight() / 2f;
        int n = Math.max(1, length);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int r = 0, g = 0, b = 0;
                for (int i = 0; i < n; i++) {
                    float f = 1 - i * 0.005f;
                    int c = src.getPixelColorClamped(Math.round(cx + (x - cx) * f), Math.round(cy + (y - cy) * f));
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                image.setPixelColor(x, y, r / n, g / n, b / n);
            }
        }
        return image;
    }
}
