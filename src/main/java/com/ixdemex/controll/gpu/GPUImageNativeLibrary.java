/*
 * Loads gpuimage-library when the class is first used and exposes its two YUV-to-int-pixel
 * conversions.
 */
package com.ixdemex.controll.gpu;

public class GPUImageNativeLibrary {
	static {
        System.loadLibrary("gpuimage-library");
    }

    public static native void YUVtoARBG(byte[] data, int width, int height, int[] output);
    public static native void YUVtoRBGA(byte[] data, int width, int height, int[] output);
}
