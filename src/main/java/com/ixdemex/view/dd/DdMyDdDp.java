/*
 * Fetches the current user's mall orders from the server page by page and shows them in a
 * pull-to-refresh list inside a DdHome activity, whose loading and empty-state views it drives.
 * The field pageNo is shared state: initData and refreshData reset it to 1, loadData increments
 * it, and the response callback reads it to decide whether to clear the list, which completion to
 * signal, and whether to step back after a failed page. Each row is bound by DdData.setView, which
 * chooses the visible action buttons from the order's status. Those buttons post pay, refund,
 * confirm, cancel or return requests; successful confirm, cancel and return requests reload from
 * page 1, and pay and refund responses are rewrapped into a credential for PaymentHome.
 */
package com.ixdemex.view.dd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.comment.SpCommentEditHome;
import com.ixdemex.view.payment.PaymentHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DdMyDdDp extends Fragment{
	View rootView;
	ArrayList<DdData> ddDataArray;
	/**
	 * Page number of the most recent request; when it is 1, the next response replaces the list
	 * instead of appending to it.
	 */
	int pageNo;
	PullDownListView pullList;
	DdAdapter adapter;
	private UMSocialService mController = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.dd_case_home_layout, container, false);
		
		((DdHome)getActivity()).hiddenLoading();
		init();
		return rootView;
	}
	//初始化
	private void init(){
		ddDataArray = new ArrayList<DdData>();
		// The adapter holds this same list object, so appending to ddDataArray and calling
		// notifyDataSetChanged is enough to refresh the rows.
		adapter = new DdAdapter(ddDataArray);

		pullList = (PullDownListView) rootView.findViewById(R.id.pull_list);
		
		pullList.setDividerHeight(0);
		pullList.setCanLoadMore(true);
		pullList.setCanRefresh(true);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoad);
		pullList.setAdapter(adapter);
		// Only the first load passes true, so only it shows the blocking loading message; refresh
		// and load-more rely on the list's own indicators.
		initData();
	}
	private void initData(){
		pageNo = 1;
		updateDataFromService(true);
	}
	//头部列表下拉刷新
	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refreshData();
		}
	};
	private void refreshData(){
		pageNo = 1;
		updateDataFromService(false);
	}
	//底部列表下拉加载
	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			loadData();
		}
	};
	private void loadData(){
		// Incremented before the request is sent; the callback steps it back if the page fails, so
		// the same page is asked for again next time.
		pageNo++;
		updateDataFromService(false);
	}
	private void updateDataFromService(Boolean needLoadShow){
		if(needLoadShow)
			((DdHome)getActivity()).showLoading("正在加载");
		else 
			((DdHome)getActivity()).showNoLoading();
		((DdHome)getActivity()).showNoneLayout(false);
		new AsyHttpReqPackage() {
			public void onResponse(AsyHttpMessage msg) {
				// If the fragment has been detached by the time the response arrives, the callback
				// returns at once without touching the views.
				if(getActivity() == null) return;
				// The list is cleared when the response arrives, not when the request is sent, so
				// old rows stay visible during a refresh. On a failed page-1 response the list is
				// still cleared, which then shows the empty layout.
				if(pageNo == 1) ddDataArray.clear();
				((DdHome)getActivity()).hiddenLoading();
				if(msg.getCode() == 0) updateViewData(msg.getData());
				if(ddDataArray.size()==0) ((DdHome)getActivity()).showNoneLayout(true);
				adapter.notifyDataSetChanged();
				if(pageNo == 1) pullList.onRefreshComplete();
				else pullList.onLoadMoreComplete();
				// Example: page 2 is showing and load-more sets pageNo to 3; if that request
				// fails, pageNo drops back to 2, so the next load-more asks for page 3 again.
				if(msg.getCode() != 0 && pageNo > 1) pageNo--;
			}
		}
		.setUrl("/mallInfoController.do?getMallOrderByUserId")
		.addParam("userId", AccountService.getUserId())
		.addParam("pageNo", String.valueOf(pageNo))
		.addParam("status", String.valueOf(5))
		.commit();
	}
	/**
	 * Expects a JSON object whose "orderInfo" array holds one object per order. A parse failure is
	 * swallowed, so no rows are added and the list keeps whatever it held.
	 */
	private void updateViewData(String data){
		try{
			JSONObject json = new JSONObject(data);
			JSONArray jsonArray = json.optJSONArray("orderInfo");
			// A missing "orderInfo" adds no rows; on page 1 this leaves the list empty and the
			// empty layout appears.
			if(jsonArray != null){
				for(int i=0; i<jsonArray.length(); i++){
					ddDataArray.add(new DdData(jsonArray.optJSONObject(i)));
				}
			}
		}catch(Exception e){
			
		}
	}
	//列表适配器
	private class DdAdapter extends BaseAdapter {
		private ArrayList<DdData> mArray;
		/**
		 * Keeps a reference to the fragment's list rather than a copy, so changes to ddDataArray
		 * are seen here.
		 */
		public DdAdapter(ArrayList<DdData> array){
			mArray = array;
		}
		public int getCount() {
			return mArray.size();
		}
		public Object getItem(int i) {
			return mArray.get(i);
		}
		public long getItemId(int i) {
			// The position doubles as the item id; ids are not stable across refreshes.
			return i;
		}
		public View getView(int i, View view, ViewGroup viewGroup) {
			DdDataView cell;
			// Inflates and looks up the child views only once per recycled row and caches them in
			// a DdDataView stored as the view's tag.
			if(view == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.dd_cell_top_layout, null);
				cell = new DdDataView();
				cell.ddNoText = (TextView)view.findViewById(R.id.dd_no);
				cell.ddTimeText = (TextView)view.findViewById(R.id.dd_time);
				cell.infoLayout = (LinearLayout)view.findViewById(R.id.info_layout);
				//预订信息
				cell.ydInfoLayout = (LinearLayout)view.findViewById(R.id.yd_info_layout);
				cell.ydTimeText = (TextView)view.findViewById(R.id.yd_time);
				cell.ydEndTimeText = (TextView)view.findViewById(R.id.yd_end_time);
				cell.ydTypeText = (TextView)view.findViewById(R.id.yd_type);
				cell.ydCountText = (TextView)view.findViewById(R.id.yd_person_count);
				//详细信息
				cell.detailLayout  = (LinearLayout)view.findViewById(R.id.detail_layout);
				cell.zhpLayout = (LinearLayout)view.findViewById(R.id.zp_layout);
				cell.zpText = (TextView)view.findViewById(R.id.zp_name);
				cell.countLayout = (LinearLayout)view.findViewById(R.id.count_layout);
				cell.countText = (TextView)view.findViewById(R.id.count_name);
				cell.zfLayout = (LinearLayout)view.findViewById(R.id.zf_layout);
				cell.zfText = (TextView)view.findViewById(R.id.zf_name);
				cell.hjLayout = (LinearLayout)view.findViewById(R.id.hj_layout);
				cell.hjText = (TextView)view.findViewById(R.id.hj_name);
				
				cell.ddStateText = (TextView)view.findViewById(R.id.dd_state);
				cell.plButton = (Button)view.findViewById(R.id.pl);
				cell.fxButton = (Button)view.findViewById(R.id.fx);
				cell.fkButton = (Button)view.findViewById(R.id.fk);
				cell.tkButton = (Button)view.findViewById(R.id.tk);
				cell.qxButton = (Button)view.findViewById(R.id.qx);
				cell.shButton = (Button)view.findViewById(R.id.sh);
				cell.thButton = (Button)view.findViewById(R.id.th);
				
				view.setTag(cell);
			}else{
				cell = (DdDataView)view.getTag();
			}
			// Binding runs on every call because a recycled view still shows the previous row's
			// data; setView therefore has to reset every visibility it uses.
			mArray.get(i).setView(cell);
			return view;
		}
	}
	/**
	 * Holds the cached child views of one row, plus a back-link to the order last bound to it.
	 */
	private class DdDataView{
		TextView ddNoText;
		TextView ddTimeText;

		//预订信息
		LinearLayout infoLayout;
		LinearLayout ydInfoLayout;
		TextView ydTimeText;
		TextView ydEndTimeText;
		TextView ydTypeText;
		TextView ydCountText;
		
		//详细信息
		LinearLayout detailLayout;
		LinearLayout zhpLayout;
		TextView zpText;
		LinearLayout countLayout;
		TextView countText;
		LinearLayout zfLayout;
		TextView zfText;
		LinearLayout hjLayout;
		TextView hjText;
		TextView ddStateText;
		Button plButton;
		Button fxButton;
		Button fkButton;
		Button tkButton;
		Button qxButton;
		Button shButton;
		Button thButton;
		DdData mData;
		/**
		 * Links the holder and the order both ways. After recycling, the previous DdData still
		 * points to this holder through mView even though the holder now shows another order.
		 */
		public void setData(DdData data){
			mData = data;
			mData.mView = this;
		}
	}
	/**
	 * Wraps one order's JSON object. The click listeners below are fields of this object, so each
	 * one acts on this order's mJDd.
	 */
	private class DdData{
		JSONObject mJDd;
		String mId;
		DdDataView mView;
		public DdData(JSONObject json){
			mJDd = json;;
		}
		public void setView(DdDataView view){
			view.setData(this);
			JSONArray jDetailArray = mJDd.optJSONArray("detail");
			// With no "detail" items, the product strip is hidden; otherwise only the first item
			// is shown.
			if(jDetailArray == null || jDetailArray.length() == 0){
				view.infoLayout.setVisibility(View.GONE);
			}else{
				view.infoLayout.setVisibility(View.VISIBLE);
				// Clears any DdPic added when this recycled row showed an earlier order, so
				// pictures do not pile up.
				view.infoLayout.removeAllViews();
				view.infoLayout.addView(new DdPic(getActivity(), 
						jDetailArray.optJSONObject(0).optString("picId"),
						jDetailArray.optJSONObject(0).optString("productName"),
						jDetailArray.optJSONObject(0).optString("unit"),
						jDetailArray.optJSONObject(0).optString("amount"),
						jDetailArray.optJSONObject(0).optString("price")));
			}
			view.ddNoText.setText("订单号："+mJDd.optString("orderCode"));
			view.ddTimeText.setText("创建时间："+mJDd.optString("createTime"));
			view.zpText.setText("快递");
			view.countText.setText(mJDd.optString("orderCount") + "份");
			view.zfText.setText("微信");
			view.hjText.setText(mJDd.optString("orderPay") + "元");

			// The status is read from the key "stats". A missing key gives 0, which matches no
			// case, so the state text keeps its previous value.
			int state = mJDd.optInt("stats");
			// All seven buttons are hidden first so that a recycled row does not keep buttons from
			// an earlier order; the switch then reveals the subset for this status.
			view.plButton.setVisibility(View.GONE);
			view.fxButton.setVisibility(View.GONE);
			view.fkButton.setVisibility(View.GONE);
			view.tkButton.setVisibility(View.GONE);
			view.qxButton.setVisibility(View.GONE);
			view.shButton.setVisibility(View.GONE);
			view.thButton.setVisibility(View.GONE);
			// Listeners are set again on every bind because they belong to this DdData and must
			// replace the ones from the row's previous order.
			view.plButton.setOnClickListener(onPl);
			view.fxButton.setOnClickListener(onFx);
			view.fkButton.setOnClickListener(onFk);
			view.tkButton.setOnClickListener(onTk);
			view.qxButton.setOnClickListener(onQx);
			view.shButton.setOnClickListener(onSh);
			view.thButton.setOnClickListener(onTh);
			// Example: status 1 shows share, pay and cancel; 2 shows share and refund; 3 shows
			// share, return and confirm; 5 shows only comment; every other listed status shows no
			// button.
			switch (state) {
				case -22:
					view.ddStateText.setText("退款中");
					break;
				case -33:
					view.ddStateText.setText("退货中");
					break;
				case -2:
					view.ddStateText.setText("已退款");
					break;
				case -3:
					view.ddStateText.setText("已退货");
					break;
				case 2:
					view.ddStateText.setText("已付款");
					view.fxButton.setVisibility(View.VISIBLE);
					view.tkButton.setVisibility(View.VISIBLE);
					break;
				case 1:
					view.ddStateText.setText("未付款");
					view.fxButton.setVisibility(View.VISIBLE);
					view.fkButton.setVisibility(View.VISIBLE);
					view.qxButton.setVisibility(View.VISIBLE);
					break;
				case 3:
					view.ddStateText.setText("已发货");
					view.fxButton.setVisibility(View.VISIBLE);
					view.thButton.setVisibility(View.VISIBLE);
					view.shButton.setVisibility(View.VISIBLE);
					break;
				case -1:
					view.ddStateText.setText("已取消");
					break;
				case 4:
					view.ddStateText.setText("已收货");
					break;
				case 5:
					view.ddStateText.setText("已完成");
					view.plButton.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
			
			
			
			
			// The booking and detail sections are always hidden in this list.
			view.ydInfoLayout.setVisibility(View.GONE);
			view.detailLayout.setVisibility(View.GONE);
		}
		/**
		 * Takes the server's payment reply. Empty data or "success" false reloads page 1 and shows
		 * a toast. Otherwise the "credential.wechat" object is rewrapped as
		 * {"credential":{"object":"credential","wx":...}} and passed to PaymentHome.
		 */
		private void commitToWx(String data){
			if(data == null || data.length() == 0){
				initData();
				Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();
				return;
			}
			try{
				JSONObject json = new JSONObject(data);
				if(!json.optBoolean("success")){
					initData();
					Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();
					return;
				}
				// If "credential" is absent, optJSONObject returns null and the chained call
				// throws NullPointerException; the outer catch then reloads page 1.
				JSONObject jWx = json.optJSONObject("credential").optJSONObject("wechat");
				String credential = null;
				if(jWx != null){
					try{
						JSONObject jWrapped = new JSONObject();
						JSONObject jCred = new JSONObject();
						jWrapped.put("credential", jCred);
						jCred.put("object", "credential");
						jCred.put("wx", jWx);
						credential = jWrapped.toString();
					}catch(Exception e){
						
					}
				}
				// A missing "wechat" object leaves credential null, so the user only sees a toast
				// and the list is not reloaded.
				if(credential == null || credential.length() <= 0){
					Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();
				}else{
					Intent intent = new Intent(getActivity(), PaymentHome.class);
					intent.putExtra("credential",credential);
					intent.putExtra("orderType",1);
					// The order code and the delivery address from "outerAddress" are passed to
					// the payment screen as display text.
					intent.putExtra("orderContent","你已成功提交订单，并保持电话畅通，送货地址："+mJDd.optString("outerAddress"));
					intent.putExtra("orderTitle",mJDd.optString("orderCode"));
					intent.putExtra("orderTip","");
					intent.putExtra("orderTime","24小时之内");
					startActivity(intent);
					// Finishes the host activity after starting the payment screen, so returning
					// from payment does not land on this list.
					getActivity().finish();
				}
				if(!json.optBoolean("success")){
					initData();
				}
			}catch(Exception e){
				// Any JSON error while reading the reply reloads page 1.
				initData();
			}
		}
		/**
		 * Opens DdDetaile with the whole order JSON serialized into the "detail" extra.
		 */
		View.OnClickListener onDetail = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DdDetaile.class);
				intent.putExtra("detail", mJDd.toString());
				startActivity(intent);
			}
		};
		//评价
		View.OnClickListener onPl = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment screen receives the first detail item's product id, packed in a
				// Bundle under the extra key "bundle", with inputType "0".
				JSONArray jsonArray = mJDd.optJSONArray("detail");
				if(jsonArray == null || jsonArray.length() <= 0) return;
				Bundle bundle = new Bundle();
				bundle.putString("spId",  jsonArray.optJSONObject(0).optString("productId"));
				bundle.putString("inputType","0");
				Intent intent = new Intent(getActivity(), SpCommentEditHome.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		};
		//分享
		View.OnClickListener onFx = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONArray jsonArray = mJDd.optJSONArray("detail");
				// Shares only the first product; an order without detail items does nothing.
				if(jsonArray == null || jsonArray.length() <= 0) return;
				 JSONObject jGoods = jsonArray.optJSONObject(0);
				 String goodsId = jGoods.optString("productId");
				 String goodsName = jGoods.optString("productName");
				 
				// The local mController hides the fragment's field of the same name; the share
				// service and its handlers are configured again on every click.
				UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");  
				mController.getConfig().enableSIMCheck(false);
				String appId = "YOUR_WECHAT_APP_ID";   //微信ID
				SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
				// Every handler receives the same link, built from the server host and the product
				// id.
				sinaSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?shareProduct&productId="+goodsId);
				mController.getConfig().setSsoHandler(sinaSsoHandler);
			     
				UMWXHandler wxHandler = new UMWXHandler(getActivity(),appId);
				wxHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?shareProduct&productId="+goodsId);///微信 分享地址
				mController.getConfig().setSsoHandler(wxHandler);
			    
				UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),appId);
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?shareProduct&productId="+goodsId);///微信 分享地址
				// Only the WeChat Moments handler gets a title, set to the product name followed
				// by the link.
				wxCircleHandler.setTitle(goodsName+":"+AsyHttpCaseManager.getHost()+"/shareSubject.do?shareProduct&productId="+goodsId);///微信 分享地址
				mController.getConfig().setSsoHandler(wxCircleHandler);
			 
				UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(),"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
				qqSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?shareProduct&productId="+goodsId);///qq分享地址
				mController.getConfig().setSsoHandler(qqSsoHandler);
			    
				// Removes QZONE and TENCENT from the share panel, and the share image is the app
				// launcher icon.
				mController.getConfig().removePlatform( SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
				mController.setShareContent(goodsName+":"+AsyHttpCaseManager.getHost()+"/shareSubject.do?shareProduct&productId="+goodsId);
				mController.setShareMedia(new UMImage(getActivity(),R.drawable.ic_launcher));  
				mController.openShare(getActivity(), false);
			}
		};
		//付款
		View.OnClickListener onFk = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DdHome)getActivity()).showLoading("正在付款...");
				new AsyHttpReqPackage() {
					public void onResponse(AsyHttpMessage msg) {
						((DdHome)getActivity()).hiddenLoading();
						// A code of 0 hands the server data to commitToWx; any other code shows
						// the server's message in a toast.
						if(msg.getCode() == 0){
							commitToWx(msg.getData());
						}else{
							Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
						}
					}
				}
				.setUrl("/mallInfoController.do?payOrder")
				.addParam("orderId", 		mJDd.optString("orderId"))
				.addParam("orderStatus", 	mJDd.optString("stats"))
				.addParam("orderPaytype", 	"1")
				.commit();
			}
		};
		//退款
		View.OnClickListener onTk = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DdHome)getActivity()).showLoading("正在付款...");
				new AsyHttpReqPackage() {
					public void onResponse(AsyHttpMessage msg) {
						((DdHome)getActivity()).hiddenLoading();
						// The refund reply follows the same path as payment: code 0 goes through
						// commitToWx, so it is parsed for a payment credential.
						if(msg.getCode() == 0){
							commitToWx(msg.getData());
						}else{
							Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
						}
					}
				}
				.setUrl("/mallInfoController.do?refundOrder")
				.addParam("orderId", 		mJDd.optString("orderId"))
				.addParam("orderStatus", 	mJDd.optString("stats"))
				.addParam("orderPaytype", 	"1")
				.commit();
			}
		};
		//收货
		View.OnClickListener onSh = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DdHome)getActivity()).showLoading("操作中...");
				new AsyHttpReqPackage() {
					public void onResponse(AsyHttpMessage msg) {
						((DdHome)getActivity()).hiddenLoading();
						// Success requires non-null data and code 0, and then the list reloads
						// from page 1 to show the new status. On failure the loading message is
						// hidden with no further message.
						if(msg.getData() != null && msg.getCode() == 0){
							initData();
						}
					}
				}
				.setUrl("/mallInfoController.do?confirmMallOrder")
				.addParam("orderId", 		mJDd.optString("orderId"))
				.addParam("orderStatus", 	mJDd.optString("stats"))
				.commit();
			}
		};
		//取消
		View.OnClickListener onQx = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DdHome)getActivity()).showLoading("取消中...");
				new AsyHttpReqPackage() {
					public void onResponse(AsyHttpMessage msg) {
						((DdHome)getActivity()).hiddenLoading();
						if(msg.getData() != null && msg.getCode() == 0){
							initData();
						}
					}
				}
				.setUrl("/mallInfoController.do?cancelMallOrder")
				.addParam("orderId", 		mJDd.optString("orderId"))
				.addParam("orderStatus", 	mJDd.optString("stats"))
				.commit();
			}
		};
		//退货
		View.OnClickListener onTh = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DdHome)getActivity()).showLoading("退货中...");
				new AsyHttpReqPackage() {
					public void onResponse(AsyHttpMessage msg) {
						((DdHome)getActivity()).hiddenLoading();
						if(msg.getData() != null && msg.getCode() == 0){
							initData();
						}
					}
				}
				.setUrl("/mallInfoController.do?returnOrder")
				.addParam("orderId", 		mJDd.optString("orderId"))
				.addParam("orderStatus", 	mJDd.optString("stats"))
				.addParam("orderPaytype", 	"1")
				.commit();
			}
		};
	}
	//Pic
	private class DdPic extends LinearLayout{
		ImageView img;
		String picId;
		public DdPic(Context context, String picId, String name, String unit, String count,	String price) {
			super(context);
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.sc_dd_pic_layout, this);
			((TextView)findViewById(R.id.goods_name)).setText(name);
			((TextView)findViewById(R.id.goods_unit)).setText("规格" + unit);
			((TextView)findViewById(R.id.goods_count)).setText(count + "份");
			((TextView)findViewById(R.id.goods_price)).setText(price + "元");
			img = (ImageView)findViewById(R.id.pic);
			this.picId = picId;
			loadImage();
		}
		private void loadImage(){
			// No picture id means no picture is loaded and the image view keeps its layout
			// default.
			if(picId == null || picId.length() == 0) return;
			// loadBitmap is expected to return true when the image was loaded from the
			// "/scDdImgCache" directory; only a false result triggers a download.
			if(!SystemUtil.loadBitmap(img, LocalPath.getLocalDir("/scDdImgCache"), picId)){
				DisplayMetrics dm = new DisplayMetrics(); 
				((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Asks for an image 60dp square in pixels; for example, a density of 2.0 gives 120
				// by 120 and the parameter "120*120".
				float scale = getResources().getDisplayMetrics().density;
				int height = (int) (60 * scale);
				int width = (int) (60 * scale);
				String pix = String.valueOf(width) + "*"+ String.valueOf(height);
				// The download is saved in the cache directory under the picture id as the file
				// name, so on success the same loadBitmap call can now read it from disk.
				new FileHttpPackage() {
					public void onResponse(FileHttpMessage msg) {
						if(msg.getCode() == 0){
							SystemUtil.loadBitmap(img, LocalPath.getLocalDir("/scDdImgCache"), picId);
						}
					}
					// Download progress is ignored.
					public void onProgress(FileHttpMessage msg) {

					}
				}
				.setUrl("/homeController.do?getPicByIdAndDpi")
				.addParam("picId", picId)
				.addParam("dpi", pix)
				.setLocalDir(LocalPath.getLocalDir("/scDdImgCache/"))
				.setLocalName(picId)
				.commit();
			}
		}
	}
}
