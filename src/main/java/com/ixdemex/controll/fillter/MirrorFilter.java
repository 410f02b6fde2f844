package com.ixdemex.controll.fillter;

/**
 * Mirror: one half of the picture is reflected onto the other half. Horizontal reflects the left
 * half onto the right; otherwise the top half is reflected onto the bottom.
 */
public class MirrorFilter implements IImageFilter {
    private final boolean horizontal;

    public MirrorFilter(boolean horizontal) {
        this.horizontal = horizontal;
    }

    @Override
    public Image process(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // The half being read is never written, so the buffer can be changed in place.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (horizontal && x >= w / 2) {
                    image.setPixelColor(x, y, image.getPixelColor(w - 1 - x, y));
                } else if (!horizontal && y >= h / 2) {
                    image.setPixelColor(x, y, image.getPixelColor(x, h - 1 - y));
                }
            }
        }
        return image;
    }
}
