// Stand-in for xUtils 2's picture callback; every method runs on the main thread.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class DefaultBitmapLoadCallBack<T extends ImageView> {

    /** Called once the picture's bytes are in: current of total bytes. */
    public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
    }

    /** Shows the picture with the configured animation. */
    public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from) {
        container.setImageBitmap(bitmap);
        if (config.getAnimation() != null) {
            container.startAnimation(config.getAnimation());
        }
    }

    /** Shows the configured failure picture. */
    public void onLoadFailed(T container, String uri, Drawable failedDrawable) {
        container.setImageDrawable(failedDrawable);
    }
}
