/*
 * Draws a ring pattern: each pixel's distance from the image centre, scaled by width and height,
 * is shifted by Perlin noise sampled at a random offset that Reset picks, then folded through the
 * absolute sine so values repeat rings times across that distance.
 */
package com.ixdemex.controll.fillter.Textures;

import com.ixdemex.controll.fillter.NoiseFilter;

/**
 * Wood texture.
 */
public class WoodTexture implements ITextureGenerator {
    private PerlinNoise noise = new PerlinNoise(1.0 / 32.0, 0.05, 0.5, 8);
    private int offset;
    private double rings = 12;

    public WoodTexture() {
        this.Reset();
    }

    /**
     * Clamps the ring count from below, so new WoodTexture(1.5) uses 3.
     */
    public WoodTexture(double rings) {
        this.rings = Math.max(3, rings);
        this.Reset();
    }

    /**
     * Generate texture.
     *
     * @param width  Texture width.
     * @param height Texture height.
     * @return Two dimensional array, containing single values of generated texture.
     */
    @Override
    public float[][] Generate(int width, int height) {
        float[][] texture = new float[height][width];
        double c, x0, y0;

        // Integer halves: for width 5, hWidth is 2, so pixel 2 sits at x0 = 0.
        int hWidth = width / 2;
        int hHeight = height / 2;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                x0 = (double) (x - hWidth) / (double) width;
                y0 = (double) (y - hHeight) / (double) height;
                c = Math.sqrt(x0 * x0 + y0 * y0) + noise.Function2D(offset + x, offset + y);
                // The absolute sine falls to 0 each time c grows by 1/(2·rings); with 12 rings, c
                // = 1/48 gives sin(π/2) = 1.
                texture[y][x] = Math.min(1, (float) Math.abs(Math.sin(c * Math.PI * 2 * rings)));
            }
        }

        return texture;
    }

    /**
     * Reset generator.
     */
    @Override
    public void Reset() {
        offset = NoiseFilter.getRandomInt(1, 5000);
    }
}
