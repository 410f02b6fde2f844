package com.dalvinia.jarlibrary.photoview.gestures;

import android.view.MotionEvent;

/**
 * Interface definition for a callback to be invoked when a gesture has been
 * detected.<br/>
 * Callback methods should be invoked for all the corresponding events once they
 * happen. The calculated values should also be provided, like the distance for
 * the scrolling methods.
 */
public interface GestureDetector {

    /**
     * Analyzes the given motion event and if applicable triggers the
     * appropriate callbacks on the {@link com.dalvinia.jarlibrary.photoview.gestures.OnGestureListener}
     * supplied.
     *
     * @param ev The current motion event.
     * @return True if the {@link OnGestureListener} consumed the event,
     *         else false.
     */
    boolean onTouchEvent(MotionEvent ev);

    /**
     * @return true, if currently a drag gesture takes place, false otherwise.
     */
    boolean isDragging();

    /**
     * @return true, if currently a scale gesture takes place, false otherwise.
     */
    boolean isScaling();

    /**
     * Set the {@link OnGestureListener} that should receive callback methods
     * for the gestures that are detected by this {@link GestureDetector}.
     *
     * @param listener the {@link OnGestureListener} to set.
     */
    void setOnGestureListener(OnGestureListener listener);
}
