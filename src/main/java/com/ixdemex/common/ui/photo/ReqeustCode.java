/*
 * Three distinct request codes that tell gallery, capture and crop results apart.
 */
package com.ixdemex.common.ui.photo;

/**
 * Activity request code.
 */
public interface ReqeustCode {

    public static final int FROM_GALLERY = 5019;
    public static final int FROM_CAPTURE = 5020;
    public static final int FROM_CROP = 5021;
}
