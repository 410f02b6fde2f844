package com.ixdemex.controll.fillter.Textures;

import com.ixdemex.controll.fillter.NoiseFilter;

/**
 * Clouds texture.
 */
public class CloudsTexture implements ITextureGenerator {
    private PerlinNoise noise = new PerlinNoise(1.0 / 32.0, 1.0, 0.5, 8);
    private int offset;

    public CloudsTexture() {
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
        // Rows are indexed by y, so read values as texture[y][x]; a zero size gives empty rows, a
        // negative one throws.
        float[][] texture = new float[height][width];
        float k, pX, pY;

        for (int y = 0; y < height; y++) {
            // The same offset shifts both axes, so each Reset samples a different patch of the
            // noise.
            pY = offset + (float) y;
            for (int x = 0; x < width; x++) {
                pX = offset + (float) x;
                k = 0.5f;
                float v = (float) noise.Function2D(pX, pY);
                // Maps noise in -1..1 onto 0..1, e.g. -0.4 becomes 0.3 and 1 becomes 1.
                v = k * v + k;
                // Clamps anything the noise returns outside -1..1.
                texture[y][x] = Math.max(0, Math.min(1, v));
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
