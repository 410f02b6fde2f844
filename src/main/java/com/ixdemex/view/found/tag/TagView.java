/*
 * Draggable tag label placed over a parent view through RelativeLayout margins. The constructor
 * measures the label and clamps its data's position so it fits, then sets the margins before
 * inflating the layout. The layout picks a left or right icon from that fit and an icon image from
 * the tag type. A touch listener then moves the label by updating the same margins, as long as the
 * label stays fully inside the parent.
 */
package com.ixdemex.view.found.tag;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.domain.TagCustomData;

public class TagView extends LinearLayout {
	int startX;
	int startY;

	int distanceX;
	int distanceY;

	private int left;
	private int top;

	TagCustomData tagData;

	TextView contentText;

	ImageView iconImg;

	View parentView;

	/**
	 * 0 shows the icon on the left; 1 shows it on the right, after the label has been shifted left
	 * to fit.
	 */
	int direct;

	RelativeLayout.LayoutParams mParams;

	public TagView(Context context, View parent, TagCustomData data) {
		super(context);
		parentView = parent;
		tagData = data;
		mParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		calcPosition();
		mParams.setMargins(left, top, 0, 0);
		setLayoutParams(mParams);
		init();
	}

	// keeps the label inside the parent; flips it to the left when it would overflow on the right
	private void calcPosition() {
		float scale = getContext().getResources().getDisplayMetrics().density;
		TextView ctext = new TextView(getContext());
		ctext.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
		ctext.setText(tagData.name);
		// The width estimate is the name drawn at 12sp plus 50dp for the icon and padding; at
		// density 3 a 90px name gives 90 + 150 = 240.
		int length = (int)(ctext.getPaint().measureText(tagData.name)+(int) (50.0f * scale));
		
		int right = parentView.getWidth();
		if (tagData.x + length >= right) {
			// This writes back into tagData, so the caller's object keeps the corrected position:
			// with a parent width of 1080, x 900 and length 240, 1140 >= 1080, so x becomes 1080 -
			// 250 = 830. The parent must already be laid out, because with width 0 every tag takes
			// this branch.
			tagData.x = right - (length + 10);
			direct = 1;
		} else {
			direct = 0;
		}
		// getBottom is the parent's bottom edge within its own parent, not its height, so this
		// limit equals the height only when the parent sits at top 0.
		if (tagData.y + 30 >= parentView.getBottom()) {
			tagData.y = parentView.getBottom() - 30;
		}
		left = tagData.x;
		top = tagData.y;
	}

	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.tag_lable_view, this);
		ImageView leftImg = (ImageView) findViewById(R.id.left);
		ImageView rightImg = (ImageView) findViewById(R.id.right);
		contentText = (TextView) findViewById(R.id.content);
		contentText.setText(tagData.name);
		if (direct == 0) {
			leftImg.setVisibility(View.VISIBLE);
			rightImg.setVisibility(View.GONE);
			iconImg = leftImg;
		} else {
			leftImg.setVisibility(View.GONE);
			rightImg.setVisibility(View.VISIBLE);
			iconImg = rightImg;
		}

		// Types other than "0", "1" and "3", such as the type "2" water tag, keep whatever icon
		// the layout defines.
		if (tagData.type.equals("0")) {
			iconImg.setImageDrawable(getResources().getDrawable(R.drawable.an_tag_other_icon));
		} else if (tagData.type.equals("1")) {
			iconImg.setImageDrawable(getResources().getDrawable(R.drawable.an_tag_location_icon));
		} else if (tagData.type.equals("3")) {
			iconImg.setImageDrawable(getResources().getDrawable(R.drawable.an_tag_food_icon));
		}
		
		setOnTouchListener(onTouchListener);
	}

	OnTouchListener onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				// Records the view's position, and the touch point within the view, at the start
				// of a drag.
				left = getLeft();
				top = getTop();
				startX = (int) event.getX();
				startY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int x = (int) event.getX();
				int y = (int) event.getY();
				distanceX = x - startX;
				distanceY = y - startY;

				// Moves of 10 pixels or less from the start point are ignored, so a tap does not
				// shift the label.
				if (Math.abs(distanceX) > 10 || Math.abs(distanceY) > 10) {

					int newLeft = left + distanceX;
					int newTop = top + distanceY;
					// A move that would push any edge outside the parent is dropped entirely
					// rather than clamped.
					if (newLeft >= 0
							&& newLeft + getWidth() <= parentView.getWidth()) {
						if (newTop >= 0
								&& newTop + getHeight() <= parentView
										.getHeight()) {
							mParams.setMargins(left + distanceX, top
									+ distanceY, 0, 0);
							setLayoutParams(mParams);
							left = left + distanceX;
							top = top + distanceY;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				left = left + distanceX;
				top = top + distanceY;
				break;
			}

			// Consuming every event keeps the following MOVE and UP events coming to this
			// listener.
			return true;
		}

	};

}
