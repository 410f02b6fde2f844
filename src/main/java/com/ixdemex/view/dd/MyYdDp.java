/*
 * Lists the current user's reservation orders in a pull-down list, fetching them from the server
 * one page at a time. onCreateView runs init, which wires the list and runs initData;
 * pull-to-refresh restarts at page 1 and load-more asks for the next page, and all three go
 * through updateDataFromService. Each response is parsed by updateViewData, which appends DdData
 * items to ddDataArray, the same list the adapter reads. Each row binds one DdData to a recycled
 * DdDataView holder. The order's "stats" value picks the status text and which action buttons
 * show. The host activity must be a DdHome, because its loading and empty-state methods are
 * reached through a cast.
 */
package com.ixdemex.view.dd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.comment.CommentEditHome;
import com.ixdemex.view.payment.PaymentHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyYdDp extends Fragment {
	/**
	 * Inflated in onCreateView; init looks up the list inside it, so init must run after
	 * inflation.
	 */
	View rootView;

	/**
	 * Backing list for the adapter, which holds the same reference, so appending here and then
	 * calling notifyDataSetChanged updates the list.
	 */
	ArrayList<DdData> ddDataArray;
	DdAdapter adapter;
	PullDownListView pullList;
	/**
	 * One-based page number sent to the server; page 1 replaces the list, later pages append to
	 * it.
	 */
	int pageNo;

	/**
	 * A pull-down reloads from page 1 without the blocking loading dialog.
	 */
	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			refreshData();
		}
	};

	/**
	 * Reaching the list end requests the next page.
	 */
	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			loadData();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dd_case_home_layout, container, false);
		((DdHome)getActivity()).hiddenLoading();
		// Runs after inflation because init looks up views inside rootView.
		init();
		return rootView;
	}
	
	private void init(){
		ddDataArray = new ArrayList<DdData>();
		adapter = new DdAdapter(ddDataArray);
		pullList = (PullDownListView) rootView.findViewById(R.id.pull_list);
		pullList.setDividerHeight(0);
		pullList.setCanLoadMore(true);
		pullList.setCanRefresh(true);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoad);
		pullList.setAdapter(adapter);
		// The first load is the only one that shows the loading dialog.
		initData();
	}

	/**
	 * Also reused after a failed payment or a successful cancel to reload the list from page 1.
	 */
	private void initData() {
		pageNo = 1;
		updateDataFromService(true);
	}
	

	private void refreshData() {
		pageNo = 1;
		updateDataFromService(false);
	}

	/**
	 * The page number is raised before the request; if the response fails, onResponse lowers it
	 * again, so a retry asks for the same page (for example 2 becomes 3, fails, and goes back to
	 * 2).
	 */
	private void loadData() {
		pageNo++;
		updateDataFromService(false);
	}
	
	/**
	 * needLoadShow true shows the activity's loading text; false calls showNoLoading instead.
	 */
	private void updateDataFromService(Boolean needLoadShow) {
		if (needLoadShow) {
			((DdHome)getActivity()).showLoading("正在加载...");
		}else{
			((DdHome)getActivity()).showNoLoading();
		}
		// Page 1 empties the list before the request, so the rows disappear while a refresh is in
		// flight.
		if (pageNo == 1) {
			ddDataArray.clear();
			adapter.notifyDataSetChanged();
		}
		((DdHome)getActivity()).showNoneLayout(false);
		AsyHttpReqPackage req = new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				// The fragment may be detached by the time the response arrives, and every later
				// step needs the activity.
				if (getActivity() == null) {
					return;
				}
				((DdHome)getActivity()).hiddenLoading();
				// Only code 0 adds rows; on a failure the list stays as it was.
				if (msg.getCode() == 0) {
					updateViewData(msg.getData());
				} 
				// The empty-state layout is shown whenever no rows remain, including after a
				// failed page-1 request.
				if(ddDataArray.size() == 0){
					((DdHome)getActivity()).showNoneLayout(true);
				}
				adapter.notifyDataSetChanged();
				// Refresh and load-more share this callback, so pageNo decides which list
				// completion to signal.
				if(pageNo == 1){
					pullList.onRefreshComplete();
				}else{
					pullList.onLoadMoreComplete();
				}
				if(msg.getCode() != 0 && pageNo > 1) pageNo--;
			}
		};
		// The request sends the user id, the page number and a fixed status value of 3.
		req.setUrl("/orderInfoController.do?getReserveOrderByUserId").
		addParam("userId", AccountService.getUserId()).
		addParam("pageNo", String.valueOf(pageNo)).
		addParam("status", String.valueOf(3)).
		commit();
	}
	
	/**
	 * Reads the "orderInfo" array and appends one DdData per element. A missing array adds
	 * nothing, and parse errors are swallowed, so the caller's empty check decides what shows.
	 */
	private void updateViewData(String data){
		try {
			JSONObject json = new JSONObject(data);
			JSONArray jsonArray = json.optJSONArray("orderInfo");
			if(jsonArray != null){
				for(int i = 0;i< jsonArray.length();i++){
					ddDataArray.add(new DdData(jsonArray.optJSONObject(i)));
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Reads the fragment's shared list directly; it holds no copy of the data.
	 */
	private class DdAdapter extends BaseAdapter{
		private ArrayList<DdData> mArray;
		
		public DdAdapter(ArrayList<DdData> array){
			mArray = array;
		}
		@Override
		public int getCount() {
			return mArray.size();
		}

		@Override
		public Object getItem(int i) {
			return mArray.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The position serves as the id, so ids shift when rows are inserted or cleared.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			DdDataView cell = null;
			// Inflates and looks up the child views only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if(view == null){
				view = LayoutInflater.from(getActivity()).inflate(R.layout.dd_yd_cell_top_layout, null);
				cell = new DdDataView();
				
				cell.ddNoText = (TextView) view.findViewById(R.id.dd_no);
				cell.ddTimeText = (TextView) view.findViewById(R.id.dd_time);
				
				cell.infoLayout = (LinearLayout) view.findViewById(R.id.info_layout);
				
				
				cell.ydInfoLayout = (LinearLayout) view.findViewById(R.id.yd_info_layout);
				cell.ydTimeText = (TextView) view.findViewById(R.id.yd_time);
				cell.ydEndTimeText = (TextView) view.findViewById(R.id.yd_end_time);
				cell.ydTypeText = (TextView) view.findViewById(R.id.yd_type);
				cell.ydCountText = (TextView) view.findViewById(R.id.yd_person_count);
				
				
				cell.detailLayout = (LinearLayout) view.findViewById(R.id.detail_layout);
				
				cell.zhpLayout = (LinearLayout) view.findViewById(R.id.zp_layout);
				cell.zpText = (TextView) view.findViewById(R.id.zp_name);
				
				cell.countLayout = (LinearLayout) view.findViewById(R.id.count_layout);
				cell.countText = (TextView) view.findViewById(R.id.count_name);
				
				cell.zfLayout = (LinearLayout) view.findViewById(R.id.zf_layout);
				cell.zfText = (TextView) view.findViewById(R.id.zf_name);
				
				cell.hjLayout = (LinearLayout) view.findViewById(R.id.hj_layout);
				cell.hjText = (TextView) view.findViewById(R.id.hj_name);
				
				cell.ddStateText = (TextView) view.findViewById(R.id.dd_state);
				cell.fxButton = (Button) view.findViewById(R.id.fx);
				cell.fhDpButton = (Button) view.findViewById(R.id.fh_dp);
				cell.fkButton = (Button) view.findViewById(R.id.fk);
				cell.qxButton = (Button) view.findViewById(R.id.qx);
				view.setTag(cell);
			}else{
				cell = (DdDataView) view.getTag();
			}
			// Binding is left to the data item, and it must overwrite every field, because
			// recycled views still carry the previous order's state.
			mArray.get(i).setView(cell);
			return view;
		}
	}
	
	/**
	 * Wraps one order's JSON; its listeners capture mJDd, so each row's buttons act on that row's
	 * own order.
	 */
	private class DdData{
		JSONObject mJDd;
		DdDataView mView;
		String mId;
		
		public DdData(JSONObject jDd){
			mJDd = jDd;
		}
		
		/**
		 * Passes the whole order to the detail screen as a JSON string.
		 */
		View.OnClickListener onDetail = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),DdDetaile.class);
				intent.putExtra("detail", mJDd.toString());
				startActivity(intent);
			}
		};
		
		View.OnClickListener onFx = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// optString returns an empty string for missing keys, so a missing businessId
				// leaves the share URL ending in "businessId=".
				String businessId = mJDd.optString("businessId");
				String businessName = mJDd.optString("businessName");
				
				// Each share handler below is given the same target URL, built from the server
				// host and the business id.
				final UMSocialService mController = UMServiceFactory
						.getUMSocialService("com.umeng.share");
		        mController.getConfig().enableSIMCheck( false );

	        	SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
	        	sinaSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId="+businessId);
	        	mController.getConfig().setSsoHandler(sinaSsoHandler);
	        	
	        	UMWXHandler wxHandler = new UMWXHandler(getActivity(),"WECHAT_APP_ID");
	        	wxHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId="+businessId);
	        	mController.getConfig().setSsoHandler(wxHandler);
	        
	        	UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(),"WECHAT_APP_ID");
	        	// The second WeChat handler posts to moments, and its title also carries the link.
	        	wxCircleHandler.setToCircle(true);
		        wxCircleHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId="+businessId);
		        wxCircleHandler.setTitle(businessName +":"+AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId="+businessId);
		        mController.getConfig().setSsoHandler(wxCircleHandler);
		        
		        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), 
		        		"QQ_APP_ID",
		        		"QQ_APP_KEY");
		        qqSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId="+businessId);
		        mController.getConfig().setSsoHandler(qqSsoHandler);
		        
		        // QZONE and TENCENT are dropped from the share panel.
		        mController.getConfig().removePlatform( SHARE_MEDIA.QZONE,SHARE_MEDIA.TENCENT);

		        mController.setShareContent(businessName +":"+AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId="+businessId);
		        mController.setShareMedia(new UMImage(getActivity(), R.drawable.ic_launcher));
		        mController.openShare(getActivity(), false);
			}
		};
		
		/**
		 * Opens the comment editor for this business; the extras are packed in a Bundle under the
		 * key "bundle", with fixed type values.
		 */
		View.OnClickListener onFhDp = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("businessId", mJDd.optString("businessId"));
				bundle.putString("businessType", "1");
				bundle.putString("commentType", "1");
				bundle.putString("inputType", "0");
				Intent intent = new Intent(getActivity(),CommentEditHome.class);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		};
		
		/**
		 * Asks the server to pay for this order, sending its orderId, its current stats and pay
		 * type "1"; a successful response is handed to commitToWx.
		 */
		View.OnClickListener onFk = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((DdHome)getActivity()).showLoading("正在确认订单...");
				new AsyHttpReqPackage() {
					@Override
					public void onResponse(AsyHttpMessage msg) {
						((DdHome)getActivity()).hiddenLoading();
						if (msg.getCode() == 0) {
							commitToWx(msg.getData());
						} else {
							Toast.makeText(getActivity(), msg.getMsg(), 1000)
									.show();
						}
					}
				}.setUrl("/orderInfoController.do?payOrder").
				addParam("orderId", mJDd.optString("orderId")).
				addParam("orderStatus", mJDd.optString("stats")).
		 				addParam("orderPaytype", "1").commit();
			}
		};
		
		/**
		 * Expects a JSON object with "success" and credential.wechat. Empty data, success false or
		 * a parse exception shows a toast and reloads from page 1; a missing wechat object only
		 * shows the toast.
		 */
		private void commitToWx(String data) {
			if (data == null || data.length() == 0) {
				initData();
				Toast.makeText(getActivity(), "订单提交失败，请重试！",
						1000).show();
				return;
			}
			try {
				JSONObject json = new JSONObject(data);
				if (!json.optBoolean("success")) {
					initData();
					Toast.makeText(getActivity(), "订单提交失败，请重试！",
							1000).show();
				} else {
					String credential = null;
					JSONObject jWx = json.optJSONObject("credential")
							.optJSONObject("wechat");
					if (jWx != null) {
						// wrap the wechat charge as {"credential":{"object":"credential","wx":...}}
						try {
							// Builds {"credential":{"object":"credential","wx":<wechat>}} from the
							// server's wechat object.
							JSONObject jWrapped = new JSONObject();
							JSONObject jCred = new JSONObject();
							jWrapped.put("credential", jCred);
							jCred.put("object", "credential");
							jCred.put("wx", jWx);
							credential = jWrapped.toString();
						} catch (Exception e) {
						}
					}
					// PaymentHome gets the wrapped credential, order type 3 and display texts
					// taken from this order, and the hosting activity is finished once it starts.
					if (credential != null && credential.length() > 0) {
						Intent intent = new Intent(getActivity(),
								PaymentHome.class);
						intent.putExtra("credential", credential);
						intent.putExtra("orderType", 3);
						intent.putExtra("orderContent", "您已经预定成功，请于预定时间到达餐厅就餐，并保持电话畅通");
						intent.putExtra("orderTitle", mJDd.optString("orderCode"));
						intent.putExtra("orderTip", "注：到期时间为预定时间后60分钟，超过改时间够将会自动取消");
						intent.putExtra("orderTime", mJDd.optString("mealsTime"));
						startActivity(intent);
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(), "订单提交失败，请重试！",
								1000).show();
					}
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), "订单提交失败，请重试！",
						1000).show();
				initData();
			}
		}
		
		/**
		 * Cancels this order; the list reloads only on code 0, and a response with null data just
		 * hides the dialog.
		 */
		View.OnClickListener onQx = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((DdHome)getActivity()).showLoading("取消中...");
				AsyHttpReqPackage req = new AsyHttpReqPackage() {
					@Override
					public void onResponse(AsyHttpMessage msg) {
						((DdHome)getActivity()).hiddenLoading();
						if(msg.getData() != null){
							if(msg.getCode() == 0){
								initData();
							}else{
								Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
							}
						}
					}
				};
				req.setUrl("/orderInfoController.do?cancelReserveOrder").addParam("orderId", mJDd.optString("orderId")).addParam("orderStatus", mJDd.optString("stats")).commit();
			}
		};
		
		/**
		 * Links this item and the holder both ways, then fills every text from the order JSON.
		 */
		public void setView(DdDataView view){
			view.setData(this);
			view.ddNoText.setText("订单号："+mJDd.optString("orderCode"));
			view.ddTimeText.setText("创建时间："+mJDd.optString("createTime"));
			
			view.countText.setText(mJDd.optString("orderCount")+"份");
			view.hjText.setText(mJDd.optString("orderPay")+"元");
			
			view.ydTimeText.setText(mJDd.optString("mealsTime"));
			view.ydEndTimeText.setText(mJDd.optString("mealsRealTime"));
			view.ydTypeText.setText(mJDd.optString("mealsDeskName"));
			view.ydCountText.setText(mJDd.optString("mealsNum")+"人");
			
			// optInt gives 0 for a missing or non-numeric stats, which falls to the default branch
			// and shows no buttons.
			int state = mJDd.optInt("stats");
			
			// All four buttons are hidden and their listeners rebound first, so a recycled row
			// cannot keep buttons or actions from another order.
			view.fxButton.setVisibility(View.GONE);
			view.fhDpButton.setVisibility(View.GONE);
			view.fkButton.setVisibility(View.GONE);
			view.qxButton.setVisibility(View.GONE);
			
			view.fxButton.setOnClickListener(onFx);
			view.fhDpButton.setOnClickListener(onFhDp);
			view.fkButton.setOnClickListener(onFk);
			view.qxButton.setOnClickListener(onQx);
			// Cancelled (-1) shows no buttons; unpaid (1) shows share, pay and cancel; paid (2)
			// and commented (4) show share; merchant-confirmed (3) shows comment and share.
			switch (state) {
			case -1:
				view.ddStateText.setText("已取消");
				break;
			case 1:
				view.ddStateText.setText("未付款");
				view.fxButton.setVisibility(View.VISIBLE);
				view.fkButton.setVisibility(View.VISIBLE);
				view.qxButton.setVisibility(View.VISIBLE);
				break;
			case 2:
				view.ddStateText.setText("已付款");
				view.fxButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				view.ddStateText.setText("商家已确认");
				view.fhDpButton.setVisibility(View.VISIBLE);
				view.fxButton.setVisibility(View.VISIBLE);
				break;
			case 4:
				view.ddStateText.setText("饭后已评价");
				view.fxButton.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			
			view.zhpLayout.setVisibility(View.INVISIBLE);
			view.zfLayout.setVisibility(View.INVISIBLE);
			view.infoLayout.setVisibility(View.VISIBLE);
			// The old store header is removed before the new one is added, so recycled rows don't
			// stack headers.
			view.infoLayout.removeAllViews();
			view.infoLayout.addView(new DdDcJj(getActivity(),mJDd));
			
			// The detail row, and its click-through, appears only when the "detail" array is
			// present and not empty.
			if(mJDd.optJSONArray("detail") == null || mJDd.optJSONArray("detail").length() == 0){
				view.detailLayout.setVisibility(View.GONE);
			}else{
				view.detailLayout.setVisibility(View.VISIBLE);
				view.detailLayout.setOnClickListener(onDetail);
			}
		}
	}
	
	/**
	 * View holder kept in each row's tag; its fields are looked up once when the row is inflated.
	 */
	private class DdDataView{
		DdData mData;
		TextView ddNoText;
		TextView ddTimeText;
		
		LinearLayout infoLayout;

		LinearLayout ydInfoLayout;
		TextView ydTimeText;
		TextView ydEndTimeText;
		TextView ydTypeText;
		TextView ydCountText;
		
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
		Button fxButton;
		Button fhDpButton;
		Button fkButton;
		Button qxButton;
		
		public void setData(DdData data){
			mData = data;
			mData.mView = this;
		}
	}
	
	/**
	 * Store header for one order: it inflates its layout into itself and shows the business name,
	 * a dial button and the store picture.
	 */
	private class DdDcJj extends LinearLayout{
		RoundImageView storeImg;
		JSONObject mJd;
		String mBusinessId;
		String mStorePicId;
		
		/**
		 * ACTION_DIAL opens the dialer with the number filled in; an empty phone number does
		 * nothing. phoneStr is read at click time, after init has set it.
		 */
		OnClickListener onPhone = new OnClickListener() {			
			@Override
			public void onClick(View view) {
				if(phoneStr != null && phoneStr.length()>0){
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneStr));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		};
		String phoneStr;
		
		public DdDcJj(Context context,JSONObject jDd) {
			super(context);
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( 
	                Context.LAYOUT_INFLATER_SERVICE); 
	        inflater.inflate(R.layout.dc_dd_cn_layout, this); 
	        mJd = jDd;
			init();
		}
		
		private void init(){
			// Missing keys become empty strings, which turns off the image load and the dial
			// action.
			mBusinessId = mJd.optString("businessId");
			mStorePicId = mJd.optString("picId");
			phoneStr = mJd.optString("phoneNo");
			storeImg = (RoundImageView) findViewById(R.id.store_pic);
			
			((TextView)findViewById(R.id.store_name)).setText(mJd.optString("businessName"));
			findViewById(R.id.phone).setOnClickListener(onPhone);
			findViewById(R.id.goods_layout).setVisibility(View.GONE);
			loadImage();
		}
		
		/**
		 * Tries the local cache first. On a miss it downloads a resized picture into the cache
		 * directory and, on code 0, loads it from there again.
		 */
		private void loadImage(){
			if(mStorePicId != null && mStorePicId.length() != 0){
				if(!SystemUtil.loadBitmap(storeImg, LocalPath.getLocalDir("/scDdImgCache"),mStorePicId)){
					DisplayMetrics dm = new DisplayMetrics(); 
					((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm); 
					// The size request is 60 dp on each side in pixels; at density 2.0 that is
					// 120, giving "120*120".
					float density = getResources().getDisplayMetrics().density; 
					int dpi_h = (int)(60*density);
					int dpi_w = (int)(60*density); 
					String pix = String.valueOf(dpi_w)+"*"+String.valueOf(dpi_h);
					
					
					new FileHttpPackage() {
						
						@Override
						public void onResponse(FileHttpMessage msg) {
							if(msg.getCode() == 0){
								SystemUtil.loadBitmap(storeImg, LocalPath.getLocalDir("/scDdImgCache"),mStorePicId);
							}
						}
						
						@Override
						public void onProgress(FileHttpMessage msg) {
						}
					}.setUrl("/homeController.do?getPicByIdAndDpi").
					addParam("picId", mStorePicId).
					addParam("dpi", pix).
					setLocalDir(LocalPath.getLocalDir("/scDdImgCache/")).
					setLocalName(mStorePicId).commit();
				}
			}
		}
	}
}
