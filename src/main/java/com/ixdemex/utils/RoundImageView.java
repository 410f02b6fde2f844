/*
 * Clips the image to a circle centred in the padded content area, with a radius of half the
 * shorter side, and rebuilds the path on every draw so that size changes are picked up. For
 * example, a 120x80 view with 10 padding on each side has its circle centred at (60, 40) with
 * radius 30.
 */
package com.ixdemex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle that fits its content area (used for user heads).
 */
public class RoundImageView extends ImageView {

    private final Path clip = new Path();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float w = getWidth() - left - getPaddingRight();
        float h = getHeight() - top - getPaddingBottom();
        clip.reset();
        clip.addCircle(left + w / 2, top + h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
