package com.ixdemex.controll.fillter.Textures;

import com.ixdemex.controll.fillter.NoiseFilter;

/**
 * Marble texture: diagonal sine veins bent by noise.
 */
public class MarbleTexture implements ITextureGenerator {
    private PerlinNoise noise = new PerlinNoise(1.0 / 32.0, 1.0, 0.65, 2);
    private int offset;
    /**
     * Vein periods across the width and down the height.
     */
    private double xPeriod = 5;
    private double yPeriod = 10;

    public MarbleTexture() {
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
        double xFact = xPeriod / width;
        double yFact = yPeriod / height;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Without the noise the veins would be straight parallel bands.
                double v = x * xFact + y * yFact + noise.Function2D(offset + x, offset + y);
                texture[y][x] = Math.min(1, (float) Math.abs(Math.sin(v * Math.PI)));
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
