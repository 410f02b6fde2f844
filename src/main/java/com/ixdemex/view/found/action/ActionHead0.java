/*
 * Alternate header view that inflates action_head_layout0 and exposes its picture, title,
 * attendance count, description and grid/list toggle views as public fields. It sets no listeners
 * and binds no data, so the owner must fill and wire these views.
 */
package com.ixdemex.view.found.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;

public class ActionHead0 extends LinearLayout{
	
	public ImageView headImg;
	public TextView titleText;
	public TextView attendText;
	public TextView descriptionText;
	
	public ImageView gridImg;
	public ImageView listImg;
	public LinearLayout gridLayout;
	public LinearLayout listLayout;
	
	public ActionHead0(Context context) {
		super(context);
		init();
	}

	/**
	 * The lookups assume action_head_layout0 has every id below; a missing id leaves that field
	 * null.
	 */
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.action_head_layout0, this);
		
		headImg = (ImageView) findViewById(R.id.action_head_pic);
		titleText = (TextView) findViewById(R.id.action_head_title);
		attendText = (TextView) findViewById(R.id.action_head_attend_count);
		descriptionText = (TextView) findViewById(R.id.action_head_description);
		
		gridImg = (ImageView) findViewById(R.id.thumbnail_flag);
		listImg = (ImageView) findViewById(R.id.list_flag);
		gridLayout = (LinearLayout) findViewById(R.id.thumbnail_layout);
		listLayout = (LinearLayout) findViewById(R.id.list_layout);
	}
}
