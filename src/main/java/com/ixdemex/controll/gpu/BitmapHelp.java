/*
 * Lazily builds one shared BitmapUtils and returns that same instance on every call.
 */
package com.ixdemex.controll.gpu;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {
	private static BitmapUtils bitmapUtils;
	private BitmapHelp() {
	}

	/**
	 * Only the first call's context is kept.
	 */
	public static BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null)
			bitmapUtils = new BitmapUtils(context);
		return bitmapUtils;
	}
}
