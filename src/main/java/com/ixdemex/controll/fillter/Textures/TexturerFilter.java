package com.ixdemex.controll.fillter.Textures;

import com.ixdemex.controll.fillter.IImageFilter;
import com.ixdemex.controll.fillter.Image;

/**
 * Lays a generated texture over the picture. Each pixel is scaled by
 * preserveLevel + depth * (t - 0.5), t being the texture value 0..1 there: preserveLevel is the
 * share kept where the texture is mid-grey, depth how far the texture lightens or darkens.
 */
public class TexturerFilter implements IImageFilter {
    private final ITextureGenerator generator;
    private final float depth;
    private final float preserveLevel;

    public TexturerFilter(ITextureGenerator generator, float depth, float preserveLevel) {
        this.generator = generator;
        this.depth = depth;
        this.preserveLevel = preserveLevel;
    }

    @Override
    public Image process(Image image) {
        float[][] texture = generator.Generate(image.getWidth(), image.getHeight());
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                float f = preserveLevel + depth * (texture[y][x] - 0.5f);
                image.setPixelColor(x, y, (int) (image.getR(x, y) * f), (int) (image.getG(x, y) * f),
                        (int) (image.getB(x, y) * f));
            }
        }
        return image;
    }
}
