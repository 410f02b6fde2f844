package com.dalvinia.jarlibrary.photoview.gestures;

/**
 * Interface definition for a callback to be invoked when a photoview gesture
 * has been performed.
 */
public interface OnGestureListener {

    /**
     * Callback method to be invoked when the view or its content is dragged by
     * the user with a single finger. The values are the distances the pointer
     * has moved since the last call to this method.
     *
     * @param dx The distance the pointer has moved in x-direction.
     * @param dy The distance the pointer has moved in y-direction.
     */
    void onDrag(float dx, float dy);

    /**
     * Callback method to be invoked when the view or its content is scaled by
     * two fingers.
     *
     * @param scaleFactor The scale factor (> 1 for up-, < 1 for down-scaling).
     * @param focusX The focus pixel on the x axis around which the view scales.
     * @param focusY The focus pixel on the y axis around which the view scales.
     */
    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * Callback method to be invoked when the view or its content is flung by
     * the user with a single finger. <br/>
     *
     * @param startX The screen X-coordinate of the gesture's first down motion.
     * @param startY The screen Y-coordinate of the gesture's first down motion.
     * @param velocityX The X-velocity of this fling measured in pixels per second.
     * @param velocityY The Y-velocity of this fling measured in pixels per second.
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);
}
