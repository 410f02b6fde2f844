package com.ixdemex.controll.gpu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;

/**
 * 二维码取景框: dims the screen outside a centred square frame and draws, inside the frame, the
 * possible result points the decoder reports (through ViewfinderResultPointCallback).
 */
public class ErcodeScanView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Points reported since the last draw; added from the decoding thread. */
	private final ArrayList<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public ErcodeScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The frame is a square of 5/8 of the shorter side.
		int side = Math.min(width, height) * 5 / 8;
		Rect frame = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		canvas.drawRect(frame, paint);

		// Each reported point is drawn once, offset by the frame's corner and kept inside it.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.YELLOW);
		synchronized (possibleResultPoints) {
			for (ResultPoint point : possibleResultPoints) {
				float x = Math.min(frame.left + point.getX(), frame.right);
				float y = Math.min(frame.top + point.getY(), frame.bottom);
				canvas.drawCircle(x, y, 6, paint);
			}
			possibleResultPoints.clear();
		}
	}
}
