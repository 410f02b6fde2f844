/*
 * Tracks one vertical drag at a time. The start point is recorded on the down event, a downward
 * move while scrolled to the very top switches into stretching, and from then on moves resize the
 * image's layout height instead of scrolling. On release or cancel the height animates back to the
 * measured height taken when the stretch began, then the saved layout-params height is put back.
 * setImageView must be called first; without an image every touch goes to the plain ScrollView.
 */
package com.ixdemex.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A ScrollView that, when pulled down further at its top, stretches the image given by
 * setImageView (its height grows by half the finger's travel) and lets it spring back on release.
 */
public class DampView extends ScrollView {

    private ImageView imageView;
    /**
     * Measured pixel height when the stretch began; the stretch grows from it and the spring-back
     * ends at it.
     */
    private int imageHeight;
    /**
     * The layout-params height saved when the stretch began; it may be a size constant rather than
     * pixels, so the animation runs on imageHeight instead.
     */
    private int layoutHeight;
    private float startY;
    private boolean stretching = false;

    public DampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // onTouchEvent does not see a down that a child consumes, so the start point is also
            // taken here.
            startY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (imageView == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getY() - startY;
            // Stretching starts on the first downward move while at the top; startY is reset so
            // only the travel after this point counts, with dy starting at 0.
            if (!stretching && getScrollY() == 0 && dy > 0) {
                stretching = true;
                startY = ev.getY();
                dy = 0;
                imageHeight = imageView.getHeight();
                layoutHeight = imageView.getLayoutParams().height;
            }
            if (stretching) {
                if (dy < 0) {
                    // Pushed back above the start: the stretch is over and the view scrolls again.
                    setImageHeight(layoutHeight);
                    stretching = false;
                    break;
                }
                // Half the finger's travel: a 100 px drag below startY makes a 300 px image 350 px
                // tall.
                setImageHeight(imageHeight + (int) (dy / 2));
                // Consumed, so the ScrollView does not also scroll the content while the image
                // grows.
                return true;
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (stretching) {
                stretching = false;
                springBack();
                return true;
            }
            break;
        }
        return super.onTouchEvent(ev);
    }

    private void setImageHeight(int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        imageView.setLayoutParams(params);
    }

    private void springBack() {
        // Runs from the current, stretched height down to imageHeight in 200 ms, setting the
        // layout height on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(imageView.getHeight(), imageHeight);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setImageHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Back to the layout's own height rule (e.g. wrap_content).
                setImageHeight(layoutHeight);
            }
        });
        animator.start();
    }
}
