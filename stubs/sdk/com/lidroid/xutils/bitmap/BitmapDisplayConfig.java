// Stand-in for xUtils 2's display settings of a picture.
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;

public class BitmapDisplayConfig {
    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    private Animation animation;
    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /** 0 means no limit. */
    private int bitmapMaxWidth;
    private int bitmapMaxHeight;

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public int getBitmapMaxWidth() {
        return bitmapMaxWidth;
    }

    public int getBitmapMaxHeight() {
        return bitmapMaxHeight;
    }

    /**
     * Takes the width and height as two ints, where xUtils 2 takes a BitmapSize.
     */
    public void setBitmapMaxSize(int width, int height) {
        this.bitmapMaxWidth = width;
        this.bitmapMaxHeight = height;
    }
}
