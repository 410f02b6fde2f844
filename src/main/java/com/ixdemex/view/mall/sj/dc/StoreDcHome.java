/*
 * Shows a business's product groups in two linked lists and turns the user's picks into an order.
 * onCreate reads the order JSON and other extras, init builds the views and adapters, and initData
 * requests the groups from /homeController.do?getBusinessProducts; convertFromJson parses the
 * reply into mProducts. The side ListView, the ExpandableListView and the big image view all read
 * that same mProducts list, so a side-list position is also a group index. Each CaiInfo tracks its
 * own quantity and pushes changes into its parent Products' selection list, the header count and
 * the running total. The selected button writes every selection into the order JSON's orderDetail
 * array and opens a confirm screen chosen by businessType.
 */
package com.ixdemex.view.mall.sj.dc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.mall.sj.ShJiaHome;
import com.ixdemex.view.mall.sj.yd.YdComfirm;
import com.ixdemex.view.mall.wm.WmComfirm;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreDcHome extends FragmentActivity{
	//////UI
	ListView list;
	ExpandableListView expand;
	/////Title
	TextView dotCountText;
	int caiTypeCount = 0;
	/////Foot
	TextView rmbTotalText;
	Button selButton;
	////Extra
	RelativeLayout extra;
	////Foot
	LinearLayout footView;
	/////Big image
	StoreDcBigImageView bigImageView;
	
	/////Data
	String businessId = "";
	String title;
	int businessType;
	String orderInfo;
	String businessInfo;
	String productId = "";
	JSONObject jOrderInfo;
	ArrayList<Products> mProducts;
	StoreListAdapter adapter;
	StoreExpandAdater expAdapter;
	Loading loading = null;
	Products hoverProduct = null;
	double rmbTotal = 0;
	int takeAway = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_dc_home_layout);
		
		Intent intent = getIntent();
		businessId = intent.getStringExtra("businessId");
		// The takeAway extra is required: its value is turned into text and parsed as an int, so
		// an absent or non-numeric extra throws here.
		takeAway = Integer.parseInt(String.valueOf(intent.getExtras().get("takeAway")));
		title = intent.getStringExtra("title");
		// Defaults to 1, which saveOrder routes to DcComfirm.
		businessType = intent.getIntExtra("businessType", 1);
		orderInfo = intent.getStringExtra("orderInfo");
		businessInfo = intent.getStringExtra("businessInfo");
		productId =  intent.getStringExtra("productId");
		
		// A missing or malformed orderInfo leaves jOrderInfo null and closes the screen. Returning
		// right away keeps init and initData from running, since convertToJSon later writes into
		// this object.
		try {
			jOrderInfo = new JSONObject(orderInfo);
		} catch (Exception e) {
			jOrderInfo = null;
		}
		if(jOrderInfo == null)
		{
			finish();
			return ;
		}
		// init must come before initData because the response handler uses the adapters, list
		// views and big image view that init creates.
		init();
		
		initData();
	}

	private void init() {
		((TextView)findViewById(R.id.title)).setText(title);
		list = (ListView)findViewById(R.id.list);
		expand = (ExpandableListView)findViewById(R.id.expand);
		dotCountText = (TextView)findViewById(R.id.count);
		extra = (RelativeLayout)findViewById(R.id.extra);
		
		Button button = (Button)findViewById(R.id.back);
		button.setOnClickListener(onBack);
		
		findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StoreDcHome.this,ShJiaHome.class);
				intent.putExtra("id", businessId);
				intent.putExtra("name", "");
				StoreDcHome.this.startActivity(intent);
			}
		});

		selButton = (Button)findViewById(R.id.selected);
		selButton.setOnClickListener(onSelected);
		
		rmbTotalText = (TextView)findViewById(R.id.rmb_total);
		
		mProducts = new ArrayList<Products>();
		adapter = new StoreListAdapter(mProducts);
		list.setAdapter(adapter);
		
		
		expAdapter = new StoreExpandAdater(mProducts);
		LayoutInflater inflater=LayoutInflater.from(this);  
		// The footer inflated here is the container that setFootView later pads with blank rows.
		// It is added before setAdapter, which older platform versions require for list footers.
		View view = inflater.inflate(R.layout.store_dc_foot_view, null);
		footView = (LinearLayout)view.findViewById(R.id.foot);
		view.setClickable(true);
		expand.addFooterView(view);
		expand.setAdapter(expAdapter);
		expand.setOnScrollListener(onScroll);
		expand.setDividerHeight(0);
		
		list.setOnItemClickListener(onItemClick);
		
	    // Adding zero just runs the display logic, which hides the count badge, the total and the
	    // selected button until something is picked.
	    addCaiTypeCount(0);
	    addRmbTotal(0);
	    
	    RelativeLayout bigImgContainer = (RelativeLayout)findViewById(R.id.store_dc_big_image_container);
	    bigImageView = new StoreDcBigImageView(inflater,bigImgContainer);
	    
	    // The big image view opens right away only when the caller named a product;
	    // convertFromJson selects that product once the data has arrived.
	    if(productId != null && !productId.isEmpty())
        {
        	bigImageView.show();
        }
        else
        {
        	bigImageView.hide();
        }
	}
	
	private void addRmbTotal(double rmb){
		// Summing through BigDecimal values built from the decimal strings avoids binary drift, so
		// 0.1 plus 0.2 gives 0.3 rather than 0.30000000000000004. A total that would drop below
		// zero is clamped to 0.
		rmbTotal = new BigDecimal(String.valueOf(rmbTotal)).add(new BigDecimal(String.valueOf(rmb))).doubleValue();
		if(rmbTotal < 0)
			rmbTotal = 0;
		
		// Groups thousands and keeps at most one decimal digit, so 1234.56 shows as ¥1,234.6元 and
		// 30.0 as ¥30元.
		DecimalFormat format = new DecimalFormat("###,###,###.#");
		String total = format.format(rmbTotal);
		total = "¥" + total + "元";
		// With nothing to pay, the total and the selected button are both hidden.
		if(rmbTotal == 0)
		{
			rmbTotalText.setText(total);
			rmbTotalText.setVisibility(View.INVISIBLE);
			selButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			rmbTotalText.setText(total);
			rmbTotalText.setVisibility(View.VISIBLE);
			selButton.setVisibility(View.VISIBLE);
		}
	}
	private void addCaiTypeCount(int count)
	{
		// Moves by one each time an item enters or leaves its group's selection list, so it counts
		// selected items rather than units. The badge hides at zero or below.
		this.caiTypeCount += count;
		if(this.caiTypeCount > 0)
		{
			dotCountText.setText(String.valueOf(caiTypeCount));
			dotCountText.setVisibility(View.VISIBLE);
		}
		else
		{
			dotCountText.setText(String.valueOf(caiTypeCount));
			dotCountText.setVisibility(View.GONE);
		}
	}
	private void initData(){
		
		// The Loading instance is created once and reused on later calls.
		if(loading == null)
			loading = new Loading(this);
		loading.show(extra, "加载中...");
		new AsyHttpReqPackage(){
			@Override
			public void onResponse(AsyHttpMessage msg) {

				// Only a non-null body with code 0 is parsed; with any other code the server
				// message is toasted. The loading overlay is hidden in every case.
				if(msg.getData() != null)
				{
					if(msg.getCode() == 0)
					{
						convertFromJson(msg.getData());
					}
					else
					{
						Toast.makeText(StoreDcHome.this, msg.getMsg(), 1000).show();
					}
				}
				if(loading != null)
					loading.hide();
			}
		}.setUrl("/homeController.do?getBusinessProducts")
		.addParam("businessId", String.valueOf(businessId))
		.addParam("takeAway", String.valueOf(takeAway))
		.commit();
	}
	
	private void convertFromJson(String data){
		// The body must be an object whose success flag is true and whose products array lists
		// groups, each with its own nested products array of items. Items are appended to
		// mProducts without clearing it, and this runs once per activity through initData.
		if(data == null || data.length() == 0)
			return;
		try {
			JSONObject jData = new JSONObject(data);
			if(jData.optBoolean("success"))
			{
				JSONArray jPros = jData.optJSONArray("products");
				if(jPros == null)
					return;
				
				for(int i = 0; i < jPros.length(); ++i)
				{
					JSONObject jPro = jPros.optJSONObject(i);
					Products pro = new Products(jPro.optString("id"), jPro.optString("name"));
					mProducts.add(pro);
					
					covertToCai(jPro.optJSONArray("products"), pro);
				}
				if(mProducts.isEmpty())
					findViewById(R.id.store_dc_empty).setVisibility(View.VISIBLE);
				else
					findViewById(R.id.store_dc_empty).setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		
		}
		// Parse errors are swallowed, and the steps below still run with whatever groups were
		// added before the failure.
		setFootView();
		
		adapter.notifyDataSetChanged();
		expAdapter.notifyDataSetChanged();
		
		// Groups are expanded only after notifyDataSetChanged, so the expandable list already
		// knows the new group count; every group starts open.
		for(int i = 0; i < mProducts.size(); ++i)
			expand.expandGroup(i);
		
		bigImageView.updatePs(StoreDcHome.this, mProducts);
		bigImageView.selectById(productId);
	}
	
	// Pads the footer with invisible child cells so the last group fills up to seven rows
	private void setFootView(){
		
		if(mProducts.size() == 0)
			return;
		
		// Uses the item count of the last group only. For example, 3 items gives 4 blank cells,
		// while 7 or more items give a count of zero or less and add nothing.
		int groupSize = mProducts.get(mProducts.size() - 1).size();
		int count = 7 - groupSize;
		LayoutInflater inflater=LayoutInflater.from(this);  
		for(int i = 0; i < count; ++i)
		{
			
			View view = inflater.inflate(R.layout.store_dc_exp_child_cell, null);
			view.setVisibility(View.INVISIBLE);
			footView.addView(view);
		}
	}
	
	private void covertToCai(JSONArray jsonArray,Products pro){
		if(jsonArray == null)
			return ;
		// optString yields an empty string for any missing key, so every field is non-null text.
		// nprice must still parse as a number when a quantity button is pressed.
		for(int i = 0; i < jsonArray.length(); ++i)
		{
			JSONObject jObj = jsonArray.optJSONObject(i);
			
			// Each item keeps a reference to its group so that selection changes and the exported
			// parentName can reach it.
			CaiInfo cai = new CaiInfo(pro);
		
			cai.id = jObj.optString("id");
			cai.nlaudAmount = jObj.optString("nlaudAmount");
			cai.creserveDesc = jObj.optString("creserveDesc");
			cai.picid = jObj.optString("picid");
			cai.cnote = jObj.optString("cnote");
			cai.cdistritutionDesc = jObj.optString("cdistritutionDesc");
			cai.ntakeaway = jObj.optString("ntakeaway");
			cai.nprice = jObj.optString("nprice");
			cai.norder = jObj.optString("norder");
			cai.ndiscount = jObj.optString("ndiscount");
			cai.cunit = jObj.optString("cunit");
			cai.cname = jObj.optString("cname");
			pro.add(cai);
		}
	}
	
	OnItemClickListener onItemClick = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position in the side list equals the group index because both adapters wrap
			// mProducts. Tapping the group that is already highlighted does nothing.
			Products pro = mProducts.get(position);
			if(pro != hoverProduct){
				pro.setHover(true);
				if(pro != hoverProduct && hoverProduct != null)
					hoverProduct.setHover(false);
				hoverProduct = pro;
				
				// Scrolling the expandable list to the group also fires onScroll, which highlights
				// the same group again.
				expand.setSelectedGroup(position);
			}
		}
		
	};
	
	OnScrollListener onScroll = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			ExpandableListView exList = (ExpandableListView)view;
			// The first visible flat row is mapped back to a group. gid is -1 when that row
			// belongs to no group, and then the highlight is left alone. This runs on every scroll
			// frame, so setHover has to stay cheap and repeatable.
			long value =  exList.getExpandableListPosition(firstVisibleItem);
			int gid = ExpandableListView.getPackedPositionGroup(value);
			int cid = ExpandableListView.getPackedPositionChild(value);
			
			if(gid > -1){
				Products pro = (Products) expAdapter.getGroup(gid);
				pro.setHover(true);
				if(pro != hoverProduct && hoverProduct != null)
					hoverProduct.setHover(false);
				hoverProduct = pro;
			}
		}
	};
	
	OnClickListener onBack = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			StoreDcHome.this.finish();
		}
	};
	
	OnClickListener onSelected = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			saveOrder();
		}
	};
	
	private void saveOrder(){
		String orderStr = convertToJSon();
		// The string is empty only when building the JSON threw. With no selections it is still
		// the order object, with an empty orderDetail array.
		if(orderStr == null || orderStr.length() == 0)
		{
			Toast.makeText(this, "选择相关信息", 1000).show();
			return;
		}
		Intent intent;
		// Business types 0, 1 and 2 open YdComfirm, DcComfirm and WmComfirm; any other value opens
		// nothing. Each screen gets the rebuilt order and the unchanged businessInfo.
		if(businessType == 0){
			intent = new Intent(this,YdComfirm.class);
			intent.putExtra("orderInfo", orderStr);
			intent.putExtra("businessInfo", businessInfo);
			startActivity(intent);
		}else if(businessType == 1){
			intent = new Intent(this,DcComfirm.class);
			intent.putExtra("orderInfo", orderStr);
			intent.putExtra("businessInfo", businessInfo);
			startActivity(intent);
		}else if(businessType ==2){
			intent = new Intent(this,WmComfirm.class);
			intent.putExtra("orderInfo", orderStr);
			intent.putExtra("businessInfo", businessInfo);
			startActivity(intent);
		}
	}
	
	private String convertToJSon(){
		String res = "";
		try {
			JSONArray jDetail = new JSONArray();
			saveOrderDetail(jDetail);
			// put replaces any earlier orderDetail, so pressing the button again rebuilds the list
			// rather than appending to it. jOrderInfo itself is changed and reused.
			jOrderInfo.put("orderDetail", jDetail);
			res = jOrderInfo.toString();
		} catch (Exception e) {
		}
		return res;
	}
	private void saveOrderDetail(JSONArray jDetail){
		if(jDetail == null)
			return ;
		
		// Writes one entry per item in each group's selection list, in group order and then
		// selection order. caiCount carries the quantity and parentName the group name. A failing
		// item is skipped and the rest still export.
		for(int i = 0; i < mProducts.size(); ++i)
		{
			if(mProducts.get(i).selArray == null)
				continue;
			for(int j = 0; j < mProducts.get(i).selArray.size(); ++j)
			{
				CaiInfo caiInfo = mProducts.get(i).selArray.get(j);
				try {
					JSONObject jCai = new JSONObject();
					jCai.put("parentName", caiInfo.parent.name);
					jCai.put("caiCount", caiInfo.caiCount);
					jCai.put("id", caiInfo.id);
					jCai.put("nlaudAmount", caiInfo.nlaudAmount);
					jCai.put("creserveDesc", caiInfo.creserveDesc);
					jCai.put("picid", caiInfo.picid);
					jCai.put("cnote", caiInfo.cnote);
					jCai.put("cdistritutionDesc", caiInfo.cdistritutionDesc);
					jCai.put("ntakeaway", caiInfo.ntakeaway);
					jCai.put("nprice", caiInfo.nprice);
					jCai.put("norder", caiInfo.norder);
					jCai.put("ndiscount", caiInfo.ndiscount);
					jCai.put("cunit", caiInfo.cunit);
					jCai.put("cname", caiInfo.cname);
					jDetail.put(jCai);
				} catch (Exception e) {
				}
			}
		}
	}
	//////////////////////////////List View
	private class StoreListAdapter extends BaseAdapter{
		
		/**
		 * Side-list adapter over the shared group list. It reuses rows through the ListCell tag
		 * and lets Products.setView paint each row and remember which group that row now shows.
		 */
		private ArrayList<Products> mArray;
		public  StoreListAdapter(ArrayList<Products> array){
			mArray = array;
		}
		@Override
		public int getCount() {
			return mArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListCell listcell = null;
			if(convertView == null)
			{
				convertView = LayoutInflater.from(StoreDcHome.this).inflate(R.layout.store_cai_list_cell, null);
				listcell = new ListCell();
				listcell.bgLayout = convertView.findViewById(R.id.bg_layout);
				listcell.title = (TextView)convertView.findViewById(R.id.cai_name);
				listcell.count = (TextView)convertView.findViewById(R.id.count);
				
				convertView.setTag(listcell);
			}
			else
			{
				listcell = (ListCell) convertView.getTag();
			}
			mArray.get(position).setView(listcell);
			return convertView;
		}
		
	}
	
	public class ListCell{
		/**
		 * pro records which group last bound this recycled row, so Products can check it before
		 * repainting.
		 */
		View bgLayout;
		TextView title;
		TextView count;
		Products pro;
	}
	
	////////////////////////////////expand view
	private class StoreExpandAdater extends BaseExpandableListAdapter{
		

		/**
		 * Expandable adapter over the same list: groups are Products and children are their
		 * CaiInfo items. Ids are plain positions, which is why hasStableIds returns false.
		 */
		private ArrayList<Products> mArray;
		public  StoreExpandAdater(ArrayList<Products> array){
			mArray = array;
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}

		
		@Override
		public int getGroupCount() {
			return mArray.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mArray.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mArray.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mArray.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			ExpTitle cell = null;
			if(convertView == null)
			{
				convertView = LayoutInflater.from(StoreDcHome.this).inflate(R.layout.store_dc_exp_parent_cell, null);
				cell = new ExpTitle();
				cell.title = (TextView)convertView.findViewById(R.id.cai_name);
				convertView.setTag(cell);
			}
			else
			{
				cell = (ExpTitle)convertView.getTag();
			}
			cell.title.setText(mArray.get(groupPosition).name);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			CaiCell cell;
			if(convertView == null)
			{
				convertView = LayoutInflater.from(StoreDcHome.this).inflate(R.layout.store_dc_exp_child_cell, null);
				cell = new CaiCell();
				cell.caiImg = (ImageView)convertView.findViewById(R.id.img);
				cell.cai_name = (TextView)convertView.findViewById(R.id.cai_name);
				cell.xiaoliang = (TextView)convertView.findViewById(R.id.xiaoliang);
				cell.danjia = (TextView)convertView.findViewById(R.id.danjia);
				cell.tianjia = (Button)convertView.findViewById(R.id.tianjia);
				cell.tiajiaLayout =  convertView.findViewById(R.id.tiajia_layout);
				cell.jian = (Button)convertView.findViewById(R.id.jian);
				cell.count = (TextView)convertView.findViewById(R.id.count);
				cell.jia = (Button)convertView.findViewById(R.id.jia);
				
				convertView.setTag(cell);
			}
			else
			{
				cell = (CaiCell) convertView.getTag();
			}
			if(cell != null)
			{
				// Binding sets cell.cai, so the listener below reads finalCell.cai at click time
				// and opens the big image on whichever item the recycled row shows then.
				mArray.get(groupPosition).get(childPosition).setView(cell);
				final CaiCell finalCell = cell;
				cell.caiImg.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {
						bigImageView.show();
						bigImageView.selectById(finalCell.cai.id);
					}
				});
			}
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are not selectable; their image and buttons handle their own clicks.
			return false;
		}

		private class ExpTitle{
			TextView title;
		}
		
	}
	
	
	//////////////////////////////Big Image
	public StoreDcBigImageItem getNewBigImageItem(){
		// The big image item is an inner class that needs this activity to inflate its layout, so
		// it is built through this method.
		return new StoreDcBigImageItem();
	}
	
	/**
	 * Extends CaiCell so that CaiInfo can fill it through the same field names as a list row; view
	 * holds the inflated root.
	 */
	class StoreDcBigImageItem extends CaiCell{
		public View view;
		public StoreDcBigImageItem(){
			super();
			init();
		}
		public void init(){
			view = LayoutInflater.from(StoreDcHome.this).inflate(R.layout.store_dc_big_image_cell, null);
			caiImg = (ImageView)view.findViewById(R.id.img);
			cai_name = (TextView)view.findViewById(R.id.cai_name);
			xiaoliang = (TextView)view.findViewById(R.id.xiaoliang);
			danjia = (TextView)view.findViewById(R.id.danjia);
			tianjia = (Button)view.findViewById(R.id.tianjia);
			tiajiaLayout =  view.findViewById(R.id.tiajia_layout);
			jian = (Button)view.findViewById(R.id.jian);
			count = (TextView)view.findViewById(R.id.count);
			jia = (Button)view.findViewById(R.id.jia);
		}

	}
	
	class Products{
		String id;
		String name;
		/**
		 * caiArray holds every item in the group. selArray holds the items whose quantity has gone
		 * above zero; onTianjia adds each one once, and onJian removes it when its count returns
		 * to zero.
		 */
		public ArrayList<CaiInfo> caiArray;
		ArrayList<CaiInfo> selArray;
		int count = -1;
		boolean hover = false;
		ListCell cell;
		
		public Products(String id ,String name){
			this.id = id;
			this.name = name;
			caiArray = new ArrayList<CaiInfo>();
			selArray = new ArrayList<CaiInfo>();
		}
		
		
		public int size(){
			return caiArray.size();
		}
		public CaiInfo get(int i){
			return caiArray.get(i);
		}
		public void add(CaiInfo cai){
			caiArray.add(cai);
		}
		
		/**
		 * Called on every bind, so it repaints the whole row from stored state: highlight colours
		 * come from hover, and the count badge hides when no item is selected.
		 */
		public void setView(ListCell cell){
			this.cell = cell;
			this.cell.pro = this;
			this.cell.title.setText(name);
			this.cell.bgLayout.setTag(id);
			if(hover)
			{
				this.cell.bgLayout.setBackgroundColor(Color.parseColor("#46bc62"));
				this.cell.title.setTextColor(Color.parseColor("#FFFFFF"));
			}
			else
			{
				this.cell.title.setTextColor(Color.parseColor("#999999"));
				this.cell.bgLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
			}
			
			if(selArray.size() == 0)
				this.cell.count.setVisibility(View.GONE);
			else
			{
				this.cell.count.setVisibility(View.VISIBLE);
				this.cell.count.setText(String.valueOf(selArray.size()));
			}
		}
		
		public void setHover(Boolean hover){
			// The flag is stored even without a bound row, so the next setView paints it. The live
			// row is repainted only while it still shows this group, because rows are recycled.
			this.hover = hover;
			if(cell != null && id.equals(cell.pro.id))
			{
				if(hover)
				{
					cell.bgLayout.setBackgroundColor(Color.parseColor("#46bc62"));
					cell.title.setTextColor(Color.parseColor("#FFFFFF"));
				}
				else
				{
					cell.bgLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
					cell.title.setTextColor(Color.parseColor("#999999"));
				}
			}
		}
		
		public void addSelectCai(CaiInfo cai,Boolean add){
			// A null item is ignored. Each add or removal also moves the header count by one, and
			// the row badge is updated only when the bound row still shows this group.
			if(cai != null )
			{
				if(add){
					selArray.add(cai);
					addCaiTypeCount(1);
				}
				else{
					selArray.remove(cai);
					addCaiTypeCount(-1);
				}
				
				if(selArray.size() == 0){
					if(cell != null && id.equals(cell.pro.id))
						cell.count.setVisibility(View.GONE);
				}else{
					if(cell != null && id.equals(cell.pro.id)){
						cell.count.setVisibility(View.VISIBLE);
						cell.count.setText(String.valueOf(selArray.size()));
					}
				}
			}
		}
		
	}
	
	class CaiCell{
		public CaiInfo cai;
		public ImageView caiImg;
		public TextView cai_name;
		public TextView xiaoliang;
		public TextView danjia;
		public Button tianjia;
		public View tiajiaLayout;
		public Button jian;
		public TextView count;
		public Button jia;
		
		public void setData(CaiInfo info){
			// Links both ways: the item remembers its latest row, and the row's cai tells later
			// handlers which item it shows now, since recycled rows change owner.
			cai = info;
			cai.cell = this;
		}
	}
	
	class CaiInfo{
		/**
		 * cell is the last list row this item was bound to and item is its big image view;
		 * caiCount is the chosen quantity and starts at 0.
		 */
		CaiCell cell;
		StoreDcBigImageItem item;
		Products parent;
		
		int caiCount ;
		String id;
		String nlaudAmount ;
		String creserveDesc;
		String picid ;
		String cnote ;
		String cdistritutionDesc ;
		String ntakeaway ;
		String nprice ;
		String ndiscount ;
		String norder;
		String cunit;
		String cname;

		public CaiInfo(Products parent){
			this.parent = parent;
			caiCount = 0;
		}
		public void setView(CaiCell cell){
			// Both views share this item's three listener objects, so a press in either place
			// changes the same caiCount. The add button shows at quantity 0; above that the minus,
			// count and plus layout shows instead.
			cell.setData(this);
		
			loadImage();
			
			cell.cai_name.setText(cname);
			cell.xiaoliang.setText("销量:" + nlaudAmount +"份");
			cell.danjia.setText("¥"+nprice + "元");
			cell.count.setText(String.valueOf(caiCount));
			
			if(caiCount > 0)
			{
				cell.tianjia.setVisibility(View.GONE);
				cell.tiajiaLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				cell.tianjia.setVisibility(View.VISIBLE);
				cell.tiajiaLayout.setVisibility(View.GONE);
			}
			
			cell.tianjia.setOnClickListener(onTianjia);
			cell.jian.setOnClickListener(onJian);
			cell.jia.setOnClickListener(onJia);
		}
		
		public void setItem(StoreDcBigImageItem item){
			
			item.setData(this);
			this.item = item;
			// Loads the picture at 200 by 200 through the application object, unlike list rows,
			// which go through loadImage and its file cache.
			XetApplication.getInstance().loadImageDP(item.caiImg, picid, 200, 200);
			
			item.cai_name.setText(cname);
			item.xiaoliang.setText("已售："+nlaudAmount +"份");
			item.danjia.setText( "" + nprice);
			item.count.setText(String.valueOf(caiCount));
			
			if(caiCount > 0)
			{
				item.tianjia.setVisibility(View.GONE);
				item.tiajiaLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				item.tianjia.setVisibility(View.VISIBLE);
				item.tiajiaLayout.setVisibility(View.GONE);
			}
			
			item.tianjia.setOnClickListener(onTianjia);
			item.jian.setOnClickListener(onJian);
			item.jia.setOnClickListener(onJia);
		}
		
		private void loadImage(){
			// The placeholder is set first so a recycled row never shows the previous item's
			// picture while this one loads.
			cell.caiImg.setImageDrawable(getResources().getDrawable(R.drawable.an_global_buss_bg_1));
			if(picid == null || picid.length() == 0)
				return;
			if(!SystemUtil.loadBitmap(cell.caiImg,LocalPath.getLocalDir("/StoreDcCache"), picid)){
				// On a cache miss the picture is fetched at 48 dp converted to pixels. At density
				// 2.0 that is 96 by 96, sent as dpi "96*96" and saved under picid in the
				// StoreDcCache folder.
				float scale = StoreDcHome.this.getResources().getDisplayMetrics().density;
				int height = (int)(48*scale);
				int width = (int)(48*scale);
				String pix = String.valueOf(width) + "*" + String.valueOf(height);
				
				new FileHttpPackage(){
					@Override
					public void onProgress(FileHttpMessage msg) {
						
					}
					@Override
					public void onResponse(FileHttpMessage msg) {
						// By the time the response arrives the row may show another item, so the
						// picture is drawn only if the row's current item still has this id.
						if(msg.getCode() == 0 && cell.cai.id.equals(id)){
							SystemUtil.loadBitmap(cell.caiImg,LocalPath.getLocalDir("/StoreDcCache"), picid);
						}
					}
					
				}.setUrl("/homeController.do?getPicByIdAndDpi")
				.addParam("picId", picid)
				.addParam("dpi", pix)
				.setLocalDir(LocalPath.getLocalDir("/StoreDcCache/"))
				.setLocalName(picid)
				.commit();
			}
		}
		
		OnClickListener onTianjia  = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Runs from the add button, which shows only at quantity 0, so the count goes to 1
				// and the item joins its group's selection. item is used without a check, so
				// setItem must have run first, and nprice must parse as a number.
				++caiCount;
				// shown is false when the row was recycled for another item; in that case only the
				// big image view is updated.
				boolean shown = cell != null && cell.cai == CaiInfo.this;
				if(caiCount > 0)
				{
					if(shown)
					{
						cell.tianjia.setVisibility(View.GONE);
						cell.tiajiaLayout.setVisibility(View.VISIBLE);
					}
					
					item.tianjia.setVisibility(View.GONE);
					item.tiajiaLayout.setVisibility(View.VISIBLE);
					
					parent.addSelectCai(CaiInfo.this,true);
					addRmbTotal(Double.parseDouble(nprice));
				}else
				{
					if(shown)
					{
						cell.tianjia.setVisibility(View.VISIBLE);
						cell.tiajiaLayout.setVisibility(View.GONE);
					}
					
					item.tianjia.setVisibility(View.VISIBLE);
					item.tiajiaLayout.setVisibility(View.GONE);
					parent.addSelectCai(CaiInfo.this,false);
				}
				if(shown)
					cell.count.setText(String.valueOf(caiCount));
				item.count.setText(String.valueOf(caiCount));
			}
		};
		
		OnClickListener onJian = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The price is subtracted before the clamp. With price 12.5 and quantity 2, two
				// presses leave quantity 0 and take off 25. The second press also switches back to
				// the add button and drops the item from the selection.
				--caiCount;
				addRmbTotal(-Double.parseDouble(nprice));
				boolean shown = cell != null && cell.cai == CaiInfo.this;
				if(caiCount <= 0)
				{
					caiCount = 0;
					if(shown)
					{
						cell.tianjia.setVisibility(View.VISIBLE);
						cell.tiajiaLayout.setVisibility(View.GONE);
					}
					
					item.tianjia.setVisibility(View.VISIBLE);
					item.tiajiaLayout.setVisibility(View.GONE);
					
					parent.addSelectCai(CaiInfo.this,false);
				}
				if(shown)
					cell.count.setText(String.valueOf(caiCount));
				item.count.setText(String.valueOf(caiCount));
			}
		};
		OnClickListener onJia = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the quantity and the total change here; the item already joined the
				// selection when its add button was pressed.
				++caiCount;
				

				addRmbTotal(Double.parseDouble(nprice));
				if(cell != null && cell.cai == CaiInfo.this)
					cell.count.setText(String.valueOf(caiCount));
				item.count.setText(String.valueOf(caiCount));
			}
		};
	}

}
