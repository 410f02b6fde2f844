/*
 * A fragment showing one ranking list, either merchants (type 0) or products (type 1), chosen by
 * its "id" and "type" arguments. It posts listId, listType and the device coordinates to
 * showListDetail, replaces rankList with the returned array, and lets RankAdapter draw a header
 * row with the list's title and content followed by one row per entry. Pull-to-refresh, load-more
 * and a CircleNotify broadcast received while started all go through updateDataFromService.
 * mPageNo decides which completion the pull list is told about. Tapping a row opens the merchant
 * or product screen for that entry.
 */
package com.ixdemex.view.mall.rank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.BorderData;
import com.ixdemex.service.MsgService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.order.OrdMakeCelView;
import com.ixdemex.view.mall.order.OrderMakeData;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sj.ShJiaHome;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankList extends Fragment {
	int mPageNo;
	RankAdapter mAdapter;
	PullDownListView pullList;
	XetBaseActivity hallHome;
	MsgBroadcast msgBroadcast;

	/**
	 * Starts empty, so the adapter shows only the header row until the first response; each
	 * response replaces it rather than appending.
	 */
	JSONArray rankList = new JSONArray();
	String id;
	int type;
	String title;
	String content;
	View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.circle_self_mail_layout, container, false);
		init();
		return rootView;
	}
	
	
	@Override
	public void onStart(){
		// Registered here and unregistered in onStop, so the receiver only runs between these two
		// callbacks.
		msgBroadcast = new MsgBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixdemex.view.circle.CircleNotify");
		getActivity().registerReceiver(msgBroadcast, filter);
		
		// Sends a BorderData naming the CircleNotify action; onStop sends the same broadcast with
		// null info before unregistering.
		Intent intent =new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("notifyBorderInfo",new BorderData(4,"com.ixdemex.view.circle.CircleNotify",null));
		intent.putExtra("notifyBorderBundle",bundle);
		intent.setAction("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
		getActivity().sendBroadcast(intent);
		super.onStart();
	}
	
	@Override
	public void onStop(){
		Intent intent =new Intent();
		Bundle bundle=new Bundle();
		bundle.putSerializable("notifyBorderInfo",null);
		intent.putExtra("notifyBorderBundle",bundle);
		intent.setAction("com.igexin.sdk.action.YOUR_GETUI_APP_ID");
		getActivity().sendBroadcast(intent);
		
		getActivity().unregisterReceiver(msgBroadcast);
		super.onStop();
	}

	/**
	 * Requires arguments with "id" and "type", and a host activity that is an XetBaseActivity, or
	 * the cast fails.
	 */
	private void init() {
		id=getArguments().getString("id");
		type=getArguments().getInt("type");
		
		hallHome=(XetBaseActivity) getActivity();
		mAdapter=new RankAdapter();
		pullList = (PullDownListView) rootView.findViewById(R.id.pull_list);
		pullList.setDividerHeight(0);	
		pullList.setCanRefresh(true);
		pullList.setCanLoadMore(true);
		pullList.setOnRefreshListener(onRefresh);		
		pullList.setOnLoadListener(onLoad);
		pullList.setAdapter(mAdapter);
		pullList.setOnItemClickListener(onItemClick);
		
		//更新动态通知个数
		MsgService.setNotifyMail("0");
		Intent intent=new Intent();
		intent.setAction("com.ixdemex.view.hall.HallHome");
		getActivity().sendBroadcast(intent);
		
		initData();
	}


	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refreshData();
		}

	};

	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			loadData();
		}
	};

	/**
	 * A first load shows the blocking loading message; refreshData and loadData use the lighter
	 * indicator instead.
	 */
	private void initData() {
		mPageNo=1;
		updateDataFromService(true);
	}
	
	private void refreshData() {
		mPageNo=1;
		updateDataFromService(false);
	}
	
	/**
	 * Moves to the next page, so the response ends with onLoadMoreComplete rather than
	 * onRefreshComplete.
	 */
	private void loadData() {
		mPageNo++;
		updateDataFromService(false);
	}
	
	/**
	 * getItemId returns the position, so id 0 is the header; id 3 reads rankList index 2.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(id>0){
				JSONObject pr=rankList.optJSONObject((int)id-1);//减去第一行头部文件
				if(type==0){//商家
					Intent intent = new Intent(getActivity(), ShJiaHome.class);
					intent.putExtra("id",pr.optString("ID"));
					intent.putExtra("name", pr.optString("CNAME"));
					startActivity(intent);
				}else if(type==1){
					Intent intent = new Intent(getActivity(), SpDetail.class);
					intent.putExtra("goodsId",pr.optString("ID"));
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * needLoadShow chooses between showLoading and showNoLoading; the empty-list layout is hidden
	 * until the response shows it is needed.
	 */
	private void updateDataFromService(final Boolean needLoadShow) {
		if(needLoadShow){
			hallHome.showLoading("正在加载...");
		}else{
			hallHome.showNoLoading();
		}
		hallHome.showNoneLayout(false);
		new AsyHttpReqPackage() {
			
			@Override
			public void onResponse(AsyHttpMessage msg) {
				// The empty check and notifyDataSetChanged run even when the code is not 0, so a
				// failure leaves the previous rows shown.
				hallHome.hiddenLoading();
				if(msg.getCode()==0){
					updateView(msg.getData());
				}
				if(rankList.length()==0) {
					hallHome.showNoneLayout(true);
				}
				mAdapter.notifyDataSetChanged();
				// Page 1 means a first load or refresh, so the refresh indicator is closed; later
				// pages close load-more.
				if(mPageNo == 1)
					pullList.onRefreshComplete();
				else
					pullList.onLoadMoreComplete();
			}
		}.
		setUrl("/v2/client.do?showListDetail").
		addParam("listId",id).
		addParam("listType",type).
		addParam("longitude", String.valueOf(XetApplication.getInstance().lon)).
		addParam("latitude", String.valueOf(XetApplication.getInstance().lat))
		.commit();
	}
	
	/**
	 * Ignores an empty body; on success it takes TITLE and CONTENT from listInfo, then
	 * proListDetail, falling back to businessListDetail when that is empty. Any exception, such as
	 * a missing key, is swallowed, leaving fields set before it updated and rankList unchanged.
	 * The host activity must be a RankActivity.
	 */
	private void updateView(String result) {
		if(result==null || result.length()==0) return;
		JSONObject jRoot;
		try {
			jRoot = new JSONObject(result);
			if(jRoot.optBoolean("success")){
				JSONObject jobj = jRoot.optJSONObject("listInfo");
				title = jobj.getString("TITLE");
				content = jobj.getString("CONTENT");
				
				rankList = jRoot.getJSONArray("proListDetail");
				if(rankList.length() == 0)
					rankList = jRoot.getJSONArray("businessListDetail");
				
				((RankActivity)getActivity()).setTitle(title);
			}
		} catch (Exception e) {}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Distance is shown as blank at 0 or below, whole metres under 1000 (350.7 gives "350m"),
	 * otherwise kilometres to one decimal (1234 gives "1.2km", 12345678 gives "12,345.7km").
	 */
	private OrderMakeData convertSJData(JSONObject data) {
		OrderMakeData orderMakeData = new OrderMakeData();
		double dis;
		orderMakeData.setId(data .optString("ID"));
		dis = data.optDouble("DISTANCE");
		if(dis<=0.0){
			orderMakeData.setDistance("");
		}else if(dis<1000.0){
			orderMakeData.setDistance(String.valueOf((int)dis)+"m");
		}else{
			DecimalFormat df=new DecimalFormat("###,###.#");
			orderMakeData.setDistance(df.format(dis/1000.0)+"km");
		}
		orderMakeData.setCookLabel(data.optString("COOK_LABEL"));
		orderMakeData.setcAddress(data.optString("CADDRESS1"));
		orderMakeData.setcLongitude(data.optString("CLONGITUDE"));
		orderMakeData.setcLatitude(data.optString("CLATITUDE"));
		orderMakeData.setNoutorder(data.optInt("NOUTORDER"));
		orderMakeData.setNlaudAmout(data.optInt("NLAUD_AMOUNT"));
		orderMakeData.setCcookingStyle(data.optString("CCOOKING_STYLE"));
		orderMakeData.setPicId(data.optString("PIC_ID"));
		orderMakeData.setcName(data.optString("CNAME"));
		orderMakeData.setRowNum(data.optInt("ROWNUM_"));
		orderMakeData.setNreserve(data.optInt("NRESERVE"));
		orderMakeData.setNorder(data.optInt("NORDER"));
		orderMakeData.setnPay(data.optString("NPAY"));
		orderMakeData.setDisCount(data.optInt("NASSESSMENT_AMOUNT"));
		return orderMakeData;
	}
	
	/**
	 * Converts the merchant JSON and hands the row holder to OrderMakeData.setView.
	 */
	public void setSJView(OrdMakeCelView ord, JSONObject data) {
		OrderMakeData orderMakeData = convertSJData(data);
			//订单显示对象，获取订单显示布局占用
			orderMakeData.setView(ord);
	}
	


	/**
	 * Adds one header row ahead of the entries, so entry n sits at position n + 1.
	 */
	class RankAdapter extends BaseAdapter {
		public RankAdapter() {
		}

		@Override
		public int getCount() {
			return rankList.length()+1;
		}

		@Override
		public Object getItem(int i) {
			return rankList.optJSONObject(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}
		
		 /**
		  * Header and rows use separate view types, so a recycled header is never handed to the
		  * row branch.
		  */
		 @Override 
	     public int getViewTypeCount(){
	        return 2;
	     }  
	      
		 @Override 
	     public int getItemViewType(int position){
	        if(position==0){  
	            return 0;  
	        }else{
	            return 1;  
	        } 
	     }

		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			View view=convertView;
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			// The header is inflated afresh on each call, so it always shows the latest title and
			// content.
			if(i==0){
				view=inflater.inflate(R.layout.cell_rank_head,null);
				TextView viewText=(TextView)view.findViewById(R.id.title);
				viewText.setText(title);
				viewText=(TextView)view.findViewById(R.id.content);
				viewText.setText(content);
			}else{
				JSONObject data=rankList.optJSONObject(i-1);
				// Rows reuse convertView and keep their holder in the view's tag, built only when
				// there is nothing to recycle.
				if(type==0){
					OrdMakeCelView ord;
					if(view==null){
						ord=new OrdMakeCelView();
						view=inflater.inflate(R.layout.cell_rank_sj,null);
						ord.head=(ImageView) view.findViewById(R.id.dt);
						ord.dm=(TextView) view.findViewById(R.id.dm);
						ord.ydState=(ImageView) view.findViewById(R.id.yd_state);
						ord.dcState=(ImageView) view.findViewById(R.id.dc_state);
						ord.wmState=(ImageView) view.findViewById(R.id.wm_state);
						ord.ddz=(TextView)view.findViewById(R.id.ddz);
						
						ord.jl=(TextView) view.findViewById(R.id.jl);
						ord.dlx=(TextView)view.findViewById(R.id.dlx);
						ord.rj=(TextView)view.findViewById(R.id.rj);
						ord.comm_icon = (ImageView)view.findViewById(R.id.comm_icon);
						ord.comm_count = (TextView) view.findViewById(R.id.comm_count);
						ord.like_icon = (ImageView)view.findViewById(R.id.like_icon);
						ord.like_count = (TextView)view.findViewById(R.id.like_count);
						ord.recommend = (TextView)view.findViewById(R.id.recommend);
						view.setTag(ord);
					}else{
						ord=(OrdMakeCelView)view.getTag();
					}
					setSJView(ord,data);
					// The recommendation text is set after setSJView, so REMARK is what this field
					// shows.
					ord.recommend.setText(data.optString("REMARK"));
				}else if(type==1){
					SPHolder holder;
					if (view == null) {
						holder = new SPHolder();
						view = inflater.inflate(R.layout.cell_rank_sp, null);
						holder.initView(view);
						view.setTag(holder);
					} else {
						holder = (SPHolder) view.getTag();
					}
					holder.setData(data);
				}
			}
			return view;
		}
	}
	
	/**
	 * Holds the views of one product row so a recycled row can be refilled without lookups.
	 */
	private class SPHolder {
		ImageView imgView;
		TextView titleView;
		TextView salePriceView;
		TextView marketPriceView;
		TextView saleCountView;
		TextView likeCountView;
		
		public void initView(View rootView) {
			imgView = (ImageView) rootView.findViewById(R.id.img);
			titleView = (TextView) rootView.findViewById(R.id.title);
			salePriceView = (TextView) rootView.findViewById(R.id.sale_price);
			marketPriceView = (TextView) rootView.findViewById(R.id.market_price);
			saleCountView = (TextView) rootView.findViewById(R.id.sale_count);
			likeCountView = (TextView) rootView.findViewById(R.id.like_count);
		}

		public void setData(JSONObject data) {
			// The tag records which picture this row wants now; the download callback compares
			// against it.
			String picId = data.optString("PICID");
			imgView.setTag(R.id.pic_id, picId);
			if(!loadImage(imgView, picId))
				loadImageByNet(imgView, picId);
			titleView.setText(data.optString("CNAME"));
			salePriceView.setText(String.format("%s元/份", data.optString("NSALE_PRICE")));
			marketPriceView.setText(data.optString("NMARKET_PRICE"));
			// The market price is drawn struck through next to the sale price.
			marketPriceView.getPaint().setFlags(Paint. STRIKE_THRU_TEXT_FLAG );
			saleCountView.setText(String.format("已售%d袋", data.optInt("NSALE_AMOUNT")));
			likeCountView.setText(data.optString("NLAUD_AMOUNT"));
		}
		/**
		 * Returns true when the cached bitmap loaded; otherwise it shows the placeholder and
		 * returns false, which triggers a download.
		 */
		private Boolean loadImage(ImageView img, String pic_id){
			Boolean res = false;
			if(!SystemUtil.loadBitmap(img, LocalPath.getLocalDir("/imgCache"), pic_id))
				img.setImageDrawable(img.getResources().getDrawable(R.drawable.an_global_buss_bg_2));
			else
				res = true;
			return res;
		}
		
		/**
		 * Requests a 60dp square in pixels, e.g. density 2.0 gives "120*120"; an empty or null
		 * picId is not fetched.
		 */
		private void loadImageByNet(final ImageView imageView, final String picId) {
			if(picId==null || picId.length()==0) return;
			float scale = imageView.getResources().getDisplayMetrics().density;
			int pHeight = (int) (60 * scale);
			int pWidth = (int) (60 * scale);
			String pix = String.valueOf(pWidth) + "*"
					+ String.valueOf(pHeight);
			new FileHttpPackage() {

				@Override
				public void onProgress(FileHttpMessage msg) {
				}

				@Override
				public void onResponse(FileHttpMessage msg) {
					// A recycled row may have been given another product while this one downloaded.
					if (msg.getCode() == 0 && picId.equals(imageView.getTag(R.id.pic_id))) {
						// The file is saved into the image cache under picId, so reloading from
						// the cache shows it.
						loadImage(imageView, picId);
					}

				}

			}.setUrl("/homeController.do?getPicByIdAndDpi")
					.addParam("picId", picId).addParam("dpi", pix)
					.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
					.setLocalName(picId).commit();
		}

	}
	

	public class MsgBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any CircleNotify broadcast reloads page 1 with the loading message shown.
			initData();
		}
	}
}
