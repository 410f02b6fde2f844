/*
 * Draws a crop-frame overlay: a square as wide as the view and centred vertically, with the area
 * above and below shaded and a white border around the square. Every size comes from the view's
 * current width and height on each draw, and nothing else is stored between draws.
 */
package com.ixdemex.controll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class TagClipView extends View {
    /**
     * Gap from the left edge, also added to the square's side; at 0 the left and right shading
     * strips are zero wide.
     */
    public static final int BORDERDISTANCE = 0;
    private Paint mPaint = new Paint();

    public TagClipView(Context context) {
        this(context, null);
    }

    public TagClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagClipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        // With the gap at 0 the side equals the width; for example a 600x1000 view frames y 200 to
        // 800 and shades y 0 to 200 and 800 to 1000.
        int borderlength = width + BORDERDISTANCE;
        int borderdistance = BORDERDISTANCE;

        // 绘制阴影
        mPaint.setColor(0xaa000000);
        // 上
        canvas.drawRect(0, 0, width, (height - borderlength) / 2, mPaint);
        // 下
        canvas.drawRect(0, (height + borderlength) / 2, width, height, mPaint);
        // 左
        canvas.drawRect(0, (height - borderlength) / 2, borderdistance,
                (height + borderlength) / 2, mPaint);
        // 右
        canvas.drawRect(borderlength, (height - borderlength) / 2, width,
                (height + borderlength) / 2, mPaint);

        // 绘制边框
        mPaint.setColor(Color.WHITE);
        // The stroke width only affects the border lines; the shading rectangles are filled, which
        // is the Paint default.
        mPaint.setStrokeWidth(2);
        // 上
        canvas.drawLine(borderdistance, (height - borderlength) / 2, width
                        + borderdistance,
                (height - borderlength) / 2, mPaint);
        // 下
        canvas.drawLine(borderdistance, (height + borderlength) / 2, width
                        + borderdistance,
                (height + borderlength) / 2, mPaint);
        // 左
        canvas.drawLine(borderdistance, (height - borderlength) / 2,
                borderdistance, (height + borderlength) / 2, mPaint);
        // 右
        canvas.drawLine(width + borderdistance, (height - borderlength) / 2,
                width + borderdistance, (height + borderlength) / 2, mPaint);
    }
}
