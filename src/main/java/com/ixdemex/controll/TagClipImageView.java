package com.ixdemex.controll;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture under a TagClipView: one finger moves it, two fingers zoom it, and it always covers
 * the square TagClipView frames (as wide as the view, centred vertically). clip() gives that
 * square as a bitmap.
 */
public class TagClipImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float lastX;
    private float lastY;
    private int lastPointerCount = 0;

    public TagClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepSquareCovered();
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        placeImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeImage();
    }

    private int squareTop() {
        return (getHeight() - getWidth()) / 2;
    }

    /**
     * Starts with the picture's shorter side filling the square, centred on it.
     */
    private void placeImage() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        int side = getWidth();
        float scale = (float) side / Math.min(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((side - bitmap.getWidth() * scale) / 2,
                squareTop() + (side - bitmap.getHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    /**
     * Zooms in and moves the picture back as needed so that no part of the square is left
     * uncovered.
     */
    private void keepSquareCovered() {
        int side = getWidth();
        int top = squareTop();
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(rect);
        if (rect.width() < side || rect.height() < side) {
            float factor = Math.max(side / rect.width(), side / rect.height());
            matrix.postScale(factor, factor, rect.centerX(), rect.centerY());
            rect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(rect);
        }
        float dx = 0;
        float dy = 0;
        if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < side) {
            dx = side - rect.right;
        }
        if (rect.top > top) {
            dy = top - rect.top;
        } else if (rect.bottom < top + side) {
            dy = top + side - rect.bottom;
        }
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // Moves follow the middle of all fingers on the view.
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = count;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            matrix.postTranslate(x - lastX, y - lastY);
            keepSquareCovered();
            lastX = x;
            lastY = y;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            lastPointerCount = 0;
            break;
        }
        return true;
    }

    /**
     * @return the framed square of the picture as shown, a bitmap as wide as the view
     */
    public Bitmap clip() {
        int side = getWidth();
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(0, -squareTop());
        canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return out;
    }
}
