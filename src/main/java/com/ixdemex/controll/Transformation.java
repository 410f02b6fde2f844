package com.ixdemex.controll;

import android.graphics.Bitmap;

public interface Transformation {

    /**
     * Returns the bitmap to use in place of source. key() names this transformation.
     */
    Bitmap transform(Bitmap source);

    /** Returns the key of this transformation. */
    String key();
}
