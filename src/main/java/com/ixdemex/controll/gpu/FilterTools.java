package com.ixdemex.controll.gpu;

import android.content.Context;

/**
 * The filters the picture screens offer. GL rendering is not rebuilt (see GPUImage), so every
 * type gives a plain GPUImageFilter that leaves the picture as it is.
 */
public class FilterTools {

    public enum FilterType {
        FILTER_NONE, CONTRAST, GAMMA, GRAYSCALE, HUE, INVERT, MONOCHROME, PIXELATION, POSTERIZE,
        RGB, SEPIA, SHARPEN, SOBEL_EDGE_DETECTION, TONE_CURVE, VIGNETTE, FILTER_GROUP
    }

    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        return new GPUImageFilter();
    }
}
