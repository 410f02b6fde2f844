package com.ixdemex.controll.fillter.Distort;

import com.ixdemex.controll.fillter.IImageFilter;
import com.ixdemex.controll.fillter.Image;

/**
 * Ripple: rings of waves spreading from the centre, as on water. Each pixel samples the picture
 * moved along its radius by amplitude pixels times a wave of the given wavelength in pixels: a
 * sine wave, or a triangle wave when sine is false.
 */
public class RippleFilter implements IImageFilter {
    private final int wavelength;
    private final int amplitude;
    private final boolean sine;

    public RippleFilter(int wavelength, int amplitude, boolean sine) {
        this.wavelength = Math.max(1, wavelength);
        this.amplitude = amplitude;
        this.sine = sine;
    }

    private double wave(double phase) {
        if (sine) {
            return Math.sin(phase * 2 * Math.PI);
        }
        double t = phase - Math.floor(phase);
        return t < 0.5 ? 4 * t - 1 : 3 - 4 * t;
    }

    @Override
    public Image process(Image image) {
        Image src = image.clone();
        double cx = image.getWidth() / 2.0;
        double cy = image.getHeight() / 2.0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                double dx = x - cx;
                double dy = y - cy;
                double dist = Math.sqrt(dx * dx + dy * dy);
                if (dist == 0) {
                    continue;
                }
                double f = (dist + amplitude * wave(dist / wavelength)) / dist;
                image.setPixelColor(x, y, src.getPixelColorClamped((int) (cx + dx * f), (int) (cy + dy * f)));
            }
        }
        return image;
    }
}
