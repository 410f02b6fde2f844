/*
 * A horizontal range selector with two thumbs on one track, holding low and high integer values
 * between min and max and keeping them at least minDistance apart. The constructor reads min and
 * max from attributes, sizes the track from the screen width and derives stepLength, the pixels
 * per value unit. onDraw and the touch code both turn a value into an x position: the centred
 * track's left edge plus the value offset times stepLength. A touch down picks a thumb through
 * getAreaFlag, which may also jump a thumb toward the tap; move events then shift that thumb by
 * whole steps through changeLowValue or changeHighValue, which clamp the value and redraw.
 */
package com.ixdemex.controll;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;

/**
 * 双滑块范围选择条
 */
public class DoubleSeekBar extends View {
	private static final int[] STATE_PRESSED = new int[] {
			android.R.attr.state_pressed, android.R.attr.state_window_focused };
	private static final int[] STATE_NORMAL = new int[] {};
	/** 宽度 */
	private int seekWidth;
	/** 高度 */
	private int seekHeight;
	private Drawable mSeekNormal;
	private Drawable mSeekHover;
	private Drawable mLowThumb;
	private Drawable mHighThumb;
	private int lowThumbWidth;
	private int lowThumbHeight;
	private int highThumbWidth;
	private int highThumbHeight;
	private int seekBarWidth;
	private int min;
	private int max;
	private int lowValue = 0;
	private int highValue = 0;
	private static final int CLICK_INVAILD = 0;// 无效区域
	private static final int CLICK_IN_LOW_AREA = 3;
	private static final int CLICK_IN_HIGH_AREA = 4;
	/**
	 * Smallest gap, in value units, kept between lowValue and highValue; it is also the smallest
	 * range the constructor accepts.
	 */
	private int minDistance = 50;// 相隔距离
	/**
	 * Pixels per value unit, never below 1 once the constructor has run.
	 */
	private int stepLength;
	/**
	 * Thumb picked on the last ACTION_DOWN; move events act only on this one.
	 */
	private int mMoveFlag = CLICK_INVAILD;
	private boolean isMove = false;

	public DoubleSeekBar(Context context) {
		this(context, null);
	}

