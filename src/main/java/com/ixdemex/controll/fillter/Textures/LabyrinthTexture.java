package com.ixdemex.controll.fillter.Textures;

import com.ixdemex.controll.fillter.NoiseFilter;

/**
 * Labyrinth texture.
 */
public class LabyrinthTexture implements ITextureGenerator {
    private PerlinNoise noise = new PerlinNoise(0.0625, 1.0, 0.65, 1);
    private int offset;

    public LabyrinthTexture() {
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
        float pX, pY;

        for (int y = 0; y < height; y++) {
            // Offset applies to both axes, so a Reset moves the sampled patch of noise.
            pY = offset + (float) y;
            for (int x = 0; x < width; x++) {
                pX = offset + (float) x;
                // abs folds negative noise onto positive, so no lower clamp is needed; min caps
                // the result at 1.
                texture[y][x] = Math.min(1, (float) Math.abs(noise.Function2D(pX, pY)));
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
