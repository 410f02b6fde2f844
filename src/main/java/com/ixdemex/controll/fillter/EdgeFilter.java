package com.ixdemex.controll.fillter;

/**
 * Edge detection: the Sobel gradient of the luminance, shown as grey (bright where the picture
 * changes sharply, black where it is flat).
 */
public class EdgeFilter implements IImageFilter {

    @Override
    public Image process(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] lum = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                lum[y * w + x] = Image.luminance(image.getR(x, y), image.getG(x, y), image.getB(x, y));
            }
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Neighbours outside the picture repeat the border pixel.
                int x0 = Math.max(x - 1, 0), x1 = Math.min(x + 1, w - 1);
                int y0 = Math.max(y - 1, 0), y1 = Math.min(y + 1, h - 1);
                int gx = lum[y0 * w + x1] + 2 * lum[y * w + x1] + lum[y1 * w + x1]
                        - lum[y0 * w + x0] - 2 * lum[y * w + x0] - lum[y1 * w + x0];
                int gy = lum[y1 * w + x0] + 2 * lum[y1 * w + x] + lum[y1 * w + x1]
                        - lum[y0 * w + x0] - 2 * lum[y0 * w + x] - lum[y0 * w + x1];
                int m = (int) Math.sqrt(gx * gx + gy * gy);
                image.setPixelColor(x, y, m, m, m);
            }
        }
        return image;
    }
}
