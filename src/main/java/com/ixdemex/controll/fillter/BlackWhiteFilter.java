package com.ixdemex.controll.fillter;

/**
 * Black and white: each pixel becomes the grey of its luminance.
 */
public class BlackWhiteFilter implements IImageFilter {

    @Override
    public Image process(Image image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int l = Image.luminance(image.getR(x, y), image.getG(x, y), image.getB(x, y));
                image.setPixelColor(x, y, l, l, l);
            }
        }
        return image;
    }
}
