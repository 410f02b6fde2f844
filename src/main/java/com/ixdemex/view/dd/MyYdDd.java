/*
 * Shows the signed-in user's table-reservation orders as a paged pull-to-refresh list inside a
 * DdHome activity, which owns the loading overlays and the empty-state layout. initData,
 * refreshData and loadData set pageNo and call updateDataFromService, whose async response appends
 * parsed DdData entries to ddDataArray, the list that DdAdapter shares. Each row is bound by
 * DdData.setView through a recycled DdDataView holder. The order's status decides which action
 * buttons appear. Share, comment, pay and cancel each start a share panel, an activity or a server
 * request. Paying and cancelling can trigger a reload from page 1.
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

public class MyYdDd extends Fragment {
	
	/**
	 * Layout inflated in onCreateView; init looks up the list inside it, so it must be set first.
	 */
	View rootView = null;
	
	/**
	 * One-based page being requested; a failed load-more rolls it back.
	 */
	int pageNo;
	
	/**
	 * The same list instance is handed to the adapter, so changes here show up after
	 * notifyDataSetChanged.
	 */
	ArrayList<DdData> ddDataArray;
	DdAdapter adapter;
	/**
	 * Pull-down list that reports refresh and load-more gestures through the onRefresh and onLoad
	 * listeners.
	 */
	PullDownListView pullList;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
    	rootView = inflater.inflate(R.layout.dd_case_home_layout, container,false);
    	 
    	((DdHome)getActivity()).hiddenLoading();
    	// Runs after rootView is assigned, because init calls findViewById on it.
    	init();
    	 
    	return rootView;
    }
    
    
    private void init(){
    	ddDataArray = new ArrayList<DdData>();
    	adapter = new DdAdapter(ddDataArray);
    	
    	// Both refresh and load-more are enabled, so both gestures reach the listeners set just
    	// below.
    	pullList = (PullDownListView)rootView.findViewById(R.id.pull_list);
    	pullList.setDividerHeight(0);
    	pullList.setCanLoadMore(true);
    	pullList.setCanRefresh(true);
        pullList.setOnRefreshListener(onRefresh);
        pullList.setOnLoadListener(onLoad);
        pullList.setAdapter(adapter);
        
        initData();
    }
    
    /**
     * First load of page 1 with the full loading overlay; also used to reload after pay or cancel
     * outcomes.
     */
    private void initData(){
    	pageNo = 1;
    	updateDataFromService(true);
    }
    
    /**
     * Pull-to-refresh restarts at page 1 without the full overlay, since the list shows its own
     * header.
     */
    private void refreshData(){
    	pageNo = 1;
    	updateDataFromService(false);
    }
    
    /**
     * Moves to the next page before requesting; if the request fails, the response handler moves
     * it back.
     */
    private void loadData(){
    	pageNo += 1;
    	updateDataFromService(false);
    }
    
    
    /**
     * Starts the request for the current pageNo; rows are appended only when the response arrives.
     */
    private void updateDataFromService(Boolean needLoadShow){
    	
    	if(needLoadShow){
		   	// 显示加载动画
		   	((DdHome)getActivity()).showLoading("正在加载...");
			
		} else {
			((DdHome)getActivity()).showNoLoading();
		}
    	
    	// Page 1 replaces the list, so old rows are cleared before the request rather than after
    	// it.
    	if(pageNo == 1){
    		ddDataArray.clear();
    		adapter.notifyDataSetChanged();
        }
        ((DdHome)getActivity()).showNoneLayout(false);
        
        
        // The callback may run after the fragment has detached, so it checks for a host activity
        // before touching any views.
        AsyHttpReqPackage req = new AsyHttpReqPackage(){
    		@Override
    		public void onResponse(AsyHttpMessage msg) {
    			if (getActivity() == null) {
    				return;
    			}
    			((DdHome)getActivity()).hiddenLoading();
    			// A non-zero code skips parsing, but the steps below still run, so the list ends
    			// its refresh or load-more state either way.
    			if (msg.getCode() == 0) {
    				updateViewData(msg.getData());
    			}
    			// The empty layout is shown whenever nothing has loaded, whether the server
    			// returned no orders or the request failed.
    			if(ddDataArray.size() == 0){
    				((DdHome)getActivity()).showNoneLayout(true);
    			}
    			adapter.notifyDataSetChanged();
    			// pageNo tells which gesture to complete: 1 means a refresh or first load, and
    			// anything higher means load-more.
    			if(pageNo == 1){
    				pullList.onRefreshComplete();
    			} else {
    				pullList.onLoadMoreComplete();
    			}
    			// Rolls back a failed load-more. For example, a failed request for page 3 leaves
    			// pageNo at 2, so the next load-more asks for page 3 again.
    			if(msg.getCode() != 0 && pageNo > 1) pageNo--;
    		}
    	};
    	
    	req.setUrl("/orderInfoController.do?getReserveOrderByUserId")
    	.addParam("userId", AccountService.getUserId())
    	.addParam("pageNo", String.valueOf(pageNo))
    	.commit();
    }
    
    private void updateViewData(String data){
    	try {
    		// Parse errors are swallowed. Entries added before a failure stay in the list, and a
    		// missing "orderInfo" array adds nothing.
    		JSONObject json = new JSONObject(data);
    		JSONArray array = json.optJSONArray("orderInfo");
    		if(array != null){
    	    	for(int i = 0 ;i < array.length();i ++){
    	    		ddDataArray.add(new DdData(array.optJSONObject(i)));
    	    	}
        	}
    	} catch (Exception e) {}
    }
    
    
    
    /**
     * Bound to the list in init; a pull-down reloads from page 1.
     */
    PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
		public void onRefresh() {
			refreshData();
        }
    };
    
    /**
     * Bound to the list in init; reaching the end asks for the next page.
     */
    PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
        public void onLoadMore() {
        	loadData();
        }
    };
    
    /**
     * Adapter over the fragment's order list; rows are bound through a view holder so recycled
     * rows skip repeated lookups.
     */
    private class DdAdapter extends BaseAdapter{
    	private ArrayList<DdData> mArray;
    	public DdAdapter(ArrayList<DdData> array){
    		mArray = array;
    	}
		public int getCount() { return mArray.size(); }
		public Object getItem(int position) { return mArray.get(position); }
		public long getItemId(int position) { return position; }
		/**
		 * New rows inflate the layout and cache every child view in a DdDataView tag; recycled
		 * rows reuse the tagged holder.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			DdDataView cell;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dd_yd_cell_top_layout, null);
				cell = new DdDataView();
				cell.ddNoText = (TextView)convertView.findViewById(R.id.dd_no);
				cell.ddTimeText = (TextView)convertView.findViewById(R.id.dd_time);
				
				cell.infoLayout = (LinearLayout)convertView.findViewById(R.id.info_layout);
				
				cell.ydInfoLayout = (LinearLayout)convertView.findViewById(R.id.yd_info_layout);
				cell.ydTimeText = (TextView)convertView.findViewById(R.id.yd_time);
				cell.ydEndTimeText = (TextView)convertView.findViewById(R.id.yd_end_time);
				cell.ydTypeText = (TextView)convertView.findViewById(R.id.yd_type);
				cell.ydCountText = (TextView)convertView.findViewById(R.id.yd_person_count);
				
				cell.detailLayout = (LinearLayout)convertView.findViewById(R.id.detail_layout);
				cell.zhpLayout = (LinearLayout)convertView.findViewById(R.id.zp_layout);
				cell.zpText = (TextView)convertView.findViewById(R.id.zp_name);
				cell.countLayout = (LinearLayout)convertView.findViewById(R.id.count_layout);
				cell.countText = (TextView)convertView.findViewById(R.id.count_name);
				cell.zfLayout = (LinearLayout)convertView.findViewById(R.id.zf_layout);
				cell.zfText = (TextView)convertView.findViewById(R.id.zf_name);
				
				cell.hjLayout = (LinearLayout)convertView.findViewById(R.id.hj_layout);
				cell.hjText = (TextView)convertView.findViewById(R.id.hj_name);
	       		
				cell.ddStateText = (TextView)convertView.findViewById(R.id.dd_state);
				
				cell.fxButton = (Button)convertView.findViewById(R.id.fx);
				cell.fhDpButton = (Button)convertView.findViewById(R.id.fh_dp);
				cell.fkButton = (Button)convertView.findViewById(R.id.fk);
				cell.qxButton = (Button)convertView.findViewById(R.id.qx);
				
				convertView.setTag(cell);
				
			} else { 
				cell = (DdDataView)convertView.getTag();
			}
			
			// Binding happens on every call, including recycled rows, so setView must reset
			// anything a previous order may have changed.
			mArray.get(position).setView(cell);
			return convertView;
		}
    }
    
    /**
     * Store header inside an order row, showing the store name and picture, with a button that
     * opens the dialer.
     */
    private class DdDcJj extends LinearLayout {
    	String mBusinessId;
    	String mStorePicId;
    	String phoneStr;
    	JSONObject mJd;
    	public DdDcJj(Context context,JSONObject jDd){
    		super(context);
    		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		layoutInflater.inflate(R.layout.dc_dd_cn_layout, this);
    		mJd = jDd;
    		init();
    	}
    	
    	/**
    	 * Reads the store fields from the order JSON; a missing key gives an empty string, so
    	 * later checks test for length.
    	 */
    	private void init(){
    		mBusinessId = mJd.optString("businessId");
    		mStorePicId = mJd.optString("picId");
    		phoneStr = mJd.optString("phoneNo");
    		
    		storeImg = (RoundImageView)findViewById(R.id.store_pic);
    		((TextView)findViewById(R.id.store_name)).setText(mJd.optString("businessName"));
    		findViewById(R.id.phone).setOnClickListener(onPhone);
    		findViewById(R.id.goods_layout).setVisibility(View.GONE);
    		
    		loadImage();
    	}
    	
    	RoundImageView storeImg;
    	/**
    	 * Tries the local image cache first and downloads only on a cache miss. The file is saved
    	 * under the picture id, so later rows can load it from disk.
    	 */
    	private void loadImage(){

    		  if(mStorePicId != null && mStorePicId.length() != 0){
    			if(!SystemUtil.loadBitmap(storeImg, LocalPath.getLocalDir("/scDdImgCache"), mStorePicId)){
  	              DisplayMetrics dm = new DisplayMetrics();
  	              ((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
  	              // Requests a 60dp square at the screen density; with density 2.0 the size string
  	              // becomes "120*120".
  	              float scale = (getResources().getDisplayMetrics().density) ;
  	              int height = (int) (60 * scale);
  	              int width = (int) (60 * scale);
  	              String pix = String.valueOf(width) + "*" + String.valueOf(height);
  	              FileHttpPackage req = new FileHttpPackage() {
					@Override
					public void onResponse(FileHttpMessage msg) {
						// After a successful download the image is loaded again from the cache
						// directory that the request wrote to.
						if (msg.getCode() == 0) {
       						SystemUtil.loadBitmap(storeImg, LocalPath.getLocalDir("/scDdImgCache"), mStorePicId);
       					}
					}
					@Override
					public void onProgress(FileHttpMessage msg) {}
  	              };
  	              req.setUrl("/homeController.do?getPicByIdAndDpi")
  	              .addParam("picId", mStorePicId)
  	              .addParam("dpi", pix)
  	              .setLocalDir(LocalPath.getLocalDir("/scDdImgCache/"))
  	              .setLocalName(mStorePicId)
  	              .commit();
    			}
    		  }
    	  }
    	
    	/**
    	 * Opens the dialer with the store number filled in instead of placing the call; an empty
    	 * number does nothing.
    	 */
    	View.OnClickListener onPhone = new View.OnClickListener() {
 			public void onClick(View v) {
 				if(phoneStr != null && phoneStr.length() > 0) {
         		   final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneStr));
         		   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         		   startActivity(intent);
         	   } 
 			}
 		};
    }
    
    /**
     * One order from the server, kept as raw JSON; its fields are read on each bind and in the
     * button handlers.
     */
    private class DdData {
    	JSONObject mJDd;
    	String mId;
    	
    	DdDataView mView; 
    	
    	public DdData(JSONObject json){
    		mJDd = json;
    		
    	}
    	
    	/**
    	 * Links the holder and this order both ways, then fills every text field from the JSON.
    	 */
    	public void setView(DdDataView view) {
    		view.setData(this);
    			
			view.ddNoText.setText("订单号："+mJDd.optString("orderCode"));
			view.ddTimeText.setText("创建时间："+mJDd.optString("createTime"));
			view.countText.setText(mJDd.optString("orderCount")+"份");
			view.hjText.setText(mJDd.optString("orderPay")+"元");
			
			view.ydTimeText.setText(mJDd.optString("mealsTime"));
			view.ydEndTimeText.setText(mJDd.optString("mealsRealTime"));
			view.ydTypeText.setText(mJDd.optString("mealsDeskName"));
			view.ydCountText.setText(mJDd.optString("mealsNum")+"人");
			
			int state = mJDd.optInt("stats");
			// All four buttons are hidden first, because a recycled row may still show the buttons
			// of a different order's status.
			view.fxButton.setVisibility(View.GONE);
			view.fhDpButton.setVisibility(View.GONE);
			view.fkButton.setVisibility(View.GONE);
			view.qxButton.setVisibility(View.GONE);
			
			// Listeners are set on each bind so that a recycled row's buttons act on this order,
			// not the one shown before.
			view.fxButton.setOnClickListener(onFx);
			view.fhDpButton.setOnClickListener(onFhDp);
			view.fkButton.setOnClickListener(onFk);
			view.qxButton.setOnClickListener(onQx);
			
			// Status 1 (unpaid) shows share, pay and cancel. Statuses 2 and 4 show share only,
			// status 3 adds the comment button, and -1 shows no buttons.
			switch(state){
			case -1 : view.ddStateText.setText("已取消"); break;
			case 1  : view.ddStateText.setText("未付款");view.fxButton.setVisibility(View.VISIBLE);view.fkButton.setVisibility(View.VISIBLE);view.qxButton.setVisibility(View.VISIBLE); break;
			case 2  : view.ddStateText.setText("已付款");view.fxButton.setVisibility(View.VISIBLE); break;
			case 3  : view.ddStateText.setText("商家已确认");view.fxButton.setVisibility(View.VISIBLE);view.fhDpButton.setVisibility(View.VISIBLE); break;
			case 4  : view.ddStateText.setText("饭后已评价");view.fxButton.setVisibility(View.VISIBLE); break;
			}
			
			// INVISIBLE rather than GONE keeps the space these rows take in the layout.
			view.zhpLayout.setVisibility(View.INVISIBLE);
			view.zfLayout.setVisibility(View.INVISIBLE);
			
			view.infoLayout.setVisibility(View.VISIBLE);
			// The old store header is removed before adding a new one, so recycled rows never
			// stack several headers.
			view.infoLayout.removeAllViews();
			view.infoLayout.addView(new DdDcJj(getActivity(),mJDd));
			
			// The detail row appears only when the order has a non-empty "detail" array; tapping
			// it opens the detail screen.
			if(mJDd.optJSONArray("detail") == null || mJDd.optJSONArray("detail").length() == 0) {
				view.detailLayout.setVisibility(View.GONE);
			} else {
				view.detailLayout.setVisibility(View.VISIBLE);
				view.detailLayout.setOnClickListener(onDetail);
			}

    	}
    	
    	/**
    	 * Passes the whole order JSON as a string, so the detail screen can parse any field it
    	 * needs.
    	 */
    	View.OnClickListener onDetail = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(getActivity(), DdDetaile.class); 
    			intent.putExtra("detail", mJDd.toString());
    			startActivity(intent);
    		}
    	};
    	
    	
    	/**
    	 * Builds a share panel each time it is tapped. Every platform uses the same store link:
    	 * host + "/shareSubject.do?shareBusiness&businessId=" + the business id.
    	 */
    	View.OnClickListener onFx = new View.OnClickListener() {
    		public void onClick(View v) {  
    			
    			final String businessId = mJDd.optString("businessId");
    			final String businessName = mJDd.optString("businessName");
    			
    			UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    		    
    		    mController.getConfig().enableSIMCheck(false);
    		    
    		    // Each handler is registered with the service's config, which adds it to the
    		    // panels offered.
    		    SinaSsoHandler ssoHandler = new SinaSsoHandler();
    		    ssoHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?shareBusiness&businessId="+businessId);
    		    mController.getConfig().setSsoHandler(ssoHandler);
    		    
    		    UMWXHandler  umwxHandler = new UMWXHandler(getActivity(),"YOUR_WEIXIN_APP_ID");
    		    umwxHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?shareBusiness&businessId="+businessId);
    		    mController.getConfig().setSsoHandler(umwxHandler);
    		    
    		    UMWXHandler  wxCircleHandler = new UMWXHandler(getActivity(),"YOUR_WEIXIN_APP_ID");
        		wxCircleHandler.setToCircle(true);
        		wxCircleHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?shareBusiness&businessId="+businessId);
        		wxCircleHandler.setTitle(businessName+":"+AsyHttpCaseManager.getHost()+"/shareSubject.do?shareBusiness&businessId="+businessId);
        		mController.getConfig().setSsoHandler(wxCircleHandler);
    		    
    		    UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), "YOUR_QQ_APP_ID",
    	    			"YOUR_QQ_APP_KEY");
    	    	qqSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?shareBusiness&businessId="+businessId);
    	    	mController.getConfig().setSsoHandler(qqSsoHandler);
    		    
    	    	// These two platforms are removed, so the panel shows only the handlers configured
    	    	// above.
    	    	mController.getConfig().removePlatform( SHARE_MEDIA.QZONE,SHARE_MEDIA.TENCENT);
    	    	
    			
    			// The share text is the store name, a colon and the link, with the app launcher
    			// icon as the image.
    			mController.setShareContent(businessName+":"+AsyHttpCaseManager.getHost()+"/shareSubject.do?shareBusiness&businessId="+businessId);    			
    			mController.setShareMedia(new UMImage(getActivity(), R.drawable.ic_launcher));
    			mController.openShare(getActivity(), false);
    		} 
    	};
    	
    	
    	/**
    	 * Opens the comment editor for this order's business with fixed type flags, bundled under
    	 * the key "bundle".
    	 */
    	View.OnClickListener onFhDp = new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			Bundle bundle = new Bundle();
    			bundle.putString("businessId", mJDd.optString("businessId"));
    			bundle.putString("businessType", "1");
    			bundle.putString("commentType", "1");
    			bundle.putString("inputType", "0");
    			Intent intent = new Intent(getActivity(), CommentEditHome.class);
    			intent.putExtra("bundle", bundle);
    			startActivity(intent);
    		}
    	};
    	
    	
    	/**
    	 * Asks the server to prepare payment, sending the order's current status; a success hands
    	 * the reply to commitToWx.
    	 */
    	View.OnClickListener onFk = new View.OnClickListener() {
    		public void onClick(View v) {   
    			((DdHome)getActivity()).showLoading("正在确认订单...");
    			AsyHttpReqPackage req = new AsyHttpReqPackage() {
					@Override
					public void onResponse(AsyHttpMessage msg) {
						((DdHome)getActivity()).hiddenLoading();
						if (msg.getCode() == 0) {
							commitToWx(msg.getData());
          				} else {
          					// On failure the server's message is shown and the list is left as it
          					// is.
          					Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
          				}
					}
				};
				req.setUrl("/orderInfoController.do?payOrder")
				.addParam("orderId", mJDd.optString("orderId"))
				.addParam("orderStatus", mJDd.optString("stats"))
				.addParam("orderPaytype", "1")
				.commit();
    		} 
    	};
    	/**
    	 * Turns the payment reply into a payment screen. Each failed path shows the same message,
    	 * and most of them reload page 1 so the row's status matches the server.
    	 */
    	private void commitToWx(String data){
			// An empty reply and success=false both reload the list, since the order's state on
			// the server may have changed.
			if(data == null || data.length() == 0){
				initData();
        		Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();
				return;
			}
			try {
				JSONObject json = new JSONObject(data);
				if(!json.optBoolean("success")){
					initData();
					Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();
					return;
				}
				// The credential object is passed on as JSON text; a missing object leaves
				// credential null and ends in the else branch.
				json = json.optJSONObject("credential");
       			String credential = null;
       			if(json != null) {
       				credential = json.toString();
       			}
       			// A missing credential shows the failure message but, unlike the other failure
       			// paths, does not reload the list.
       			if(credential != null && credential.length() > 0){
       				Intent intent = new Intent(getActivity(), PaymentHome.class);
       				intent.putExtra("credential", credential);
       				intent.putExtra("orderType", 3);
       				intent.putExtra("orderContent", "您已经预定成功，请于预定时间到达餐厅就餐，并保持电话畅通");
       				intent.putExtra("orderTitle", mJDd.optString("orderCode"));
       				intent.putExtra("orderTip", "注：到期时间为预定时间后60分钟，超过改时间够将会自动取消");
       				intent.putExtra("orderTime", mJDd.optString("mealsTime"));
           			startActivity(intent);
           			// Passes order type 3, the order code and the meal time to the payment screen,
           			// then closes the host activity, so returning does not come back to this list.
           			getActivity().finish();
       			} else {
       				Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();
       			}
			} catch (Exception e){
				// Bad JSON in the reply is treated like a failed submission: show the message and
				// reload from page 1.
				Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();
				initData();
			}
		}
    	/**
    	 * Asks the server to cancel the reservation, sending the order id and its current status.
    	 */
    	View.OnClickListener onQx = new View.OnClickListener() {
    		public void onClick(View v) {
    			((DdHome)getActivity()).showLoading("取消中...");
    			AsyHttpReqPackage req = new AsyHttpReqPackage() {
					@Override
					public void onResponse(AsyHttpMessage msg) {
						((DdHome)getActivity()).hiddenLoading();
						// A response without data is ignored after the overlay is hidden: no
						// reload and no message.
						if(msg.getData() != null){
							if (msg.getCode() == 0) {
               					// A successful cancel reloads page 1 with the full overlay, so the
               					// row shows its new status.
               					initData();
       						} else {
       							Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
       						}
        				}
					}
				};
				req.setUrl("/orderInfoController.do?cancelReserveOrder")
				.addParam("orderId", mJDd.optString("orderId"))
				.addParam("orderStatus", mJDd.optString("stats"))
				.commit();
    		} 
    	};
    	
    }
    
    /**
     * View holder for one order row, created once per inflated row and stored as the row view's
     * tag.
     */
    private class DdDataView{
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
    	
    	DdData mData;
    	/**
    	 * Points the holder at the order it now shows and back again, replacing any earlier link
    	 * when the row is recycled.
    	 */
    	public void setData(DdData data){
    		mData = data;
    		mData.mView = this;
    	}
    }
    
    
}
