/*
 * Supplies a bitmap created on demand for a given context.
 */
package com.ixdemex.common.ui.image;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
