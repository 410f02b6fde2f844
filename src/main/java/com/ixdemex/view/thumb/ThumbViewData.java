/*
 * View holder for one list row. ThumbListAdapter.getThumbView fills its fields and stores it as
 * the row's tag, so recycled rows skip the view lookups. setThumbData links the holder and its
 * ThumbData in both directions.
 */
package com.ixdemex.view.thumb;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ThumbViewData {

	public ImageView thumbPic;
	public ImageView thumbWaterPic;
	public RelativeLayout tagLayout;
	public LinearLayout linkLayout;
	public TextView linkName;
	
	public ImageView authImg;
	public ImageView authVImg;
	public TextView authName;
	public TextView createTime;
	public TextView addressText;
	public TextView contentText;
	public LinearLayout contentLayout;
	public LinearLayout userLayout;
	public LinearLayout userHeadLayout;
	
	public TextView userCountText;
	
	public LinearLayout commLayout ;
	public TextView commName ;
	public TextView commContent ;
	
	public LinearLayout commAllLayout ;
	public TextView commLook ;
	public ImageView commFill ;
	
	public ImageView likeFill ;
	public ImageView otherFill ;
	
	/**
	 * Progress layout, shown by the adapter's load callback while the picture loads.
	 */
	public LinearLayout proLayout;
	
	public Button attendButton;
	private ThumbData thumbData;
	
	/**
	 * Also calls setThumbView on the item with this holder, so the item must be non-null.
	 */
	public void setThumbData(ThumbData thumbData){
		this.thumbData = thumbData;
		this.thumbData.setThumbView(this);
	}
	public ThumbData getThumbData(){
		return thumbData;
	}
		
}
