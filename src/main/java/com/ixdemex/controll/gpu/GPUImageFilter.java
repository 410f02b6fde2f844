package com.ixdemex.controll.gpu;

/**
 * A filter for GPUImage. The GL shader program of the original library isn't rebuilt (see
 * GPUImage), so a filter only keeps its settings; onInit() is where a subclass sets them up.
 */
public class GPUImageFilter {

    public void onInit() {
    }
}
