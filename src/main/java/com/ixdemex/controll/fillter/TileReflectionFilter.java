package com.ixdemex.controll.fillter;

/**
 * Tile reflection: the picture seen through a grid of square glass tiles, turned by angle degrees.
 * Each tile bends its part of the picture outwards like a convex lens, more strongly with a
 * greater curvature; every pixel is the mean of sampling x sampling sub-samples.
 */
public class TileReflectionFilter implements IImageFilter {
    private final int squareSize;
    private final int curvature;
    private final int angle;
    private final int sampling;

    public TileReflectionFilter(int squareSize, int curvature, int angle, byte sampling) {
        this.squareSize = squareSize;
        this.curvature = curvature;
        this.angle = angle;
        this.sampling = Math.max(1, (int) sampling);
    }

    @Override
    public Image process(Image image) {
        Image src = image.clone();
        double cos = Math.cos(Math.toRadians(angle));
        double sin = Math.sin(Math.toRadians(angle));
        double half = squareSize / 2.0;
        double k = curvature / 10.0;
        double cx = image.getWidth() / 2.0;
        double cy = image.getHeight() / 2.0;
        int count = sampling * sampling;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int r = 0, g = 0, b = 0;
                for (int sy = 0; sy < sampling; sy++) {
                    for (int sx = 0; sx < sampling; sx++) {
                        double px = x + (sx + 0.5) / sampling - cx;
                        double py = y + (sy + 0.5) / sampling - cy;
                        // Into the tiles' turned frame, then the offset from the tile's centre.
                        double u = px * cos + py * sin;
                        double v = -px * sin + py * cos;
                        double tu = u - Math.floor(u / squareSize) * squareSize - half;
                        double tv = v - Math.floor(v / squareSize) * squareSize - half;
                        double d = k * ((tu * tu + tv * tv) / (half * half));
                        u += tu * d;
                        v += tv * d;
                        int c = src.getPixelColorClamped((int) (u * cos - v * sin + cx), (int) (u * sin + v * cos + cy));
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                    }
                }
                image.setPixelColor(x, y, r / count, g / count, b / count);
            }
        }
        return image;
    }
}
