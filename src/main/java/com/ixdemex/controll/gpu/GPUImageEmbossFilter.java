/*
 * Emboss filter built from a 3x3 convolution kernel whose off-centre weights scale with intensity.
 */
package com.ixdemex.controll.gpu;

public class GPUImageEmbossFilter extends GPUImage3x3ConvolutionFilter {
    private float mIntensity;

    public GPUImageEmbossFilter() {
        this(1.0f);
    }

    public GPUImageEmbossFilter(final float intensity) {
        mIntensity = intensity;
    }

    @Override
    public void onInit() {
        // Applies the kernel for the stored intensity once the parent has finished its own init.
        super.onInit();
        setIntensity(mIntensity);
    }

    public void setIntensity(final float intensity) {
        mIntensity = intensity;

        // Intensity 1 gives rows -2,-1,0 / -1,1,1 / 0,1,2, which sum to 1.
        setConvolutionKernel(new float[] {
                -2.0f * intensity, -intensity, 0.0f,
                -intensity, 1.0f, intensity,
                0.0f, intensity, 2.0f * intensity
        });
    }

    public float getIntensity() {
        return mIntensity;
    }
}
