/*
 * A clickable label for one ThumbTag, placed by margins inside a RelativeLayout over a picture.
 * The constructor first runs calPosition, which turns the tag's percentage coordinates into pixel
 * margins and chooses the icon side. It then runs init, which inflates the label and shows the
 * icon on that side. This order is needed because init reads direct. A click opens TagHome with
 * the tag's name.
 */
package com.ixdemex.view.thumb;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.view.found.tag.TagHome;

public class ThumbTagView extends LinearLayout{
	
	ThumbTag tagData;
	private int parentWidth, parentHeight;
	RelativeLayout.LayoutParams mParams;
	
	private int left, top;
	
	
	int direct;   //0:左边，1:右边
	
	
	/**
	 * Starts TagHome with the tag name under the extra "tagName".
	 */
	OnClickListener onClick = new OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent tagHome = new Intent(getContext(), TagHome.class);
			tagHome.putExtra("tagName", tagData.name);
			getContext().startActivity(tagHome);
			
			
		}
		
	};

	public ThumbTagView(Context context, ThumbTag tagData, int parentWidth, int parentHeight) {
		super(context);
		this.tagData = tagData;
		this.parentWidth = parentWidth;
		this.parentHeight = parentHeight;
		calPosition();
		init();
		mParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The margins computed by calPosition are set as params here, so the view must be added to
		// a RelativeLayout for this placement to apply.
		mParams.setMargins(left, top, 0, 0);
		this.setLayoutParams(mParams);
	}
	
    private void init(){
    	LayoutInflater.from(getContext()).inflate(R.layout.tag_lable_view, this);
    	
    	ImageView leftImg, rightImg;
    	leftImg = (ImageView) findViewById(R.id.left);
    	rightImg = (ImageView) findViewById(R.id.right);
    	
    	
    	TextView contentText;
    	contentText = (TextView) findViewById(R.id.content);
    	       
    	contentText.setText(tagData.name);
    	
    	ImageView iconImg;
    	
		// Only the icon on the chosen side is visible; the other one is gone.
		if (direct == 0){	// 显示在左边
			leftImg.setVisibility(View.VISIBLE);
			rightImg.setVisibility(View.GONE);
			iconImg = leftImg;
		}else{			// 显示在右边
			leftImg.setVisibility(View.GONE);
			rightImg.setVisibility(View.VISIBLE);
			iconImg = rightImg;
		}
    	
		// Types "0", "1" and "3" each choose an icon; any other type keeps the layout's own image.
		if (tagData.type.equals("0")) {			//	通用标签
			iconImg.setImageDrawable(getResources().getDrawable(R.drawable.an_tag_other_icon));
		}else if (tagData.type.equals("1")) {	//  位置标签
			iconImg.setImageDrawable(getResources().getDrawable(R.drawable.an_tag_location_icon));
		}else if (tagData.type.equals("3")) {	//  食材标签
			iconImg.setImageDrawable(getResources().getDrawable(R.drawable.an_tag_food_icon));
		}

    	
		setOnClickListener(onClick);
    }
    
    private void calPosition(){
    	// 判断显示在左侧还是右侧
    	float d = getContext().getResources().getDisplayMetrics().density;
		
		TextView ctext = new TextView(getContext());
		ctext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		ctext.setText(tagData.name);
		// Estimated label width: the text measured at 12sp plus 50dp for icon and padding. For
		// example, at density 2 this adds 100 px.
		int l = (int) (ctext.getPaint().measureText(tagData.name) + (int)(50 * d));
		
		// The multiplication comes before the division, so small percentages do not truncate to
		// zero. For example, coordinateX 90 on a 1000 px picture gives 900.
		int ix = tagData.coordinateX * parentWidth / 100;
		int iy = tagData.coordinateY * parentHeight / 100;
		
		// If the label would pass the right edge, it is pulled back to end at that edge and the
		// icon moves to the right side. For example, ix 900 with l 200 on 1000 px gives ix 800 and
		// direct 1.
		if (ix + l >= parentWidth) {  // 超出右边界，图标显示在右边
			ix = parentWidth - l;
			direct = 1;
		}else{		// 图标显示在左边
			direct = 0;	
		}
		// The bottom clamp uses 30 raw pixels, not density-scaled units.
		if (iy + 30 >= parentHeight) {
			iy = parentHeight - 30;
		}
		
		left = ix;
		top = iy;
    }
}
