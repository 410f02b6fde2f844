package com.ixdemex.controll;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel picker: shows a few items of its adapter above and below the current one, which sits
 * between two lines in the middle. Dragging up or down moves the current item one step for
 * every item height travelled, and each change is reported to the changing listeners.
 */
public class WheelView extends View {

    /**
     * The items of a wheel.
     */
    public interface WheelAdapter {
        int getItemsCount();

        String getItem(int index);

        /**
         * The length in characters of the longest item, used to size the wheel's width.
         */
        int getMaximumLength();
    }

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final int itemHeight;

    private WheelAdapter adapter;
    private int visibleItems = 5;
    private int currentItem = 0;

    /** How far the items are dragged from their rest place, at most half an item. */
    private float offset = 0;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffcccccc);
        linePaint.setStrokeWidth(2);
        itemHeight = (int) (textSize * 2);
    }

    /**
     * Sets the items; the first one becomes current (without notice).
     */
    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        offset = 0;
        requestLayout();
        invalidate();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item at index current and tells the changing listeners, also when it already was
     * current, so that positioning one wheel can fill the wheels that depend on it. An index
     * outside the adapter's items is ignored.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
            return;
        }
        changeItem(index);
        offset = 0;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    private void changeItem(int index) {
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = adapter == null ? 0 : adapter.getMaximumLength();
        int width = (int) (textPaint.measureText("宽") * Math.max(maxLength, 1)) + itemHeight
                + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        if (adapter == null) {
            return;
        }
        // Text is drawn on its baseline: centre it on each item's middle.
        float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            float y = centerY + i * itemHeight + offset;
            // The current item is dark, the others fade out with their distance from the middle.
            float distance = Math.min(1, Math.abs(y - centerY) / (itemHeight * (half + 0.5f)));
            int alpha = (int) (255 * (1 - distance * 0.8f));
            textPaint.setColor((alpha << 24) | 0x333333);
            canvas.drawText(adapter.getItem(index), centerX, y + baseline, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            // A scrolling parent must not take the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            offset += event.getY() - lastY;
            lastY = event.getY();
            // Dragging down brings the earlier items to the middle, dragging up the later ones.
            while (offset > itemHeight / 2f && currentItem > 0) {
                offset -= itemHeight;
                changeItem(currentItem - 1);
            }
            while (offset < -itemHeight / 2f && currentItem < adapter.getItemsCount() - 1) {
                offset += itemHeight;
                changeItem(currentItem + 1);
            }
            offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            offset = 0;
            invalidate();
            break;
        }
        return true;
    }
}
