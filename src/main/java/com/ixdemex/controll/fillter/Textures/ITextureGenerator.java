package com.ixdemex.controll.fillter.Textures;

/**
 * Texture generator interface.
 */
public interface ITextureGenerator {
    /**
     * Generate texture.
     *
     * @param width  Texture width.
     * @param height Texture height.
     * @return Two dimensional array, containing single values of generated texture.
     */
    float[][] Generate(int width, int height);

    /**
     * Reset generator.
     */
    void Reset();
}
