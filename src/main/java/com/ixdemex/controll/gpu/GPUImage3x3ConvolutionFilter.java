package com.ixdemex.controll.gpu;

/**
 * A 3x3 convolution filter; the kernel is nine weights, row by row.
 */
public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {
    private float[] mConvolutionKernel;

    public void setConvolutionKernel(final float[] convolutionKernel) {
        mConvolutionKernel = convolutionKernel;
    }
}
