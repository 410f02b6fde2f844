package com.ixdemex.controll.fillter.Textures;

/**
 * Coherent 2D noise: a sum of octaves of smoothly interpolated lattice noise. Each octave doubles
 * the frequency and multiplies the amplitude by the persistence; one octave gives values in
 * -amplitude..amplitude.
 */
public class PerlinNoise {
    private final double initFrequency;
    private final double initAmplitude;
    private final double persistence;
    private final int octaves;

    public PerlinNoise(double initFrequency, double initAmplitude, double persistence, int octaves) {
        this.initFrequency = initFrequency;
        this.initAmplitude = initAmplitude;
        this.persistence = persistence;
        this.octaves = octaves;
    }

    /**
     * The noise value at (x, y).
     */
    public double Function2D(double x, double y) {
        double frequency = initFrequency;
        double amplitude = initAmplitude;
        double sum = 0;
        for (int i = 0; i < octaves; i++) {
            sum += smoothNoise(x * frequency, y * frequency) * amplitude;
            frequency *= 2;
            amplitude *= persistence;
        }
        return sum;
    }

    /** The four lattice values round (x, y), blended with a smoothstep weight. */
    private double smoothNoise(double x, double y) {
        int x0 = (int) Math.floor(x);
        int y0 = (int) Math.floor(y);
        double fx = smooth(x - x0);
        double fy = smooth(y - y0);
        double top = lerp(latticeNoise(x0, y0), latticeNoise(x0 + 1, y0), fx);
        double bottom = lerp(latticeNoise(x0, y0 + 1), latticeNoise(x0 + 1, y0 + 1), fx);
        return lerp(top, bottom, fy);
    }

    /** A fixed pseudo-random value in -1..1 for each lattice point. */
    private static double latticeNoise(int x, int y) {
        int h = x * 374761393 + y * 668265263;
        h = (h ^ (h >>> 13)) * 1274126177;
        h ^= h >>> 16;
        return (h & 0x7fffffff) / 1073741823.5 - 1.0;
    }

    private static double smooth(double t) {
        return t * t * (3 - 2 * t);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
