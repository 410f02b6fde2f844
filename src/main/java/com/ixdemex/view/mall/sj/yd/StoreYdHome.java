/*
 * Lets the user reserve a restaurant table by choosing one of four date tiles, a meal slot, a
 * party size and a half-hour start time. It then passes the choice on as an order JSON string.
 * onCreate reads the intent extras, builds the date tiles, selects the first tile and fetches the
 * business's desks from the server. changeOrderInfo turns the selected date into lunch, dinner and
 * late-night slots that have not yet ended. The current slot fills the shared tablesLayout with
 * one row per matching desk, and each row offers time buttons; at most one table and time is
 * chosen, and confirm serialises it through convertToJSon.
 */
package com.ixdemex.view.mall.sj.yd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.DateHelper;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.mall.sj.dc.StoreDcHome;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreYdHome extends XetBaseActivity {
	ArrayList<DateLayout> dateArray;
	ArrayList<Ordering> orderArray;
	ArrayList<DeskInfo> deskInfoArray;
	CurrentOrderInfo curOrderInfo;
	
	String mOldData;
	/**
	 * Parsed form of mOldData; stays null when the extra is absent or not valid JSON. When
	 * non-null, confirm skips the dialog and convertToJSon copies its orderDetail array.
	 */
	JSONObject mSpData;
    String businessInfo;
	
	/**
	 * Date tile currently highlighted; the desk response reads its calendar, so init must have
	 * selected a tile before that response arrives.
	 */
	DateLayout currentDateLayout = null;
	
	/**
	 * Party size, kept at 1 or more by the person buttons and used both to filter desks and as
	 * mealsNum.
	 */
	int personCount = 1;
	
	RelativeLayout extra;
	TextView orderingNameText;
	TextView orderingTimeText;
	TextView personCountText;
	LinearLayout tablesLayout;
	
	Loading loading = null;
	
	String businessId = "";
	String businessName = "";
	
	/**
	 * Extras are read before init so businessId and businessName are ready. change(-1) starts with
	 * no slot chosen, and init then selects the first tile, which builds a slot list before any
	 * desk data is loaded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_yd_home_layout);
		
		Intent intent = getIntent();
		businessId = intent.getStringExtra("businessId");
	    businessName = intent.getStringExtra("title");
	    mOldData = intent.getStringExtra("orderInfo");
	    businessInfo = intent.getStringExtra("businessInfo");
	    
	    if(mOldData != null){
	    	try {
				mSpData = new JSONObject(mOldData);
			} catch (Exception e) {
			}
	    }
	    
		dateArray = new ArrayList<StoreYdHome.DateLayout>();
		orderArray = new ArrayList<StoreYdHome.Ordering>();
		deskInfoArray = new ArrayList<StoreYdHome.DeskInfo>();
		
		curOrderInfo = new CurrentOrderInfo();
		curOrderInfo.change(-1);
		
		init();
		
		initData();
	}
	
	private void initData(){
		if(loading == null){
			loading = new Loading(this);
		}
		
		// Overlay on the extra view until the desk request answers; the response callback hides it
		// whether or not the request succeeded.
		loading.show(extra, "加载中...");
		
		new AsyHttpReqPackage(){
			@Override
			public void onResponse(AsyHttpMessage msg) {
				// A null body skips parsing, and a non-zero code shows the server's message;
				// either way the slots are rebuilt below.
				if(msg.getData() != null){
					if(msg.getCode() == 0){
						convertFromJson(msg.getData());
					}else{
						Toast.makeText(StoreYdHome.this, msg.getMsg(),1000).show();
					}
				}
				// Rebuilding the slots after the desks arrive is what first fills the table list,
				// since the rebuild done in init ran with no desks loaded.
				changeOrderInfo(currentDateLayout.calendar);
				curOrderInfo.changePerson();
				
				if(loading != null){
					loading.hide();
				}
			}
		}
		.setUrl("/orderInfoController.do?getDeskInfo")
		.addParam("businessId", String.valueOf(businessId))
		.commit();
	}
	
	/**
	 * Appends one DeskInfo per entry of the deskInfo array when success is true. An empty or
	 * unparsable body adds nothing, and an exception part-way keeps the desks already added.
	 */
	private void convertFromJson(final String data){
		if(data == null || data.length() == 0){
			return;
		}
		
		try {
			JSONObject jData = new JSONObject(data);
			if(jData.optBoolean("success")){
				DeskInfo info;
				JSONObject jPro;
				JSONArray jDesk = jData.optJSONArray("deskInfo");
				if(jDesk != null){
				for(int i = 0; i < jDesk.length();i++){
						jPro = jDesk.optJSONObject(i);
						info = new DeskInfo();
						info.max = jPro.optInt("NMAX");
						info.min = jPro.optInt("NMIN");
						info.type = jPro.optInt("NTYPE");
						info.id = jPro.optString("ID");
						info.price = jPro.optDouble("NMIN_PRICE");
                        // optDouble yields NaN for a missing or non-numeric NMIN_PRICE. Forcing 0
                        // keeps the price displayable and lets it go into the order JSON, which
                        // rejects NaN.
                        if(Double.isNaN(info.price)){
                        	info.price = 0d;
                        }
						info.note = jPro.optString("CNOTE");
						deskInfoArray.add(info);
					}
				}
				
			}
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Replaces orderArray with the meal slots of the given date: lunch 11:00–15:00 (type 0),
	 * dinner 16:00–20:00 (type 1) and late night 21:00–23:59 (type 2). Each slot is kept only if
	 * its end is still in the future; for example, today at 17:30 lunch is dropped, so index 0
	 * becomes dinner. Times are set through the local-time Date setters, and the list order always
	 * follows the type order.
	 */
	private void changeOrderInfo(Calendar calendar){
		orderArray.clear();
		
		Date hover = calendar.getTime();
		
		Date launchBeging = new Date(hover.getTime());
		launchBeging.setHours(11);
		launchBeging.setMinutes(0);
		launchBeging.setSeconds(0);
		Date launchEnd = new Date(hover.getTime());
		launchEnd.setHours(15);
		launchEnd.setMinutes(0);
		launchEnd.setSeconds(0);
		Ordering ordering;
		Date nowDate = new Date();
		
		// Compares the end, not the start, so a slot already under way stays bookable;
		// YdTableLayout later disables its past half-hours.
		if(launchEnd.getTime() - nowDate.getTime() > 0){
			ordering = new Ordering(orderingNameText, orderingTimeText, launchBeging, launchEnd, 0);
			orderArray.add(ordering);
		}
	
		Date eveningBeging = new Date(hover.getTime());
		eveningBeging.setHours(16);
		eveningBeging.setMinutes(0);
		eveningBeging.setSeconds(0);
		Date eveningEnd = new Date(hover.getTime());
		eveningEnd.setHours(20);
		eveningEnd.setMinutes(0);
		eveningEnd.setSeconds(0);
		
		if(eveningEnd.getTime() - nowDate.getTime() > 0){
			ordering = new Ordering(orderingNameText, orderingTimeText, eveningBeging, eveningEnd, 1);
			orderArray.add(ordering);
		}
		
		Date xiaoyeBeging = new Date(hover.getTime());
		xiaoyeBeging.setHours(21);
		xiaoyeBeging.setMinutes(0);
		xiaoyeBeging.setSeconds(0);
		Date xiaoyeEnd = new Date(hover.getTime());
		xiaoyeEnd.setHours(23);
		xiaoyeEnd.setMinutes(59);
		xiaoyeEnd.setSeconds(0);
		
		if(xiaoyeEnd.getTime() - nowDate.getTime() > 0){
			ordering = new Ordering(orderingNameText, orderingTimeText, xiaoyeBeging, xiaoyeEnd, 2);
			orderArray.add(ordering);
		}
		
		// Selects the first remaining slot, or none when all three have ended; changePerson then
		// refreshes the tables for the current party size.
		curOrderInfo.change(0);
		curOrderInfo.changePerson();
		
	}
	
	/**
	 * Wires the buttons, caches the text views and builds the four date tiles, which are filled
	 * from the DateHelper dates.
	 */
	private void init(){
		Button cancelButton = (Button) findViewById(R.id.cancel);
		cancelButton.setOnClickListener(onCancel);
		
		Button confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(onConfirm);
		
		Button personUpButton = (Button) findViewById(R.id.person_up);
		personUpButton.setOnClickListener(onPersonUp);
		
		Button personDownButton = (Button) findViewById(R.id.person_down);
		personDownButton.setOnClickListener(onPersonDown);
		
		personCountText = (TextView) findViewById(R.id.person_count);
		setPersonCountToText();
		
		orderingNameText = (TextView) findViewById(R.id.time_name);
		orderingTimeText = (TextView) findViewById(R.id.time_drop);
		orderingNameText.setText("");
		orderingTimeText.setText("");
		
		extra = (RelativeLayout) findViewById(R.id.extra);
		
		Button timeUpButton = (Button) findViewById(R.id.time_up);
		timeUpButton.setOnClickListener(onOrderUp);
		
		Button timeDownButton = (Button) findViewById(R.id.time_down);
		timeDownButton.setOnClickListener(onOrderDown);
		
		// Each tile needs nameText and dateText assigned before setDate, which writes to them;
		// setSelected(false) only applies the unselected colours.
		DateLayout todayLayout = new DateLayout();
		dateArray.add(todayLayout);
		todayLayout.setLayout((LinearLayout) findViewById(R.id.today_layout));
		todayLayout.nameText = (TextView) findViewById(R.id.today_name);
		todayLayout.dateText = (TextView) findViewById(R.id.today_date);
		todayLayout.setDate(DateHelper.getToday());
		todayLayout.setSelected(false);
		
		DateLayout tomorrowLayout = new DateLayout();
		dateArray.add(tomorrowLayout);
		tomorrowLayout.setLayout((LinearLayout) findViewById(R.id.tomorrow_layout));
		tomorrowLayout.nameText = (TextView) findViewById(R.id.tomorrow_name);
		tomorrowLayout.dateText = (TextView) findViewById(R.id.tomorrow_date);
		tomorrowLayout.setDate(DateHelper.getTomorrow());
		tomorrowLayout.setSelected(false);
		
		DateLayout tomNextLayout = new DateLayout();
		dateArray.add(tomNextLayout);
		tomNextLayout.setLayout((LinearLayout) findViewById(R.id.tom_next_layout));
		tomNextLayout.nameText = (TextView) findViewById(R.id.tom_next_name);
		tomNextLayout.dateText = (TextView) findViewById(R.id.tom_next_date);
		tomNextLayout.setDate(DateHelper.getAfterOfTom());
		tomNextLayout.setSelected(false);
		
		DateLayout dateNextLayout = new DateLayout();
		dateArray.add(dateNextLayout);
		dateNextLayout.setLayout((LinearLayout) findViewById(R.id.date_next_layout));
		dateNextLayout.nameText = (TextView) findViewById(R.id.date_next_name);
		dateNextLayout.dateText = (TextView) findViewById(R.id.date_next_date);
		dateNextLayout.setDate(DateHelper.getAfterOfAfterOfTom());
		dateNextLayout.setSelected(false);
		
		// Selecting the first tile highlights it, makes it currentDateLayout and builds its slots.
		dateArray.get(0).setSelected(true);
		
		tablesLayout = (LinearLayout)findViewById(R.id.table_layout);

	}
	
	/**
	 * Pads to two digits, e.g. 3 shows as "03", while 100 shows in full.
	 */
	private void setPersonCountToText(){
		DecimalFormat format = new DecimalFormat("00");
		personCountText.setText(format.format(personCount));
	}
	
	/**
	 * One clickable date tile; only one tile is selected at a time, tracked by currentDateLayout.
	 */
	private class DateLayout {
		TextView nameText;
		TextView dateText;
		private Calendar calendar;
		private LinearLayout layout;
		
		public Calendar getDate(){
			return calendar;
		}
		public void setDate(Calendar calendar){
			this.calendar = calendar;
			nameText.setText(DateHelper.getTodayWeek(calendar));
			dateText.setText(DateHelper.getDateWeek(calendar));
		}
		public void setLayout(LinearLayout layout){
			this.layout = layout;
			this.layout.setOnClickListener(onClick);
		}
		
		private View.OnClickListener onClick = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setSelected(true);
			}
			
		};

		
		/**
		 * Selecting the tile that is already current does nothing, so clicking it again does not
		 * rebuild the slots. Otherwise the previous tile is deselected first, because deselecting
		 * clears currentDateLayout, and this tile becomes current only after that.
		 */
		public void setSelected(Boolean selected){

			if(selected){
				if(currentDateLayout != this){
					if(currentDateLayout != null){
						currentDateLayout.setSelected(false);
					}
					layout.setBackgroundColor(Color.parseColor("#46bc62"));
					nameText.setTextColor(Color.parseColor("#FFFFFF"));
					dateText.setTextColor(Color.parseColor("#FFFFFF"));
					currentDateLayout = this;
					changeOrderInfo(calendar);
				}
			}else{
				// Deselection clears currentDateLayout whether or not this tile was the current
				// one.
				layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				nameText.setTextColor(Color.parseColor("#999999"));
				dateText.setTextColor(Color.parseColor("#46bc62"));
				currentDateLayout = null;
			}
		}
	}
	
	/**
	 * One meal slot of the selected date. All slots share the same name and time text views, and
	 * the hovered slot owns the table list.
	 */
	private class Ordering{
		private TextView nameText;
		private TextView timeText;
		private Boolean hover;
		Date beginDate;
		Date endDate;
		int orderType;
		String orderName;
		LinearLayout tblayout;
		
		/**
		 * Types 0, 1 and 2 give the lunch, dinner and late-night names; any other value leaves
		 * orderName null.
		 */
		public Ordering(TextView nametxt, TextView timetxt, Date beginCal, Date endCal, int type){
			orderType = type;
			nameText = nametxt;
			timeText = timetxt;
			beginDate = beginCal;
			endDate = endCal;
			switch(orderType){
			case 0:
				orderName ="午餐";
				break;
			case 1:
				orderName ="晚餐";
				break;
			case 2:
				orderName ="宵夜";
				break;
			}
		}
		/**
		 * Hovering writes the slot name and a range such as "11:00-15:00", then rebuilds the
		 * tables when tablesLayout is set. Unhovering blanks the texts and empties the layout it
		 * held. The layout passed in is stored afterwards, so it is null once the slot is
		 * unhovered.
		 */
		private void setHover(Boolean hover, LinearLayout tableLayout){
			this.hover = hover;
			if(hover){
				nameText.setText(orderName);
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				timeText.setText(format.format(beginDate) + "-" + format.format(endDate));
				changePerson();
			}else{
				nameText.setText("");
				timeText.setText("");
				if(tblayout != null){
					tblayout.removeAllViews();
				}
			}
			tblayout = tableLayout;
		}
		
		/**
		 * Rebuilds the shared table list, listing a desk when personCount lies within its min and
		 * max and its type equals this slot's type. For example, a party of 4 sees a 2–6 desk of
		 * type 1 only in the dinner slot. The chosen table is reset because its row is discarded.
		 */
		private void changePerson(){
			if(tablesLayout != null){
				tablesLayout.removeAllViews();
				mCurrentTableLayout = null;
				for(int i = 0; i < deskInfoArray.size();i++){
					if( (deskInfoArray.get(i).min <= personCount && personCount <= deskInfoArray.get(i).max) && orderType == deskInfoArray.get(i).type){
						tablesLayout.addView(new YdTableLayout(StoreYdHome.this, deskInfoArray.get(i), beginDate,endDate, this));
					}
				}
			}
			
		}
		
		YdTableLayout mCurrentTableLayout;
		
		/**
		 * Called by a row when one of its times is picked. The previous row's time is cleared
		 * through setHoverTime(null), which calls back here with that same row;
		 * mCurrentTableLayout still points to it then, so that call does nothing. The assignment
		 * must therefore stay after the clearing.
		 */
		private void setCurrentTable(YdTableLayout ydTableLayout){
			if(mCurrentTableLayout != ydTableLayout){
				if(mCurrentTableLayout != null){
					mCurrentTableLayout.setHoverTime(null);
				}
				mCurrentTableLayout = ydTableLayout;
			}
		}
		
	}
	
	/**
	 * Moves to the earlier slot; at index 0, or with no slot chosen, it stays put.
	 */
	private View.OnClickListener onOrderUp = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int curIndex = curOrderInfo.getCurrent();
			if(curIndex > 0){
				curOrderInfo.change(curIndex - 1);
			}
		}
		
	};
	
	private View.OnClickListener onOrderDown = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			int curIndex = curOrderInfo.getCurrent();
			// Stops at the last slot; with no slots the bound is -1 and curIndex is -1, so nothing
			// happens.
			if(curIndex < orderArray.size() - 1){
				curOrderInfo.change(curIndex + 1);
			}
		}
		
	};
	
	private View.OnClickListener onPersonUp = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Besides refreshing the count text, changePerson rebuilds the table list, so desks
			// are re-filtered by the new size and any chosen time is dropped.
			personCount ++;
			if(personCount < 1){
				personCount = 1;
			}
			setPersonCountToText();
			curOrderInfo.changePerson();
		}
		
	};
	
	private View.OnClickListener onPersonDown = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			personCount --;
			// Clamps at one, e.g. pressing down at 1 goes to 0 and is set back to 1.
			if(personCount < 1){
				personCount = 1;
			}
			setPersonCountToText();
			curOrderInfo.changePerson();
		}
		
	};
	
	private View.OnClickListener onCancel = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
		}
		
	};
	
	private View.OnClickListener onConfirm = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(curOrderInfo == null){
				Toast.makeText(StoreYdHome.this,"请选择桌子信息" ,1000).show();
			}else{
				confirm();
			}
		}
		
	};
	
	/**
	 * Checks through convertToJSon that a slot, table and time are chosen, showing a toast
	 * otherwise. With order data from the caller it goes straight to YdComfirm; without it, the
	 * user is first asked whether to order dishes.
	 */
	private void confirm(){
		Ordering ordering = curOrderInfo.getHoverOrder();
		
		if(ordering == null){
			Toast.makeText(StoreYdHome.this,"请选择桌子信息！" ,1000).show();
		}else{
			final String orderStr = convertToJSon(ordering);
			if(orderStr == null || orderStr.length() == 0){
				Toast.makeText(StoreYdHome.this,"请选择桌子信息！" ,1000).show();
			}else{
				if(mSpData != null){
					Intent intent = new Intent(StoreYdHome.this,YdComfirm.class);
					intent.putExtra("orderInfo", orderStr);
					startActivity(intent);
				}else{
					commit(orderStr);
				}
			}
		}
	}
	
	/**
	 * The positive choice books the table only, through YdComfirm. The negative choice opens
	 * StoreDcHome for dishes, passing the business, the order JSON and takeAway "0".
	 */
	private void commit(final String orderInfo){
		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(this).setTitle("预定").setMessage("是否还要点菜").setPositiveButton("直接订桌", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(StoreYdHome.this,YdComfirm.class);
				intent.putExtra("orderInfo", orderInfo);
				startActivity(intent);
			}
			
		}).setNegativeButton("点菜", new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(StoreYdHome.this,StoreDcHome.class);
                intent.putExtra("title", businessName);
                intent.putExtra("takeAway", "0");
                intent.putExtra("businessId", businessId);
                intent.putExtra("orderInfo", orderInfo);
                intent.putExtra("businessType", 0);
                startActivity(intent);
			}
			
		});
		
		AlertDialog mAlert = mAlertDialog.create();
		mAlert.show();
	}
	
	/**
	 * Holds the index into orderArray of the hovered slot, -1 meaning none.
	 */
	private class CurrentOrderInfo{
		int curIndex = -1;
		Ordering currentOrder;
		
		public CurrentOrderInfo(){
			curIndex = -1;
			currentOrder = null;
		}
	 
		/**
		 * An out-of-range index or an empty list selects none and unhovers the previous slot. A
		 * valid index hovers that slot without unhovering the old one, because the new slot
		 * overwrites the shared texts and table list anyway.
		 */
		public void change(int index){
			if(orderArray.size() == 0){
				curIndex = -1;
			}else if(index < 0 || index >= orderArray.size()){
				curIndex = -1;
			}else{
				curIndex = index;
			}
			
			if(curIndex == -1){
				if(currentOrder != null){
					currentOrder.setHover(false,null);
				}
				currentOrder = null;
			}else{
				currentOrder = orderArray.get(curIndex);
				currentOrder.setHover(true,tablesLayout);
			}
		}
		
		public int getCurrent(){
			return curIndex;
		}
		
		/**
		 * Does nothing when no slot is selected.
		 */
		private void changePerson(){
			if(curIndex != -1 && currentOrder != null){
				currentOrder.changePerson();
			}
		}
		
		private Ordering getHoverOrder(){
			return currentOrder;
		}
	}
	
	/**
	 * One desk row, showing the size label, the starting price and a button per half hour of the
	 * slot. It keeps at most one selected time, mHoverTime, and reports to its slot whenever that
	 * changes.
	 */
	private class YdTableLayout extends LinearLayout{
		
		TextView personCountText;
		TextView tablePriseText;
		LinearLayout tableTimeLayout;
		
		DeskInfo deskInfo;
		Date startCal;
		Date endCal;
		YdTableTimeLayout mHoverTime = null;
		Ordering parentOrder = null;
		
		public YdTableLayout(Context context,DeskInfo info, Date startCal, Date endCal, Ordering ordering) {
			super(context);
			
			deskInfo = info;
			this.startCal = startCal;
			this.endCal = endCal;
			parentOrder = ordering;
			
			init();
		}
		
		private void init(){
			LayoutInflater inflater = LayoutInflater.from(getContext());
			inflater.inflate(R.layout.yd_table_layout, this);
			
			personCountText = (TextView)findViewById(R.id.person_count);
			tablePriseText = (TextView)findViewById(R.id.table_prise);
			tableTimeLayout = (LinearLayout)findViewById(R.id.table_time_layout);
			
			// Same label format as mealsDeskName in convertToJSon, e.g. "2-6人桌", or "2-6人桌(note)"
			// when a note is present.
			String sizeText = String.valueOf(deskInfo.min) + "-" + String.valueOf(deskInfo.max) + "人桌";
			if(deskInfo.note != null && deskInfo.note.length() > 0){
				sizeText += "(" + deskInfo.note + ")";
			}
			personCountText.setText(sizeText);
			
			// Groups thousands and keeps at most one decimal, e.g. 1234.5 gives "1,234.5" and
			// 200.0 gives "200".
			DecimalFormat format = new DecimalFormat("###,###,###.#");
			
			tablePriseText.setText(format.format(deskInfo.price) + "元起底");
			
			int i = 0;
			int m;
			int h;
			
			Boolean caling = true;
			Date timeCal;
			
			Date nowDate = new Date();
			SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String tt = "one" + timeformat.format(startCal)+"-" +timeformat.format(nowDate);
			Log.e("timeError",tt);
			// 从开始时间起每隔30分钟生成一个时间按钮，已过去的时间不可选
			while(caling){
				timeCal = new Date(startCal.getTime());
				// Step i adds i*30 minutes, split into hours and minutes; i=3 gives 90, i.e. +1
				// hour +30 minutes. Buttons run from the start through the end inclusive:
				// 11:00–15:00 gives nine, and 21:00–23:59 gives six, ending at 23:30.
				m= i * 30;
				h = m / 60;
				m = m%60;
				i++;
				timeCal.setHours(timeCal.getHours() + h);
				timeCal.setMinutes(timeCal.getMinutes() + m);
				timeCal.setSeconds(0);
				
				if(timeCal.getTime() > endCal.getTime()){
					caling = false;
					break;
				}
				
				// Times at or before now are still shown but disabled.
				if(timeCal.getTime() <= nowDate.getTime()){
					tableTimeLayout.addView(new YdTableTimeLayout(getContext(), false, timeCal));
				}else{
					tableTimeLayout.addView(new YdTableTimeLayout(getContext(), true, timeCal));
				}
			}
			
		}
		
		/**
		 * Unselects the old button and registers this row with its slot, which clears the time in
		 * any other row. Passing null clears the selection without choosing another time.
		 */
		private void setHoverTime(YdTableTimeLayout hoverTime){
			if(mHoverTime != hoverTime){
				if(mHoverTime != null){
					mHoverTime.setHover(false);
				}
				mHoverTime = hoverTime;
				parentOrder.setCurrentTable(this);
			}
		}
		
		/**
		 * One time button, disabled when its time has passed.
		 */
		private class YdTableTimeLayout extends LinearLayout{
			Boolean mHover =  false;
			Boolean ydEnable;
			Button button;
			Date tableTime;
			
			
			public YdTableTimeLayout(Context context, Boolean enable, Date time) {
				super(context);
				
				ydEnable = enable;
				tableTime = time;

				init();
			}
			
			private void init(){
				LayoutInflater inflater = LayoutInflater.from(getContext());
				inflater.inflate(R.layout.yd_table_time_layout, this);
				
				button = (Button) findViewById(R.id.table_time_button);
				button.setEnabled(ydEnable);
				
				SimpleDateFormat format = new SimpleDateFormat("HH:mm");
				button.setText(format.format(tableTime));
				button.setOnClickListener(onHover);
				
			}
			
			private View.OnClickListener onHover = new  View.OnClickListener(){

				// Clicking an already-selected time is ignored; a time is unselected only by its
				// row, when another time is picked.
				@Override
				public void onClick(View arg0) {
					if(!mHover){
						setHover(true);
					}
				}
				
			};
			
			/**
			 * Only the selecting path notifies the row. Unselecting does not, so the row's own
			 * call to setHover(false) does not loop back.
			 */
			private void setHover(Boolean hover){
				if(hover != mHover){
					mHover = hover;
					if(mHover){
						button.setSelected(true);
						setHoverTime(this);
					}else{
						button.setSelected(false);
					}
				}
			}

		}
		
	}
	
	/**
	 * Desk data from the server: capacity range min..max, a type matching slot type 0–2, a
	 * starting price and an optional note.
	 */
	private class DeskInfo{
		private String id;
		private int max;
		private int min;
		private int type;
		private double price;
		private String note;
		
	}

	/**
	 * Returns null unless the slot has a chosen table and time. The same price fills both orderPay
	 * and mealsDeskMoney, and mealsTime is the chosen button's date and time.
	 */
	private String convertToJSon(Ordering ordering){
		if(ordering == null || ordering.mCurrentTableLayout == null || ordering.mCurrentTableLayout.deskInfo == null || ordering.mCurrentTableLayout.mHoverTime == null || ordering.mCurrentTableLayout.mHoverTime.tableTime == null){
			return null;
		}
		
		String res = null;

		JSONObject jOrder = new JSONObject();
		DeskInfo deskInfo = ordering.mCurrentTableLayout.deskInfo;
		Date orderDate = ordering.mCurrentTableLayout.mHoverTime.tableTime;

		String tableName;
		tableName = String.valueOf(deskInfo.min) + "-" + String.valueOf(deskInfo.max) + "人桌";
		if(deskInfo.note != null && deskInfo.note.length() > 0){
			tableName += "(" + deskInfo.note + ")";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
			jOrder.put("orderPay", deskInfo.price);
			jOrder.put("orderDate", "");// 订单创建日期
			jOrder.put("mealsTime", format.format(orderDate));// 用餐时间，定桌用的是选择的时间格式为yyyy-MM-dd HH：mm：ss
			jOrder.put("mealsDeskMoney", deskInfo.price);// 定桌金额
			jOrder.put("orderPhone", "");// 订单联系人电话号码
			jOrder.put("norderType", "0");// 订单的类型
			jOrder.put("orderComment", "");// 订单备注
			jOrder.put("userId", AccountService.getUserId());// 预定用户的id
			jOrder.put("orderStatus", "1");// 订单状态
			jOrder.put("businessId", businessId);// 预定的商户id
			jOrder.put("mealsDeskName", tableName);// 定桌名称
			jOrder.put("outerAddressId", "");// 外卖订单相关的收货地址信息。这里默认为空的！
			jOrder.put("outerComeEndTime", "");// 外卖需要到达的终点时间。这里默认为空的
			jOrder.put("orderPaytype", "1");//表示订单的付款方式
			jOrder.put("businessName", businessName);// 提交商家名称
			jOrder.put("orderCount", "0");// 这里默认为零即可
			jOrder.put("mealsType", ordering.orderType);// 用餐类型 0:午餐 1:晚餐 2:宵夜
			jOrder.put("orderState", "0");// 订单处理状态
			jOrder.put("address", "");// 这里默认为空的
			jOrder.put("norderSource", "0");// 订单来源
			jOrder.put("outerAddress", "");// 外卖相关的收货地址信息
			jOrder.put("outerComeDate", "");// 到货时间
			jOrder.put("outerComeBeginTime", "");// 外卖订单的起点时间
			jOrder.put("mealsNum", personCount);// 预定用餐人数
			jOrder.put("orderName", "");//这里默认为空
			jOrder.put("mealsRealTime", "");// 实际用餐时间
			jOrder.put("mealsDeskId", deskInfo.id);// 预定桌子的id

			if(mSpData != null){
				// When orderDetail is missing, optJSONArray returns null, and put with null leaves
				// the key out.
				JSONArray jsonArray = mSpData.optJSONArray("orderDetail");
				jOrder.put("orderDetail",jsonArray);
			}
			
			res = jOrder.toString();
			
		} catch (Exception e) {
			// On failure res stays null, so confirm also shows its selection toast.
			Toast.makeText(StoreYdHome.this,"ddddd" ,1000).show();
		}
		
		return res;
	}

}
