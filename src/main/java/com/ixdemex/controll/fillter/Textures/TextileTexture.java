package com.ixdemex.controll.fillter.Textures;

import com.ixdemex.controll.fillter.NoiseFilter;

/**
 * Textile texture.
 */
public class TextileTexture implements ITextureGenerator {
    private PerlinNoise noise = new PerlinNoise(1.0 / 8.0, 1.0, 0.65, 3);
    private int offset;

    public TextileTexture() {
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
        float pX, pY, v, k;

        for (int y = 0; y < height; y++) {
            // The offset moves only the noise sample; the sine terms below use the raw x and y.
            pY = offset + (float) y;
            for (int x = 0; x < width; x++) {
                pX = offset + (float) x;
                k = 0.25f;
                // Noise shifts the phase of two sine waves, one along x and one along y, so v lies
                // in -2..2.
                v = (float) Math.sin(x + noise.Function2D(pX, pY)) + (float) Math.sin(y + noise.Function2D(pX, pY));
                // 0.25 * v + 0.5 maps -2..2 onto 0..1, e.g. v = 0 gives 0.5 and v = -2 gives 0.
                v = k * v + k * 2;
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
