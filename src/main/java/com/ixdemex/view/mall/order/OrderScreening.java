/*
 * A filter panel, inflated from order_sx_layout, that a caller fills with setCuisine and setScreen
 * and then attaches to a host RelativeLayout with show. show copies distance, minPrice, maxPrice,
 * flavor and orderType from the screen map into the distance bar, the price range bar, a cuisine
 * grid and four sort icons. Confirm writes the edited values back into that same map, empties and
 * hides the host, and calls the abstract onComplex. Back only empties and hides the host.
 * setScreen must come before show, because show parses the map at once.
 */
package com.ixdemex.view.mall.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.DoubleSeekBar;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class OrderScreening extends LinearLayout {
	private RelativeLayout parent;

	/**
	 * Cuisine entries, each read by its "name" and "value" keys; null or empty means no cuisine
	 * grid is built.
	 */
	ArrayList<HashMap<String, String>> flavorData;
	
	private RelativeLayout cuisineLayout;//菜系布局
	private SeekBar seekBar;	//距离选择控件
	/**
	 * Sort code "1" to "4" chosen by the four sort rows; written back as orderType on confirm.
	 */
	private String curSort;//当前排序
	private DoubleSeekBar dbSeekBar; //范围选择器
	/**
	 * The one selected cuisine cell; each newly selected CuisineData clears the previous one
	 * through this field.
	 */
	CuisineData curCuisine = null;
	
	//切换图标
	private ImageView rqImg;
	private ImageView jlImg;
	private ImageView jglImg;
	private ImageView jghImg;
	
	//切换图标
	View rqLayout;
	View jlLayout;
	View jglLayout;
	View jghLayout;
	
	
	/**
	 * Shared with the caller: show reads it and onConfirm writes into it in place, so the caller's
	 * own map holds the result.
	 */
	HashMap<String, String> screenData;//筛选对象
	
	public OrderScreening(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Each of the four sort rows passes its own fixed code to changeState.
	 */
	OnClickListener onRq = new OnClickListener(){
		@Override
		public void onClick(View v) {
			changeState("1");
		}
	};
	
	OnClickListener onJl = new OnClickListener(){
		@Override
		public void onClick(View v) {
			changeState("2");
		}
	};
	
	OnClickListener onJgl = new OnClickListener(){
		@Override
		public void onClick(View v) {
			changeState("3");
		}
	};
	
	OnClickListener onJgh = new OnClickListener(){
		@Override
		public void onClick(View v) {
			changeState("4");
		}
	};
	
	/**
	 * Inflates the layout into this view, then wires the back and confirm buttons and the sort
	 * rows; every id looked up here must exist in order_sx_layout, or the later calls on the
	 * result fail.
	 */
	private void init(){
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.order_sx_layout,this);
		
		cuisineLayout = (RelativeLayout) this.findViewById(R.id.cuisine_layout);
		
		Button btn = (Button) this.findViewById(R.id.back);
		btn.setOnClickListener(onBack);
		
		btn = (Button) this.findViewById(R.id.confirm);
		btn.setOnClickListener(onConfirm);
		
		seekBar = (SeekBar) this.findViewById(R.id.distance);
		dbSeekBar = (DoubleSeekBar) this.findViewById(R.id.seek);
		
		rqImg = (ImageView) this.findViewById(R.id.rq_state);
		jlImg = (ImageView) this.findViewById(R.id.jl_state);
		jglImg = (ImageView) this.findViewById(R.id.jgl_state);
		jghImg = (ImageView) this.findViewById(R.id.jgh_state);
		
		rqLayout= this.findViewById(R.id.rq_layout);
		jlLayout= this.findViewById(R.id.jl_layout);
		jglLayout= this.findViewById(R.id.jgl_layout);
		jghLayout= this.findViewById(R.id.jgh_layout);
		
		//切换图标
		rqLayout.setOnClickListener(onRq);
		jlLayout.setOnClickListener(onJl);
		jglLayout.setOnClickListener(onJgl);
		jghLayout.setOnClickListener(onJgh);
	}
	
	/**
	 * Detaches the panel and hides the host without writing anything to screenData.
	 */
	OnClickListener onBack = new OnClickListener(){
		@Override
		public void onClick(View v) {
			parent.removeAllViews();
			parent.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Uses parent set by show, so confirm only works once show has run.
	 */
	OnClickListener onConfirm = new OnClickListener(){
		@Override
		public void onClick(View v) {
			parent.removeAllViews();
			parent.setVisibility(View.GONE);
			screenData.put("minPrice", String.valueOf(dbSeekBar.getLowValue()));
			screenData.put("maxPrice", String.valueOf(dbSeekBar.getHighValue()));
			
			// Each discrete step of the distance bar maps to a fixed value, e.g. progress 2 gives
			// 2000; any step above 3 gives 1000000000.
			int distance = seekBar.getProgress();
			switch(distance){
			case 0:
				distance = 500;
				break;
			case 1:
				distance = 1000;
				break;
			case 2:
				distance = 2000;
				break;
			case 3:
				distance = 5000;
				break;
			default:
				distance = 1000000000;
				break;
			}
			screenData.put("distance", String.valueOf(distance));
			
			// With no cuisine selected, whatever flavor the map already held is left in place.
			if(curCuisine!=null){
				screenData.put("flavor", curCuisine.getValue());
			}
			
			//排序方式
			screenData.put("orderType", curSort);
			
			// The results live in screenData, not in the argument, which is null here.
			onComplex(null);
		}
	};
	
	/**
	 * state must be non-null; a code outside "1" to "4" is stored in curSort but leaves all four
	 * icons as they were.
	 */
	private void changeState(String state){
		curSort = state;
		
		if(state.equals("1")){
			rqImg.setVisibility(View.VISIBLE);
			jlImg.setVisibility(View.GONE);
			jglImg.setVisibility(View.GONE);
			jghImg.setVisibility(View.GONE);
		}else if(state.equals("2")){
			rqImg.setVisibility(View.GONE);
			jlImg.setVisibility(View.VISIBLE);
			jglImg.setVisibility(View.GONE);
			jghImg.setVisibility(View.GONE);
		}else if(state.equals("3")){
			rqImg.setVisibility(View.GONE);
			jlImg.setVisibility(View.GONE);
			jglImg.setVisibility(View.VISIBLE);
			jghImg.setVisibility(View.GONE);
		}else if(state.equals("4")){
			rqImg.setVisibility(View.GONE);
			jlImg.setVisibility(View.GONE);
			jglImg.setVisibility(View.GONE);
			jghImg.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only stores the list; the grid is built on the next show.
	 */
	public OrderScreening setCuisine(ArrayList<HashMap<String, String>> sets){
		flavorData = sets;
		return this;
	}
	
	public OrderScreening setScreen(HashMap<String, String> screen){
		screenData = screen;
		return this;
	}
	
	/**
	 * Needs screenData to hold numeric "distance", "minPrice" and "maxPrice", or parseInt throws
	 * NumberFormatException.
	 */
	public void show(RelativeLayout layout){
		parent = layout;
		parent.setVisibility(View.VISIBLE);
		parent.removeAllViews();
		parent.setClickable(true);
		RelativeLayout.LayoutParams layoutPar = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(layoutPar);
		parent.addView(this);
		
		// Reverse of the confirm mapping, rounding up to the next step: 1500 gives progress 2,
		// 8000 gives progress 4.
		int distance = Integer.parseInt(screenData.get("distance"));
		int progress = 0;
		if(distance<=500){
			progress = 0;
		}else if(distance<=1000){
			progress = 1;
		}else if(distance<=2000){
			progress = 2;
		}else if(distance<=5000){
			progress = 3;
		}else{
			progress = 4;
		}
		seekBar.setProgress(progress);
		dbSeekBar.setLowValue(Integer.parseInt(screenData.get("minPrice")));
		dbSeekBar.setHighValue(Integer.parseInt(screenData.get("maxPrice")));
		
		// Builds the cuisine grid and preselects the cell whose value equals the stored flavor.
		initData(screenData.get("flavor"));
		curSort = screenData.get("orderType");
		changeState(curSort);
	}

	private void initData(String curValue) {
		loadCuisineData(curValue);
	}
	
	/**
	 * Places three cells per row: i % 3 picks the slot, and a new row is added when it is 0, so 7
	 * entries give rows of 3, 3 and 1. The argument is overwritten with screenData's flavor; an
	 * entry without a "value" key throws on equals.
	 */
	private void loadCuisineData(String curValue) {
		if (flavorData == null || flavorData.size() == 0)
			return;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.sx_cuisine_layout,cuisineLayout);
		RelativeLayout layout;
		LinearLayout gridLayout = (LinearLayout) cuisineLayout.findViewById(R.id.gridView);
		int count = 0;
		View row = null;
		curValue = screenData.get("flavor");
		for (int i = 0; i < flavorData.size(); i++) {
			Boolean selected = flavorData.get(i).get("value").equals(curValue);
			count = i%3;
			if(count == 0){
				row = inflater.inflate(R.layout.cursin_row_view,null);
				gridLayout.addView(row);
				layout = (RelativeLayout) row.findViewById(R.id.id1);
				// setMap first resets the cell to unselected, then setSelected(selected) marks a
				// match, which becomes curCuisine.
				layout.setTag(new CuisineData(inflater, layout).setMap(flavorData.get(i)).setSelected(selected));
			} else if (count == 1) {
				layout = (RelativeLayout) row.findViewById(R.id.id2);
				layout.setTag(new CuisineData(inflater, layout).setMap(flavorData.get(i)).setSelected(selected));
			} else {
				layout = (RelativeLayout) row.findViewById(R.id.id3);
				layout.setTag(new CuisineData(inflater, layout).setMap(flavorData.get(i)).setSelected(selected));
			}
		}
	}

	/**
	 * One cuisine cell, kept as the tag of its layout so it stays reachable from that view.
	 */
	private class CuisineData {
		HashMap<String, String> map;
		private TextView nameText;
		private ImageView state;

		/**
		 * Starts null; the first setSelected(false) from loadData still counts as a change, so the
		 * state icon is hidden.
		 */
		private Boolean selected;
		
		private OnClickListener onClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the selected cell does nothing, so the user can move the selection but
				// never clear it.
				if (!selected)
					setSelected(true); // 如果之前没被选中，则选中
			}
		};

		public CuisineData(LayoutInflater inflater, RelativeLayout layout) {
			init(inflater, layout);
		}

		private void init(LayoutInflater inflater, RelativeLayout layout) {
			inflater.inflate(R.layout.cuisine_cell_view, layout);
			layout.setOnClickListener(onClick);
			nameText = (TextView) layout.findViewById(R.id.name);
			state = (ImageView) layout.findViewById(R.id.state);
		}

		public CuisineData setMap(HashMap<String, String> map) {
			this.map = map;
			loadData();
			return this;
		}

		public HashMap<String, String> getMap() {
			return map;
		}

		public CuisineData setSelected(Boolean flag) {
			// Acts only on a change, so selecting the current cell again leaves curCuisine
			// untouched.
			if (flag != selected) {
				selected = flag; // 更新状态
				if (selected) // 更新显示
				{
					state.setVisibility(View.VISIBLE);
					// Clearing the previous cell keeps at most one cell selected.
					if (curCuisine != null) {
						curCuisine.setSelected(false);
					}
					curCuisine = this;
				} else {
					state.setVisibility(View.GONE);
				}
			}
			return this;
		}

		private void loadData() {
			if (map != null) {
				nameText.setText(map.get("name"));
			} else {
				nameText.setText("");
			}
			setSelected(false); // 重置状态
		}

		public String getValue() {
			return map.get("value");
		}
	}

	public abstract void onComplex(HashMap<String, String> data);
}
