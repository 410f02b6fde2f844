/*
 * Filter panel that edits a shared map of screening values: a price range on a two-thumb seek bar
 * and one of five sort codes, "1" to "5", each row with its own check image. show(parent) places
 * the panel full size inside the given layout and loads minPrice, maxPrice and orderBy from the
 * map given to setScreen, so setScreen must come first. Confirm writes the chosen values back into
 * that same map, closes the panel and calls the subclass's onComplex with null, so subclasses read
 * the result from the map they passed in. Back closes the panel without writing.
 */
package com.ixdemex.view.mall.sc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdemex.R;
import com.ixdemex.controll.DoubleSeekBar;

import java.util.HashMap;

public abstract class ScSx extends LinearLayout{
	HashMap<String, String> screenData;
	private DoubleSeekBar dbSeekBar;
	private ImageView rqImg;
	private ImageView jglImg;
	private ImageView jghImg;
	private ImageView sjJxImg;
	private ImageView sjSxImg;
	/**
	 * Selected sort code; it starts from orderBy in show and changes on each tap of a sort row.
	 */
	private String curSort;
	private RelativeLayout parent;
	View rqLayout;
	View jglLayout;
	View jghLayout;
	View sjJxLayout;
	View sjSxLayout;
	OnClickListener onRq=new OnClickListener() {
		@Override
		public void onClick(View v) {
			changeState("1");
		}
	};
	OnClickListener onJgl=new OnClickListener() {
		@Override
		public void onClick(View v) {
			changeState("2");
		}
	};
	OnClickListener onJgh=new OnClickListener() {
		@Override
		public void onClick(View v) {
			changeState("3");
		}
	};
	OnClickListener onSjJx=new OnClickListener() {
		@Override
		public void onClick(View v) {
			changeState("4");
		}
	};
	OnClickListener onSjSx=new OnClickListener() {
		@Override
		public void onClick(View v) {
			changeState("5");
		}
	};
	OnClickListener onBack=new OnClickListener() {
		@Override
		public void onClick(View v) {
			parent.removeAllViews();
			parent.setVisibility(View.GONE);
		}
	};
	OnClickListener onConfirm=new OnClickListener() {
		@Override
		public void onClick(View v) {
			parent.removeAllViews();
			parent.setVisibility(View.GONE);
			// Prices are stored as decimal strings so that a later show can parse them back with
			// Integer.parseInt.
			screenData.put("minPrice",String.valueOf(dbSeekBar.getLowValue()));
			screenData.put("maxPrice", String.valueOf(dbSeekBar.getHighValue()));
			screenData.put("orderBy", curSort);
			onComplex(null);
		}
	};

	public ScSx(Context context) {
		super(context);
		init();
	}
	public abstract void onComplex(HashMap<String, String> screen);
	private void init(){
		LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sp_sx_layout, this);
		Button backBtn=(Button)findViewById(R.id.back);
		backBtn.setOnClickListener(onBack);
		Button confirmBtn=(Button)findViewById(R.id.confirm);
		confirmBtn.setOnClickListener(onConfirm);
		dbSeekBar=(DoubleSeekBar)findViewById(R.id.seek);
		rqImg=(ImageView)findViewById(R.id.rq_state);
		jglImg=(ImageView)findViewById(R.id.jgl_state);
		jghImg=(ImageView)findViewById(R.id.jgh_state);
		sjJxImg=(ImageView)findViewById(R.id.sj_jx_state);
		sjSxImg=(ImageView)findViewById(R.id.sj_sx_state);
		rqLayout=findViewById(R.id.rq_layout);
		jglLayout=findViewById(R.id.jgl_layout);
		jghLayout=findViewById(R.id.jgh_layout);
		sjJxLayout=findViewById(R.id.sj_jx_layout);
		sjSxLayout=findViewById(R.id.sj_sx_layout);
		rqLayout.setOnClickListener(onRq);
		jglLayout.setOnClickListener(onJgl);
		jghLayout.setOnClickListener(onJgh);
		sjJxLayout.setOnClickListener(onSjJx);
		sjSxLayout.setOnClickListener(onSjSx);
	}
	/**
	 * Records the code and shows only that row's indicator; a code outside "1" to "5" is stored
	 * but leaves the indicators as they were.
	 */
	private void changeState(String state){
		curSort=state;
		if(state.equals("1")){
			rqImg.setVisibility(View.VISIBLE);
			jglImg.setVisibility(View.GONE);
			jghImg.setVisibility(View.GONE);
			sjJxImg.setVisibility(View.GONE);
			sjSxImg.setVisibility(View.GONE);
		}else if(state.equals("2")){
			rqImg.setVisibility(View.GONE);
			jglImg.setVisibility(View.VISIBLE);
			jghImg.setVisibility(View.GONE);
			sjJxImg.setVisibility(View.GONE);
			sjSxImg.setVisibility(View.GONE);
		}else if(state.equals("3")){
			rqImg.setVisibility(View.GONE);
			jglImg.setVisibility(View.GONE);
			jghImg.setVisibility(View.VISIBLE);
			sjJxImg.setVisibility(View.GONE);
			sjSxImg.setVisibility(View.GONE);
		}else if(state.equals("4")){
			rqImg.setVisibility(View.GONE);
			jglImg.setVisibility(View.GONE);
			jghImg.setVisibility(View.GONE);
			sjJxImg.setVisibility(View.VISIBLE);
			sjSxImg.setVisibility(View.GONE);
		}else if(state.equals("5")){
			rqImg.setVisibility(View.GONE);
			jglImg.setVisibility(View.GONE);
			jghImg.setVisibility(View.GONE);
			sjJxImg.setVisibility(View.GONE);
			sjSxImg.setVisibility(View.VISIBLE);
		}
	}
	public ScSx setScreen(HashMap<String, String> screen){
		this.screenData=screen;
		return this;
	}
	public void show(RelativeLayout parent){
		this.parent=parent;
		this.parent.setVisibility(View.VISIBLE);
		// Clears the host first so that only this panel is shown in it.
		this.parent.removeAllViews();
		// A clickable host consumes taps on its area instead of passing them to the views beneath
		// the panel.
		this.parent.setClickable(true);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		this.parent.addView(this);
		// minPrice and maxPrice must be present integer strings, and orderBy a non-null code, or
		// these lines throw.
		dbSeekBar.setLowValue(Integer.parseInt(screenData.get("minPrice")));
		dbSeekBar.setHighValue(Integer.parseInt(screenData.get("maxPrice")));
		curSort=screenData.get("orderBy");
		changeState(curSort);
	}
}
