/*
 * Shows the signed-in user's orders in a pull-to-refresh list, fetched page by page from the order
 * endpoint, and gives each order action buttons chosen by its status. The fragment owns one list
 * that it shares with DdAdapter. Refresh and load-more set pageNo and call updateDataFromService,
 * whose callback parses the reply into DdData entries and notifies the adapter. For each row,
 * DdData.setView fills a recycled DdDataView holder and embeds a DdDcJj store block with one
 * CaiDan per ordered item; each of these shows a cached image or downloads it first. The button
 * handlers post an order action, then either reload from page 1 or pass a payment credential to
 * PaymentHome.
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
import com.ixdemex.controll.RoundedImageView;
import com.ixdemex.controll.XetBaseActivity;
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

public class MyWmDp extends Fragment {
	
	PullDownListView pullList;
	View rootView;
	DdAdapter adapter;
	/**
	 * Page of the most recent request: 1 after a refresh, incremented by load-more, and rolled
	 * back by the response callback when a later page fails.
	 */
	int pageNo;
	/**
	 * This is the same list object DdAdapter reads, so changes reach the screen only through
	 * notifyDataSetChanged; init creates the list and the adapter together so they stay paired.
	 */
	ArrayList<DdData> ddDataArray;
	
	/**
	 * Pull-to-refresh restarts at page 1 without the full-screen loader.
	 */
	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			refreshData();
		}
	};
	
	/**
	 * Scrolling to the end requests the next page, also without the full-screen loader.
	 */
	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			loadData();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dd_case_home_layout, container, false);
			
	    // init looks up pull_list inside rootView, so it must run after the inflate above.
	    init();
		return rootView;
	}
	
	/**
	 * Clears any loader or empty view left on the host activity; the casts assume the host is an
	 * XetBaseActivity. It then pairs a fresh list with its adapter, wires both listeners and
	 * starts the first load.
	 */
	private void init() {
		((XetBaseActivity)getActivity()).hiddenLoading();
		((XetBaseActivity)getActivity()).showNoneLayout(false);
		ddDataArray = new ArrayList<DdData>();
		adapter = new DdAdapter(ddDataArray);
		
		pullList = (PullDownListView) rootView.findViewById(R.id.pull_list);
		pullList.setDividerHeight(0);
		pullList.setCanLoadMore(true);
		pullList.setCanRefresh(true);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoad);
		pullList.setAdapter(adapter);
		
		initData();
		
	}
	
	/**
	 * Used for the first load and for every reload after an order action; it shows the blocking
	 * loader and replaces the list from page 1.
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
	 * The page is advanced before the request goes out; if that page fails, the response callback
	 * steps pageNo back so the next load-more asks for the same page again.
	 */
	private void loadData() {
		pageNo++;
		updateDataFromService(false);
	}
			
	/**
	 * needLoadShow chooses between the blocking loader and showNoLoading. The empty layout is
	 * hidden here, and the response decides whether to show it again.
	 */
	private void updateDataFromService(Boolean needLoadShow) {
		if(needLoadShow) {
			((XetBaseActivity)getActivity()).showLoading("正在加载...");
		} else {
			((XetBaseActivity)getActivity()).showNoLoading();
		}
		((XetBaseActivity)getActivity()).showNoneLayout(false);
		
		// Captured at send time because pageNo can change before the reply arrives, for example
		// when a refresh resets it to 1 while a load-more is in flight.
		final int reqPage = pageNo;
		new AsyHttpReqPackage() {
			
			@Override
			public void onResponse(AsyHttpMessage msg) {	
				// If the fragment has been detached there is no activity to cast, so the reply is
				// dropped and no spinner is stopped.
				if (getActivity() == null) {
					return;
				}
				((XetBaseActivity)getActivity()).hiddenLoading();
							
				// The page is the one sent with the request, not pageNo when the response arrives.
				// Page 1 replaces the whole list and later pages append to it.
				if(reqPage == 1) {					
					ddDataArray.clear();
				}
				
				// The rollback applies only while pageNo still equals the failed page. For
				// example, a failed page 3 with pageNo 3 sets pageNo to 2. If a refresh has
				// already set pageNo to 1, it stays 1. A failed page 1 leaves the list empty
				// because it was cleared above.
				if(msg.getCode() == 0) {
					updateViewData(msg.getData());
				} else if(reqPage > 1 && pageNo == reqPage) {
					pageNo--;
				}
																			
				// This covers a first page that came back empty and a page-1 request that failed
				// after the list was cleared.
				if(ddDataArray.size() == 0) {
					((XetBaseActivity)getActivity()).showNoneLayout(true);
				} 
				adapter.notifyDataSetChanged();
				
				// Which spinner is stopped also depends on the requested page. Page 1 ends the
				// pull-to-refresh and any other page ends the load-more.
				if(reqPage == 1) {
					pullList.onRefreshComplete();
				} else {
					pullList.onLoadMoreComplete();
				}
			}
		}.setUrl("/orderInfoController.do?getTakeOrderByUserId")
		 .addParam("userId", AccountService.getUserId())
		 .addParam("pageNo", String.valueOf(pageNo))
		 .addParam("status", String.valueOf(5))
		 .commit();
	}
	
	/**
	 * Appends one DdData per element of the orderInfo array. A missing array adds nothing, and
	 * data that fails to parse as JSON is caught and ignored, so the list keeps whatever the
	 * caller left in it.
	 */
	private void updateViewData(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONArray jArray = json.optJSONArray("orderInfo");
			if(jArray != null) {
				for(int i = 0; i < jArray.length(); i++) {
					ddDataArray.add(new DdData(jArray.optJSONObject(i)));
				}
			}
		} catch(Exception e) {}
	}
		
	/**
	 * Wraps one order's JSON. The click listeners are fields of this object, so rebinding a
	 * recycled row to another order also swaps which order the buttons act on.
	 */
	private class DdData{
		JSONObject mJDd;
		String mId;
		/**
		 * Back link to the row holder that last bound this order; DdDataView.setData sets it.
		 */
		DdDataView mView;
		
		public DdData(JSONObject jDd) {
			mJDd = jDd;
		}
		
		/**
		 * Every field, visibility and listener is rewritten on each bind because the holder may
		 * still show a previous order; all six buttons are hidden first and only the ones for this
		 * status are shown again.
		 */
		public void setView(DdDataView view) {
			
			view.setData(this);
			
			view.zpText.setText("送货时间");
			view.ddNoText.setText("订单号：" + mJDd.optString("orderCode"));
			view.ddTimeText.setText("创建时间："+ mJDd.optString("createTime"));
			view.zpText.setText(mJDd.optString("outerComeEndTime"));
			view.countText.setText(mJDd.optString("orderCount") + "份");
			view.zfText.setText("微信");
			view.hjText.setText(mJDd.optString("orderPay") + "元");
			
			// Values 1 to 4 replace the default label set just above; any other value keeps that
			// default.
			int orderPaytype = mJDd.optInt("orderPaytype");
			
			switch(orderPaytype) {
			case 1:
				view.zfText.setText("微信支付");
				break;
			case 2:
				view.zfText.setText("支付宝支付");
				break;
			case 3:
				view.zfText.setText("到店支付");
				break;
			case 4:
				view.zfText.setText("货到付款");
				break;
			}
			
			// Status is read from the key "stats". Every non-negative state shows share. State 1
			// adds cancel, 2 adds pay and cancel, 3 adds refund, 4 adds confirm receipt and 5 adds
			// review. States -1, -2 and -22 show no buttons. Any other value shows no buttons and
			// leaves the state text untouched.
			int state = mJDd.optInt("stats");
			
			view.fxButton.setVisibility(View.GONE);
			view.dpButton.setVisibility(View.GONE);
			view.shButton.setVisibility(View.GONE);
			view.fkButton.setVisibility(View.GONE);
			view.qxButton.setVisibility(View.GONE);
			view.tkButton.setVisibility(View.GONE);
			
			view.fxButton.setOnClickListener(onFx);
			view.dpButton.setOnClickListener(onDp);
			view.shButton.setOnClickListener(onSh);
			view.fkButton.setOnClickListener(onFk);
			view.qxButton.setOnClickListener(onQx);
			view.tkButton.setOnClickListener(onTk);
			
			switch(state) {
			case 1:
				view.ddStateText.setText("货到付款");	
				view.fxButton.setVisibility(View.VISIBLE);
				view.qxButton.setVisibility(View.VISIBLE);
				break;
			case 2:
				view.ddStateText.setText("未付款");	
				view.fxButton.setVisibility(View.VISIBLE);
				view.fkButton.setVisibility(View.VISIBLE);
				view.qxButton.setVisibility(View.VISIBLE);
				break;
			case 3:
				view.ddStateText.setText("已付款");
				view.fxButton.setVisibility(View.VISIBLE);
				view.tkButton.setVisibility(View.VISIBLE);
				break;
			case 4:
				view.ddStateText.setText("商家已确认 ");
				view.fxButton.setVisibility(View.VISIBLE);
				view.shButton.setVisibility(View.VISIBLE);
				break;
			case 5:
				view.ddStateText.setText("已收货");
				view.fxButton.setVisibility(View.VISIBLE);
				view.dpButton.setVisibility(View.VISIBLE);
				break;
			case 6:
				view.ddStateText.setText("已经点评");
				view.fxButton.setVisibility(View.VISIBLE);
				break;
			case -1:
				view.ddStateText.setText("已取消");
				break;	
			case -2:
				view.ddStateText.setText("已退款");
				break;
			case -22:
				view.ddStateText.setText("退款中");
				break;
			}
			
			// The reservation and detail sections stay hidden in this list, while the
			// delivery-time and payment rows are shown.
			view.ydInfoLayout.setVisibility(View.GONE);
			
			view.detailLayout.setVisibility(View.GONE);
			
			view.zhpLayout.setVisibility(View.VISIBLE);
			view.zfLayout.setVisibility(View.VISIBLE);
			
			view.infoLayout.setVisibility(View.VISIBLE);
			
			// The store block is rebuilt on every bind; without removeAllViews, a recycled row
			// would stack blocks from earlier orders.
			view.infoLayout.removeAllViews();
			view.infoLayout.addView(new DdDcJj(getActivity(), mJDd));
			
		}

		/**
		 * Builds one share link from businessId and gives the same target URL to every registered
		 * platform handler. It then drops two platforms from the panel, sets the text and the
		 * launcher icon as content, and opens the share panel.
		 */
		View.OnClickListener onFx = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
// 分享		
				String businessId = mJDd.optString("businessId");
				String businessName = mJDd.optString("businessName");
				
				UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
				mController.getConfig().enableSIMCheck(false);
				
				SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
				sinaSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId=" +businessId);
				mController.getConfig().setSsoHandler(sinaSsoHandler);
				
				// The second handler is a plain chat share and the next one sets
				// setToCircle(true); each handler is registered through setSsoHandler in turn.
				UMWXHandler wxHandler = new UMWXHandler(getActivity(), "WEIXIN_APP_ID");
				wxHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId=" +businessId);
				mController.getConfig().setSsoHandler(wxHandler);
				
				UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), "WEIXIN_APP_ID");
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId=" +businessId);
				wxCircleHandler.setTitle(businessName + ":" + AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId=" +businessId);
				mController.getConfig().setSsoHandler(wxCircleHandler);
				
				UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), "QQ_APP_ID", "QQ_APP_KEY");
				qqSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId=" +businessId);
				mController.getConfig().setSsoHandler(qqSsoHandler);
				mController.getConfig().removePlatform( SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
				
				mController.setShareContent(businessName + ":" + AsyHttpCaseManager.getHost() + "/shareSubject.do?shareBusiness&businessId=" +businessId);

				mController.setShareMedia(new UMImage(getActivity(), R.drawable.ic_launcher));
				
				mController.openShare(getActivity(), false);
			}
		};
		
		/**
		 * Opens the comment editor for this order's business. The values go inside a Bundle stored
		 * under the extra "bundle", and the three type flags are fixed strings.
		 */
		View.OnClickListener onDp = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle =new Bundle();
				bundle.putString("businessId", mJDd.optString("businessId"));
				bundle.putString("businessType", "1");
				bundle.putString("commentType", "1");
				bundle.putString("inputType", "0");
				Intent i = new Intent(getActivity(), CommentEditHome.class);
				i.putExtra("bundle", bundle);
				startActivity(i);
			}
		};
		
		/**
		 * Asks the server to pay this order with its current status and pay type. On success, the
		 * reply goes to commitToWx with the delivery time and orderState 1, so the wechat
		 * credential path is used.
		 */
		View.OnClickListener onFk = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((XetBaseActivity)getActivity()).showLoading("正在付款...");
				new AsyHttpReqPackage() {
					
					@Override
					public void onResponse(AsyHttpMessage msg) {
						((XetBaseActivity)getActivity()).hiddenLoading();
						if(msg.getCode() == 0) {
// 跳转到微信支付						
							commitToWx(msg.getData(),mJDd.optString("outerComeEndTime"),1);
						} else {
							// On failure the server's message is shown and the list is not
							// reloaded.
							Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
						}
					}
				}.setUrl("/orderInfoController.do?payOrder")
				 .addParam("orderId", mJDd.optString("orderId"))
				 .addParam("orderStatus", mJDd.optString("stats"))
				 .addParam("orderPaytype", mJDd.optString("orderPaytype"))
				 .commit();
			}
		};
		
		/**
		 * Requests a refund for this order. A reply without data only hides the loader; a
		 * successful reply is routed through commitToWx with an empty time and orderState 1.
		 */
		View.OnClickListener onTk = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((XetBaseActivity)getActivity()).showLoading("正在退款...");
				new AsyHttpReqPackage() {
					
					@Override
					public void onResponse(AsyHttpMessage msg) {
						((XetBaseActivity)getActivity()).hiddenLoading();
						if(msg.getData() != null) {
							if(msg.getCode() == 0) {
								commitToWx(msg.getData(),"",1);
							} else {
								Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
							}
						} 
					}
				}.setUrl("/orderInfoController.do?refundOrder")
				 .addParam("orderId", mJDd.optString("orderId"))
				 .addParam("orderStatus", mJDd.optString("stats"))
				 .addParam("orderPaytype", mJDd.optString("orderPaytype"))
				 .commit();
			}
		};
		
		/**
		 * Confirms receipt, then reloads from page 1 so the order shows its new status and
		 * buttons.
		 */
		View.OnClickListener onSh = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((XetBaseActivity)getActivity()).showLoading("正在收货...");
				new AsyHttpReqPackage() {
					
					@Override
					public void onResponse(AsyHttpMessage msg) {
						((XetBaseActivity)getActivity()).hiddenLoading();
						if(msg.getData() != null) {
							if(msg.getCode() == 0) {
								initData();
							} else {
								Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
							}
						} 
					}
				}.setUrl("/orderInfoController.do?confirmTakeOrder")
				 .addParam("orderId", mJDd.optString("orderId"))
				 .addParam("orderStatus", mJDd.optString("stats"))
				 .commit();
			}
		};
		
		/**
		 * Cancels the order, then reloads from page 1 in the same way as confirming receipt.
		 */
		View.OnClickListener onQx = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((XetBaseActivity)getActivity()).showLoading("正在取消...");
				new AsyHttpReqPackage() {
					
					@Override
					public void onResponse(AsyHttpMessage msg) {
						((XetBaseActivity)getActivity()).hiddenLoading();
						if(msg.getData() != null) {
							if(msg.getCode() == 0) {
								initData();
							} else {
								Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
							}
						} 
					}
				}.setUrl("/orderInfoController.do?cancelTakeOrder")
				 .addParam("orderId", mJDd.optString("orderId"))
				 .addParam("orderStatus", mJDd.optString("stats"))
				 .commit();
			}
		};
		
		/**
		 * orderState 1 takes credential.wechat from the response and wraps it for PaymentHome. For
		 * example, wechat {"a":1} becomes {"credential":{"object":"credential","wx":{"a":1}}}.
		 * orderState 2 opens PaymentHome without a credential. Every failure path shows a toast and
		 * reloads the list from page 1.
		 */
		private void commitToWx(String commitData, String sendTime, int orderState) {
			// Null or empty reply data reloads the list and shows a toast.
			if(commitData != null && commitData.length() != 0) {
				try {
					JSONObject json = new JSONObject(commitData);
					
					if(json.optBoolean("success")) {
						JSONObject jWx = null;
						if(orderState == 1) {
							// If the reply has no credential object, the chained call throws
							// inside the outer try and ends in the catch branch below.
							jWx = json.optJSONObject("credential").optJSONObject("wechat");
						}
						
						String credential = null;
						if(jWx != null) {
							try {
								JSONObject jWrapped = new JSONObject();
								JSONObject jCred = new JSONObject();
								jWrapped.put("credential", jCred);
								jCred.put("object", "credential");
								jCred.put("wx", jWx);
								
								credential = jWrapped.toString();
							} catch(Exception e) {}
						}
						
						
						// After PaymentHome is launched the host activity is finished, so the user
						// does not come back to this list.
						if(credential != null && credential.length() > 0) {
							Intent i = new Intent(getActivity(), PaymentHome.class);
							i.putExtra("credential", credential);
							i.putExtra("orderType", 4);
							i.putExtra("orderContent", "你已成功提交订单，并保持电话畅通");
							i.putExtra("orderTitle", mJDd.optString("orderCode"));
							i.putExtra("orderTip", "");
							i.putExtra("orderTime", sendTime);
							startActivity(i);
							getActivity().finish();		
						} else {
							if(orderState == 2) {
								Intent i = new Intent(getActivity(), PaymentHome.class);
								i.putExtra("orderType", 4);
								i.putExtra("orderContent", "你已成功提交订单，并保持电话畅通");
								i.putExtra("orderTitle", mJDd.optString("orderCode"));
								i.putExtra("orderTip", "");
								i.putExtra("orderTime", sendTime);
								startActivity(i);
								getActivity().finish();	
							} else {
								// orderState 1 without a usable credential gets only a toast, with
								// no reload.
								Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();			
							}	
						}
					} else {
						initData();
						Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();	
					}
				}catch(Exception e) {
					Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();	
					initData();
				}
			} else {
				initData();
				Toast.makeText(getActivity(), "订单提交失败，请重试！", 1000).show();	
			}
		}
	}
	
	/**
	 * Store header of one order: name, a dial button for the phone number, a store image and one
	 * CaiDan row per entry in the order's detail array.
	 */
	private class DdDcJj extends LinearLayout{
		String mStorePicId;
		RoundImageView storeImg;
		JSONObject mJd;
		String phoneStr;
		
		/**
		 * The layout is inflated into this view itself, and mJd is set before init because init
		 * reads every field from it.
		 */
		public DdDcJj(Context context, JSONObject jDd) {
			super(context);
			LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.wm_dd_cn_layout, this);
			
			mJd = jDd;
			
			init();
		}
		
		private void init() {
			mStorePicId = mJd.optString("picId");
			phoneStr = mJd.optString("phoneNo");
			storeImg = (RoundImageView) findViewById(R.id.store_pic);
			TextView storeName = (TextView) findViewById(R.id.store_name);
			
			storeName.setText(mJd.optString("businessName"));
			
			findViewById(R.id.phone).setOnClickListener(onPhone);
			
			loadImage();
			
			LinearLayout layout = (LinearLayout) findViewById(R.id.goods_layout);
			
			JSONArray jArray = mJd.optJSONArray("detail");
			// With no detail entries the goods section is hidden instead of left empty.
			if(jArray == null || jArray.length() == 0) {
				layout.setVisibility(View.GONE);
			} else {
				layout.setVisibility(View.VISIBLE);
				for(int i=0; i<jArray.length(); i++) {
					layout.addView(new CaiDan(layout.getContext(), jArray.optJSONObject(i)));
				}
			}
			
		}
		
		/**
		 * An empty picId skips the image. Otherwise the image is loaded from the local cache
		 * directory; on a miss, a 60dp square sized for screen density is requested. For example,
		 * density 2.0 gives "120*120". The file is saved under picId in the same directory, and a
		 * successful download loads it again from the cache.
		 */
		private void loadImage() {
			if(mStorePicId != null && mStorePicId.length() != 0) {
				if(!SystemUtil.loadBitmap(this.storeImg, LocalPath.getLocalDir("/scDdImgCache"), mStorePicId)) {
					DisplayMetrics dm = new DisplayMetrics();   
					((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
					float scaledDensity = this.getResources().getDisplayMetrics().density; 	
					// Only the resources' density sets the size; the DisplayMetrics filled above
					// does not enter the result.
					int imageW = (int)(60 * scaledDensity);
					int imageH = (int)(60 * scaledDensity);	
					String pix = String.valueOf(imageW) + "*" + String.valueOf(imageH);	
					new FileHttpPackage() {
						
						@Override
						public void onResponse(FileHttpMessage msg) {
							if(msg.getCode() == 0) {
								SystemUtil.loadBitmap(storeImg, LocalPath.getLocalDir("/scDdImgCache"), mStorePicId);
							}
						}
						
						@Override
						public void onProgress(FileHttpMessage msg) {}
					}.setUrl("/homeController.do?getPicByIdAndDpi")
					 .addParam("picId", mStorePicId)
					 .addParam("dpi", pix)
					 .setLocalDir(LocalPath.getLocalDir("/scDdImgCache/"))
					 .setLocalName(mStorePicId)
					 .commit();
				}
			}
		}
		
		/**
		 * Opens the dialer with the number filled in rather than placing the call, and does
		 * nothing when the number is empty. The NEW_TASK flag is set on the intent.
		 */
		View.OnClickListener onPhone = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(phoneStr != null && phoneStr.length() > 0) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneStr));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		};
	}
	
	/**
	 * One ordered item row showing name, amount and price. Its image follows the same
	 * cache-then-download scheme as the store image, in the same directory keyed only by picId, so
	 * an item and a store sharing a picId share one cached file.
	 */
	private class CaiDan extends LinearLayout {
		JSONObject mJCai;
		String mCaiPicId;
		RoundedImageView caiImg;
		
		public CaiDan(Context context, JSONObject jCaiDan) {
			super(context);
			mJCai = jCaiDan;
			// picId is read before inflating, because init calls loadImage, which needs it.
			mCaiPicId = mJCai.optString("picId");
			LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layoutInflater.inflate(R.layout.wm_dd_cai_layout, this);
			
			init();
		}
		
		private void init() {
			caiImg = (RoundedImageView) findViewById(R.id.good_pre);
			TextView caiName = (TextView) findViewById(R.id.food_name);
			TextView caiCount = (TextView) findViewById(R.id.food_fd);
			TextView caiPriceText = (TextView) findViewById(R.id.food_price);
			
			caiName.setText(mJCai.optString("productName"));
			caiCount.setText("份数： " + mJCai.optString("amount") + "份");
			caiPriceText.setText("¥" + mJCai.optString("price"));
			
			loadImage();
		}
		
		private void loadImage() {
			if(mCaiPicId != null && mCaiPicId.length() != 0) {
				if(!SystemUtil.loadBitmap(caiImg, LocalPath.getLocalDir("/scDdImgCache"), mCaiPicId)) {
					DisplayMetrics dm = new DisplayMetrics();   
					((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
					float scaledDensity = this.getResources().getDisplayMetrics().density; 	
					int imageW = (int)(60 * scaledDensity);
					int imageH = (int)(60 * scaledDensity);	
					String pix = String.valueOf(imageW) + "*" + String.valueOf(imageH);
					new FileHttpPackage() {
						
						@Override
						public void onResponse(FileHttpMessage msg) {
							if(msg.getCode() == 0) {
								SystemUtil.loadBitmap(caiImg, LocalPath.getLocalDir("/scDdImgCache"), mCaiPicId);
							}
						}
						
						@Override
						public void onProgress(FileHttpMessage msg) {}
					}.setUrl("/homeController.do?getPicByIdAndDpi")
					 .addParam("picId", mCaiPicId)
					 .addParam("dpi", pix)
					 .setLocalDir(LocalPath.getLocalDir("/scDdImgCache/"))
					 .setLocalName(mCaiPicId)
					 .commit();
				}	
			}
		}
	}
	
	/**
	 * Holds the looked-up views of one list row and is stored as the row's tag, so findViewById
	 * runs only when a row is first inflated.
	 */
	private class DdDataView {
		DdData mData;
		LinearLayout countLayout;
		LinearLayout zfLayout;
		LinearLayout hjLayout;
		Button fxButton;
		Button dpButton;
		Button fkButton;
		Button qxButton;
		Button shButton;
		Button tkButton;
		
		LinearLayout detailLayout;
		LinearLayout zhpLayout;
		
		LinearLayout ydInfoLayout;
		
		LinearLayout infoLayout;
		TextView ddStateText;
		TextView ddNoText;
		TextView ddTimeText;
		
		TextView ydTimeText;
		TextView ydEndTimeText;
		TextView ydTypeText;
		TextView ydCountText;
		
		
		TextView zpText;
		TextView zpTitle;
		
		TextView zfText;
		TextView hjText;
		TextView countText;
		
		/**
		 * Links the holder and the order both ways, so each can reach the other after a bind.
		 */
		public void setData(DdData data) {
			mData = data;
			mData.mView = this;
		}
	}
	
	/**
	 * Reads the fragment's shared list directly; the item id is just the position.
	 */
	private class DdAdapter extends BaseAdapter {

		private ArrayList<DdData> mArray;
		
		public DdAdapter(ArrayList<DdData> array) {
			mArray = array;
		}
		@Override
		public int getCount() {
			return mArray.size();
		}

		@Override
		public Object getItem(int index) {
			return mArray.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			DdDataView cell;
			
			// A new row is inflated without a parent and all its views are looked up once. A
			// recycled row reuses the holder from its tag. In both cases setView then rebinds the
			// holder to the order at this position.
			if(convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.dd_wm_cell_top_layout, null);
				cell = new DdDataView();
				
				cell.ddNoText = (TextView)convertView.findViewById(R.id.dd_no);
				cell.ddTimeText = (TextView)convertView.findViewById(R.id.dd_time);
				
				cell.infoLayout = (LinearLayout)convertView.findViewById(R.id.info_layout);
				
				cell.ydInfoLayout = (LinearLayout)convertView.findViewById(R.id.yd_info_layout);
				cell.ydTimeText = (TextView) convertView.findViewById(R.id.yd_time);
				cell.ydEndTimeText = (TextView) convertView.findViewById(R.id.yd_end_time);
				cell.ydTypeText = (TextView) convertView.findViewById(R.id.yd_type);
				cell.ydCountText = (TextView) convertView.findViewById(R.id.yd_person_count);
				
				cell.detailLayout = (LinearLayout)convertView.findViewById(R.id.detail_layout);
				
				cell.zhpLayout = (LinearLayout)convertView.findViewById(R.id.zp_layout);
				cell.zpText = (TextView)convertView.findViewById(R.id.zp_name);
				cell.zpTitle = (TextView)convertView.findViewById(R.id.zp_title);
				
				cell.countLayout = (LinearLayout)convertView.findViewById(R.id.count_layout);
				cell.countText = (TextView)convertView.findViewById(R.id.count_name);
				cell.zfLayout = (LinearLayout)convertView.findViewById(R.id.zf_layout);
				cell.zfText = (TextView)convertView.findViewById(R.id.zf_name);
				cell.hjLayout = (LinearLayout)convertView.findViewById(R.id.hj_layout);
				cell.hjText = (TextView)convertView.findViewById(R.id.hj_name);
				cell.ddStateText = (TextView)convertView.findViewById(R.id.dd_state);
				
				cell.fxButton = (Button)convertView.findViewById(R.id.fx);
				cell.dpButton = (Button)convertView.findViewById(R.id.dp);
				cell.shButton = (Button)convertView.findViewById(R.id.sh);
				cell.fkButton = (Button)convertView.findViewById(R.id.fk);
				cell.qxButton = (Button)convertView.findViewById(R.id.qx);
				cell.tkButton = (Button)convertView.findViewById(R.id.tk);
				
				convertView.setTag(cell);
			} else {
				cell = (DdDataView) convertView.getTag();
			}
			mArray.get(index).setView(cell);
			
			return convertView;
		}
		
	}

}
