/*
 * Draws a crop frame over whatever lies beneath it. A translucent black mask covers everything
 * outside a centred square, and the square is outlined in white. The square's side is the view
 * width minus BORDERDISTANCE pixels on each side, so its size depends only on the width, and it is
 * centred vertically.
 */
package com.ixdemex.view.pic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 裁剪时的裁剪框
 */
public class ClipView extends View {

	public static final int BORDERDISTANCE = 50;
	private Paint mPaint = new Paint();

	public ClipView(Context context) {
		this(context, null);
	}

	public ClipView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int viewWidth = getWidth();
		int viewHeight = getHeight();

		// For example, a 720 × 1280 view gives a side of 620, so the square spans x 50 to 670 and
		// y 330 to 950.
		int borderlength = viewWidth - 2 * BORDERDISTANCE;

		// The colour is set again on each draw because the shared paint ends the previous pass set
		// to white.
		mPaint.setColor(0xAA000000);

		// 上
		canvas.drawRect(0, 0, viewWidth, (viewHeight - borderlength) / 2, mPaint);
		// 下
		canvas.drawRect(0, (viewHeight + borderlength) / 2, viewWidth, viewHeight, mPaint);
		// 左
		canvas.drawRect(0, (viewHeight - borderlength) / 2, BORDERDISTANCE, (viewHeight + borderlength) / 2, mPaint);
		// 右
		canvas.drawRect(BORDERDISTANCE + borderlength, (viewHeight - borderlength) / 2, viewWidth, (viewHeight + borderlength) / 2, mPaint);

		mPaint.setColor(Color.WHITE);
		mPaint.setStrokeWidth(2);
		// 4条线
		canvas.drawLine(BORDERDISTANCE, (viewHeight - borderlength) / 2, viewWidth - BORDERDISTANCE, (viewHeight - borderlength) / 2,
				mPaint);
		canvas.drawLine(BORDERDISTANCE, (viewHeight + borderlength) / 2, viewWidth - BORDERDISTANCE, (viewHeight + borderlength) / 2,
				mPaint);
		canvas.drawLine(BORDERDISTANCE, (viewHeight - borderlength) / 2, BORDERDISTANCE, (viewHeight + borderlength) / 2, mPaint);
		canvas.drawLine(viewWidth - BORDERDISTANCE, (viewHeight - borderlength) / 2, viewWidth - BORDERDISTANCE, (viewHeight + borderlength)
				/ 2, mPaint);

	}
}