	public DoubleSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public DoubleSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Must come first, because the thumb widths it sets are used to size the track below.
		init();
		TypedArray att = context.obtainStyledAttributes(attrs,
				R.styleable.SeekBarPressure, defStyle, 0);
		// min and max default to 0 and 100. Both thumbs start at the ends.
		this.min = att.getInt(R.styleable.SeekBarPressure_min, 0);
		this.max = att.getInt(R.styleable.SeekBarPressure_max, 100);
		this.lowValue = min;
		this.highValue = max;
		seekWidth = XetApplication.getInstance().screenWidth;
		seekHeight = att.getLayoutDimension(R.styleable.SeekBarPressure_android_layout_height, "match_parent");
		att.recycle();
		// 左右共留出60像素
		seekBarWidth = seekWidth - lowThumbWidth / 2 - highThumbWidth / 2 - 60;
		int len = Math.abs(max - min);
		// A range narrower than minDistance is widened by raising max; for example min 0 and max
		// 30 become max 50, with the high thumb at 50.
		if (len < minDistance) {
			len = minDistance;
			max = min + len;
			highValue = max;
		}
		// Integer division; for example 980 px over 100 units gives 9 px per unit.
		stepLength = seekBarWidth / len;
		// With more units than pixels, each unit gets one pixel and both the track and the view
		// width grow to fit; for example 2000 units make a 2000 px track.
		if (stepLength < 1) {
			stepLength = 1;
			seekBarWidth = stepLength * len;
			seekWidth = seekBarWidth + lowThumbWidth / 2 + highThumbWidth / 2;
		}
	}

	/**
	 * Both thumbs use the same drawable, and both their width and height fields take its intrinsic
	 * width.
	 */
	private void init() {
		Resources resource = getResources();
		this.mSeekNormal = resource.getDrawable(R.drawable.an_seek_bg_normal);
		this.mSeekHover = resource.getDrawable(R.drawable.an_seek_bg_hover);
		this.mLowThumb = resource.getDrawable(R.drawable.an_seek_dis_norm);
		this.mHighThumb = resource.getDrawable(R.drawable.an_seek_dis_norm);
		this.mLowThumb.setState(STATE_NORMAL);
		this.mHighThumb.setState(STATE_NORMAL);
		this.lowThumbWidth = mLowThumb.getIntrinsicWidth();
		this.lowThumbHeight = mLowThumb.getIntrinsicWidth();
		this.highThumbWidth = mHighThumb.getIntrinsicWidth();
		this.highThumbHeight = mHighThumb.getIntrinsicWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is at least the thumb height plus 18 dp for the label; for example density 2
		// with 40 px thumbs gives 40 + 16 + 20 = 76. match_parent and wrap_content read as
		// negative constants, so they always take this minimum. The width is always seekWidth.
		float density = this.getResources().getDisplayMetrics().density;
		int h = seekHeight;// 计算控件高度
		int mh = (lowThumbHeight > highThumbHeight ? lowThumbHeight
				: highThumbHeight)
						+ (int) (density * 8) // 括号里是画（范围）文字高度
						+ (int) (density * 10);
		if (h < mh) {
			h = mh;
			// Kept in seekHeight, because onDraw and the hit tests place everything from this
			// value.
			seekHeight = h;
		}
		// 1设置控件大小
		setMeasuredDimension(seekWidth, h);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int top, right, left, bottom;
		float density = this.getResources().getDisplayMetrics().density;
		// 2画灰色底
		top = seekHeight - (lowThumbHeight / 2) - 1;// 减1为中心线，2表示2像素
		bottom = top + 2;
		// Centred on the screen width rather than the view's own width; the touch code uses the
		// same origin.
		left = (XetApplication.getInstance().screenWidth - seekBarWidth) / 2;
		right = left + seekBarWidth;
		this.mSeekNormal.setBounds(left, top, right, bottom);
		this.mSeekNormal.draw(canvas);

		// 3画高线
		top = seekHeight - (lowThumbHeight / 2) - 1;// 减1为中心线，2表示2像素
		bottom = top + 2;
		// The highlight runs from the low value's x to the high value's x; for example left 50,
		// stepLength 9 and lowValue - min = 10 give x 140.
		int seekLength = (lowValue - min) * stepLength;
		left = left + seekLength;
		seekLength = (max - highValue) * stepLength;
		right = right - seekLength;
		this.mSeekHover.setBounds(left, top, right, bottom);
		this.mSeekHover.draw(canvas);
		// 4画移动圆点
		top = seekHeight - lowThumbHeight;
		bottom = seekHeight;
		this.mLowThumb.setBounds(left - lowThumbWidth / 2, top,
				lowThumbWidth / 2 + left, bottom);
		this.mLowThumb.draw(canvas);
		this.mHighThumb.setBounds(right - lowThumbWidth / 2, top,
				lowThumbWidth / 2 + right, bottom);
		this.mHighThumb.draw(canvas);

		Paint textPaint = new Paint();
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.parseColor("#999999"));
		textPaint.setTextSize(10 * density);
		/** 滚轮上的文字 */
		String lowText = String.valueOf(lowValue) + "元";
		String highText = String.valueOf(highValue) + "元";
		int lowWidth = (int) textPaint.measureText(lowText);
		int highWidth = (int) textPaint.measureText(highText);
		top = seekHeight - lowThumbHeight - (int) (4 * density);
		canvas.drawText(lowText, left - lowWidth / 2, top, textPaint);
		canvas.drawText(highText, right - highWidth / 2, top, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.mMoveFlag = getAreaFlag(event);
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Stops parent views from taking over the drag until UP or CANCEL releases them.
			this.getParent().requestDisallowInterceptTouchEvent(true);
			// x1 and x2 are the thumbs' left edges, recomputed from the current values, so each
			// move is measured from where the thumb is now.
			int x1 = (XetApplication.getInstance().screenWidth - seekBarWidth) / 2
					+ (lowValue - min) * stepLength - lowThumbWidth / 2;

			// seekbar 宽度减移动距离
			int x2 = (XetApplication.getInstance().screenWidth - seekBarWidth) / 2
					+ (seekBarWidth) - (max - highValue) * stepLength - highThumbWidth / 2;
			switch (mMoveFlag) {
			case CLICK_IN_LOW_AREA:// 移动低值
				// The finger's offset from the thumb centre, in whole steps, is added to the
				// value; for example 27 px right with stepLength 9 moves it 3 units. Moves smaller
				// than one step change nothing.
				int value1 = (int) ((event.getX() - (lowThumbWidth / 2 + x1)) / stepLength);
				// If the move would bring the thumbs closer than minDistance, the low value is
				// pinned at highValue - minDistance.
				if ((highValue - (lowValue + value1)) < minDistance) {
					this.lowValue = highValue - minDistance;
					changeLowValue(0);
				} else {
					changeLowValue(value1);
				}
				break;
			case CLICK_IN_HIGH_AREA: // 移动高值
				// Mirrors the low case; here the pixel offset is cast to int before dividing, and
				// the result still truncates toward zero.
				value1 = (int) (event.getX() - (highThumbWidth / 2 + x2))
						/ stepLength;
				if ((highValue + value1 - lowValue) < minDistance) {
					this.highValue = lowValue + minDistance;
					changeHighValue(0);
				} else {
					changeHighValue(value1);
				}
				break;
			default:// 无法判断属于那个点
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			this.getParent().requestDisallowInterceptTouchEvent(false);
		}

		// Always consumes the event so that move and up events keep arriving.
		return true;
	}

	/**
	 * 判断点击的是什么
	 * 
	 * @param event
	 * @return 大于0表示属于那个点
	 */
	public int getAreaFlag(MotionEvent event) {
		int x1 = (XetApplication.getInstance().screenWidth - seekBarWidth) / 2
				+ (lowValue - min) * stepLength - lowThumbWidth / 2;
		int top1 = seekHeight - lowThumbHeight;
		int right1 = (x1) + lowThumbWidth;
		int bottom1 = seekHeight;
		// seekbar 宽度减移动距离
		int x2 = (XetApplication.getInstance().screenWidth - seekBarWidth) / 2
				+ (seekBarWidth) - (max - highValue) * stepLength - highThumbWidth / 2;
		int top2 = seekHeight - highThumbHeight;
		int right2 = x2 + highThumbWidth;
		// Starts as the low thumb, so a tap left of the low thumb both jumps it and selects it for
		// dragging.
		int area = CLICK_IN_LOW_AREA;// 首先不能是无效区域
		int value;
		// 点击左点左边，
		if (event.getX() < x1 && event.getY() >= top1
				&& event.getY() <= bottom1) {
			// 移动低值
			value = (int) (event.getX() - (lowThumbWidth / 2 + x1)) / stepLength;
			// The step offset is negative here, and changeLowValue clamps the result at min.
			changeLowValue(value);
			// 点击右点右边
		} else if (event.getX() > right2 && event.getY() >= top2
				&& event.getY() <= bottom1) {
			// 移动位置不能大于最初位置
			value = (int) ((event.getX() - (lowThumbWidth / 2 + x2))
					/ stepLength);
			// Jumps the high thumb rightwards; changeHighValue clamps it at max.
			changeHighValue(value);
			area = CLICK_IN_HIGH_AREA;
		}
		// 点击左点范围
		else if ((x1 <= event.getX() && event.getX() <= right1)
				&& (event.getY() >= top1 && event.getY() <= bottom1)) {

			// 点击右点范围
		} else if ((x2 <= event.getX() && event.getX() <= right2)
				&& (event.getY() >= top2 && event.getY() <= bottom1)) {

			// A tap on a thumb only selects it; a tap on the low thumb keeps the starting low
			// flag.
			area = CLICK_IN_HIGH_AREA;
		} else if ((event.getY() >= top1 && event.getY() <= bottom1)
				&& (event.getX() >= right1 && event.getX() <= x2)) {
			// 点击的线段中间区域，点击左半区移动左值，点击右半区移动高值
			if (event.getX() <= (x2 - right1) / 2 + right1) {
				value = (int) ((event.getX() - (lowThumbWidth / 2 + x1))
						/ stepLength);
				// 移动距离大于右点距离时
				if ((lowValue + value + minDistance) > highValue) {
					lowValue = highValue - minDistance;
					invalidate();
				} else {
					changeLowValue(value);
				}
			} else {
				value = (int) (event.getX() - (highThumbWidth / 2 + x2))
						/ stepLength;
				if ((highValue + value - minDistance) < lowValue) {
					highValue = lowValue + minDistance;
					invalidate();
				} else {
					changeHighValue(value);
				}
				area = CLICK_IN_HIGH_AREA;
			}
		} else {
			// Taps matching no area give CLICK_INVAILD, and later moves are ignored until the next
			// down.
			area = CLICK_INVAILD;
		}
		return area;
	}

	private void changeLowValue(int value) {
		// Adds a step delta, then clamps to min..highValue - minDistance; for example with high
		// 100 and minDistance 50, a low of 40 plus 20 gives 60, which is clamped to 50.
		this.lowValue = this.lowValue + value;

		if (this.lowValue < min) {
			this.lowValue = min;
		} else if (this.lowValue + minDistance > this.highValue) {// 移动不超过右值
			this.lowValue = this.highValue - minDistance;
		}
		invalidate();
	}

	private void changeHighValue(int value) {
		// Adds a step delta; a result above max becomes max, otherwise one closer than minDistance
		// to the low value becomes lowValue + minDistance.
		this.highValue = this.highValue + value;

		if (this.highValue > max) {
			this.highValue = max;
		} else if (this.highValue - minDistance < lowValue) {// 移动不超过左值
			this.highValue = this.lowValue + minDistance;
		}
		invalidate();
	}

	// 如果想外面设置左右的值直接改变圆点的位置可使用这种方式
	public void setLowValue(int lowValue) {
		// Uses the same clamp against the current highValue, so when setting both values, set the
		// high one first.
		this.lowValue = lowValue;
		if (this.lowValue < min) {
			this.lowValue = min;
		} else if (this.lowValue + minDistance > this.highValue) {
			this.lowValue = this.highValue - minDistance;
		}
		invalidate();
	}

	public void setHighValue(int highValue) {
		// Clamped only against max, with no check of the gap to the low value.
		this.highValue = highValue;
		if (this.highValue > max) {
			this.highValue = max;
		}
		invalidate();
	}

	public int getLowValue() {
		return this.lowValue;
	}

	public int getHighValue() {
		return this.highValue;
	}

}
