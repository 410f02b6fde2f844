package com.ixdemex.controll.fillter;

/**
 * Video screen: the picture as seen on a monitor whose pixels are red, green and blue phosphor
 * dots. Each pixel keeps mainly one channel, in the pattern of the chosen type.
 */
public class VideoFilter implements IImageFilter {

    public enum VIDEO_TYPE {
        /** Columns of R, G, B dots, every other band of three rows shifted by one dot. */
        VIDEO_STAGGERED
    }

    /** VIDEO_STAGGERED is the only pattern there is. */
    public VideoFilter(VIDEO_TYPE type) {
    }

    @Override
    public Image process(Image image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int channel = (x + (y / 3) % 2) % 3;
                // The dot's own channel is brightened and the other two are dimmed, so the mean
                // brightness stays near the original.
                int r = image.getR(x, y) * (channel == 0 ? 3 : 1) / 2;
                int g = image.getG(x, y) * (channel == 1 ? 3 : 1) / 2;
                int b = image.getB(x, y) * (channel == 2 ? 3 : 1) / 2;
                image.setPixelColor(x, y, r, g, b);
            }
        }
        return image;
    }
}
