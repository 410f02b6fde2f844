/*
 * Shows a delivery order confirmation screen built from an order JSON passed in the launching
 * intent. The user can change item quantities, delete items, pick online or offline payment, and
 * submit the order. onCreate parses the intent extras and wires the views, then loads the default
 * address asynchronously. Each address reply and each cart edit runs initData, which resets the
 * totals and rebuilds the list from the "orderDetail" array of mSpJson. That array is therefore
 * the only source of cart contents. Confirming opens a payment-method picker, then convertToJson
 * builds the order, saveOrder posts it, and commitToWx reads the server reply to open PaymentHome
 * or show a failure toast.
 */
package com.ixdemex.view.mall.wm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.domain.AddressData;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.service.AddressService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.payment.PaymentHome;
import com.ixdemex.view.payment.WmPaymentMethod;
import com.ixdemex.view.person.addr.PersonAddrEditHome;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WmComfirm extends XetBaseActivity {
	ListView pullList;
	/**
	 * Same list instance the adapter holds, so clearing and refilling it here changes what the
	 * ListView shows after notifyDataSetChanged.
	 */
	ArrayList<ShoppingCartData> cartArray;
	TextView countText;
	TextView rmbText;
	TextView shqText;
	EditText yq_Edit;
	ShoppingCartAdapter adapter;
	AddressData defaultAddress;
	Loading loading =null;
	RelativeLayout extra;
	Button onLineButton;
	Button unLineButton;
	/**
	 * Parsed "orderInfo" extra; updateCart and deleteCart edit its "orderDetail" entries in place,
	 * and every rebuild reads from it.
	 */
	JSONObject mSpJson;
	String 	mData;
	JSONObject mJBussinessInfo;
	/**
	 * Running totals derived while items are parsed; initData zeroes them before each rebuild so
	 * they are never added twice.
	 */
	int shoppingCount = 0;
	double rmbTotal = 0;
	double shqTotal = 0;
	/**
	 * Delivery limits from the "businessInfo" extra; all stay 0 if that extra fails to parse.
	 */
	double sendMin;
	double sendMax;
	double sendCost;
	/**
	 * 1 means online payment and 2 offline, matching the two buttons; commit passes it on as the
	 * pay method.
	 */
	int orderState = -1;
	OnClickListener onLine = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			changeState(1);
		}
	};
	OnClickListener onUnLine = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			changeState(2);
		}
	}; 
	OnClickListener onAddress = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(WmComfirm.this,
					PersonAddrEditHome.class);
			startActivity(intent);
		}
	};
	
	OnClickListener onBack = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	OnClickListener onConfirm = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The minimum-price check runs before the address check, so an order that is too small
			// reports that even when no address is set.
			if (rmbTotal < sendMin) {
				Toast.makeText(WmComfirm.this, "总价小于起步价，不能发货!", 1000)
						.show();
				;
			}else if (defaultAddress == null){
				Toast.makeText(WmComfirm.this, "请设置地址！", 1000)
				.show();
				;
			} else {
				commit(arg0, orderState);
			}
		}
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shp_cart_dd_layout);
		Intent intent = getIntent();
		mData = intent.getStringExtra("orderInfo");
		// A missing or unparsable "orderInfo" leaves mSpJson null and the activity finishes
		// without building any views.
		try {
			mSpJson = new JSONObject(mData);
		} catch (Exception e) {}
		if(mSpJson==null){
			finish();
		}else{
			String info = intent.getStringExtra("businessInfo");
			try {
				mJBussinessInfo = new JSONObject(info);
				sendMax = mJBussinessInfo.optDouble("SEND_MAX_PRICE",0);
				sendMin = mJBussinessInfo.optDouble("SEND_MIN_PRICE",0);
				sendCost = mJBussinessInfo.optDouble("SEND_COST",0);
				// A zero SEND_MAX_PRICE is read as no threshold, so the delivery cost is added for
				// any total below 10000000. If the JSON constructor throws, this line is skipped
				// and sendMax stays 0.
				if(sendMax==0){
					sendMax=10000000;
				}
			} catch (Exception e) {}
			// The adapter must exist before init, which attaches it to the list.
			cartArray = new ArrayList<ShoppingCartData>();
			adapter = new ShoppingCartAdapter(cartArray);
			init();
			// initAddress triggers the first initData in its callback, so the cart rows appear
			// only after the address reply arrives.
			initAddress();
			changeState(1);
		}
	}
	
	/**
	 * Reloads the address when returning from the address editor opened by onAddress; this also
	 * rebuilds the cart.
	 */
	protected void onRestart() {
		super.onRestart();
		initAddress();
	}

	/**
	 * Values other than 1 and 2 still set orderState but leave both buttons' selection unchanged.
	 */
	private void changeState(int state) {
		orderState = state;
		switch (state) {
		case 1:
			onLineButton.setSelected(true);
			unLineButton.setSelected(false);
			break;
		case 2:
			onLineButton.setSelected(false);
			unLineButton.setSelected(true);
			break;
		default:
			break;
		}
	}

	private void init() {
		((TextView) findViewById(R.id.title)).setText("外卖");
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.ok).setOnClickListener(onConfirm);
		findViewById(R.id.address_layout).setOnClickListener(onAddress);
		yq_Edit = (EditText)findViewById(R.id.yq_edit);
		yq_Edit.clearFocus();
		// Keeps the keyboard hidden when the screen opens, even though the note field exists.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
		pullList = (ListView) findViewById(R.id.pull_list);
		countText = (TextView) findViewById(R.id.count_total);
		rmbText = (TextView) findViewById(R.id.rmb_total);
		shqText = (TextView) findViewById(R.id.shq_total);
		extra = (RelativeLayout) findViewById(R.id.extra);

		onLineButton = (Button) findViewById(R.id.online_pay);
		unLineButton = (Button) findViewById(R.id.unline_pay);
		unLineButton.setVisibility(View.VISIBLE);
		onLineButton.setOnClickListener(onLine);
		unLineButton.setOnClickListener(onUnLine);
		
		pullList.setAdapter(adapter);
	}

	/**
	 * Shows the loading overlay inside extra, reusing one Loading instance across calls. A null
	 * reply leaves defaultAddress null and keeps the old address text, which onConfirm then
	 * rejects.
	 */
	private void initAddress() {
		if(loading==null){
			loading = new Loading(this);
		}
		loading.show(extra, "加载中...");
		new AddressService() {
			public void onDataResponse(AddressData addr) {
				defaultAddress = addr;
				if (defaultAddress != null) {
					((TextView) findViewById(R.id.shh_ren))
							.setText(defaultAddress.contactName);
					((TextView) findViewById(R.id.shh_phone))
							.setText(defaultAddress.phoneNum);
					((TextView) findViewById(R.id.shh_address))
							.setText(defaultAddress.contactAddress);
				}
				if(loading!=null){
					loading.hide();
				}
				initData();
			}
		}.updateAddress();
	}
	/**
	 * Zeroing the totals and refreshing both labels must happen before reparsing, because setJson
	 * only adds to the totals.
	 */
	private void initData(){
		shoppingCount = 0;
		rmbTotal = 0;
		shqTotal = 0;
		addShoppingCount(0);
		addRmbTotal(0);
		cartArray.clear();
		updateToView(mSpJson);
	}
	
	/**
	 * Each entry adds 1 to shoppingCount, so the count is the number of lines, not quantities. Two
	 * entries with caiCount 3 and 1 show "2份合计：".
	 */
	private void updateToView(JSONObject jsonData){
		JSONArray jArray = jsonData.optJSONArray("orderDetail");
		if(jArray!=null){
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObj = jArray.optJSONObject(i);
				ShoppingCartData cartData = new ShoppingCartData();
				cartData.setJson(jObj);
				cartArray.add(cartData);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void addShoppingCount(int i) {
		shoppingCount = shoppingCount + i;
		countText.setText(String.valueOf(shoppingCount) + "份合计：");
	}

	private void addRmbTotal(double total) {
		// Rounds to cents: 0.1 + 0.2 gives 0.30000000000000004, times 100 plus 0.5 floors to 30,
		// giving 0.3.
		rmbTotal = Math.floor((rmbTotal + total) * 100 + 0.5) / 100;
		// The delivery cost is added only while the goods total is below sendMax. With sendMax
		// 50 and sendCost 5, a total of 30 shows "¥35.0".
		if(rmbTotal>=sendMax){
			rmbText.setText("¥" + String.valueOf(rmbTotal));
		}else{
			rmbText.setText("¥" + String.valueOf(rmbTotal+sendCost));
		}
	}

	/**
	 * One per "orderDetail" entry. It holds that JSON object by reference, so its button handlers
	 * modify the same object stored in mSpJson.
	 */
	private class ShoppingCartData {
		ShoppingCartCellView mView;
		private String mId;
		private String mPicId;
		private JSONObject mJson;

		/**
		 * Besides storing fields, this adds the line to the activity totals: caiCount 2 at nprice
		 * 4.5 adds 9.0. It must therefore run only after initData has reset them.
		 */
		public void setJson(JSONObject json) {
			mJson = json;
			mId = json.optString("id");
			mPicId = json.optString("picid");
			addShoppingCount(1);
			int count = json.optInt("caiCount", 0);
			double price = json.optDouble("nprice",0);
			addRmbTotal(count*price);
		}

		/**
		 * Decrement never goes below 1; removing a line takes the delete button. A missing
		 * caiCount reads as 0, becomes -1 and is clamped to 1.
		 */
		OnClickListener onJian = new OnClickListener() {
			public void onClick(View view) {
				int count = mJson.optInt("caiCount");
				--count;
				if (count < 1) {
					count = 1;
				}
				updateCart(mJson, count);
			}
		};
		OnClickListener onJia = new OnClickListener() {
			public void onClick(View view) {
				int count = mJson.optInt("caiCount");
				++count;
				updateCart(mJson, count);
			}
		};
		/**
		 * The positive button is labeled as cancel and does nothing; only the negative button
		 * deletes.
		 */
		OnClickListener onDelete = new OnClickListener() {
			public void onClick(View view) {
				new AlertDialog.Builder(WmComfirm.this).setTitle("删除")
						.setMessage("是否还删除“"+mJson.optString("cname")+"”？")
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						}).setNegativeButton("删除", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								deleteCart(mJson);
							}
						}).create().show();
			}
		};

		/**
		 * Links cell and item both ways so the image download callback can tell whether the cell
		 * was reused. The line total here is caiCount times nprice without the cent rounding used
		 * in addRmbTotal.
		 */
		private void setView(ShoppingCartCellView view) {
			view.setData(this);
			loadImage();
			mView.shopName.setText(mJson.optString("cname"));
			mView.priceText.setText("每份:" + "\u00a5" + String.valueOf(mJson.optDouble("nprice")));
			mView.guiG.setText(mJson.optString("parentName"));
			mView.yhPrice.setText("原价:" + "\u00a5" + String.valueOf(mJson.optDouble("ndiscount")));
			mView.count.setText(mJson.optString("caiCount"));
			mView.rmbTotal.setText("总价:" + "\u00a5" + String.valueOf(mJson.optInt("caiCount",0)*
					mJson.optDouble("nprice",0)));
			mView.jian.setOnClickListener(onJian);
			mView.jia.setOnClickListener(onJia);
			mView.del.setOnClickListener(onDelete);
		}

		/**
		 * The placeholder is set first so a recycled cell never keeps the previous item's picture.
		 * If the cached file fails to load, a 60dp-square image is requested in pixels: at density
		 * 2 the dpi parameter is "120*120".
		 */
		private void loadImage() {
			mView.shopImg.setImageDrawable(getResources().getDrawable(R.drawable.an_global_buss_bg_1));
			if (mPicId != null && mPicId.length() != 0) {
				if(!SystemUtil.loadBitmap(mView.shopImg, LocalPath.getLocalDir("/StoreDcCache"), mPicId)){
					float scale = getResources().getDisplayMetrics().density;
					int height = (int) (60 * scale);
					int width =  (int) (60 * scale);
					String pix = String.valueOf(width)+"*"+String.valueOf(height);
					new FileHttpPackage() {
						public void onProgress(FileHttpMessage msg) {
						}
						public void onResponse(FileHttpMessage msg) {
							// only draw if this cell still shows the same item
							if (msg.getCode() == 0) {
								if (mView.mData.mId.equals(mId)) {
									SystemUtil.loadBitmap(mView.shopImg,
											LocalPath.getLocalDir("/StoreDcCache"), mPicId);
								}
							}
						}
					}.setUrl("/homeController.do?getPicByIdAndDpi").addParam(
							"picId", mPicId)
							.addParam("dpi", pix)
							.setLocalDir(
									LocalPath.getLocalDir("/StoreDcCache/"))
							.setLocalName(mPicId).commit();
				}
			}
		}
	}

	/**
	 * Holder stored as the row's tag. mData is the item currently bound, which the image callback
	 * compares by id.
	 */
	private class ShoppingCartCellView {
		public TextView rmbTotal;
		public TextView count;
		public TextView yhPrice;
		public TextView guiG;
		public TextView priceText;
		public TextView shopName;
		public ImageView shopImg;
		public Button jia;
		public Button jian;
		public Button del;
		ShoppingCartData mData;
		public void setData(ShoppingCartData data) {
			mData = data;
			mData.mView = this;
		}
	}
	
	/**
	 * Reads the shared cartArray, so it has no copy of its own to keep in sync.
	 */
	private class ShoppingCartAdapter extends BaseAdapter {
		ArrayList<ShoppingCartData> mArray;		
		public ShoppingCartAdapter(ArrayList<ShoppingCartData> array) {
			mArray = array;
		}
		public int getCount() {
			return mArray.size();
		}
		public Object getItem(int i) {
			return mArray.get(i);
		}
		public long getItemId(int i) {
			return i;
		}
		/**
		 * New rows are inflated and their children looked up once; recycled rows reuse the holder
		 * from the tag and are rebound to item i.
		 */
		public View getView(int i, View view, ViewGroup viewGroup) {
			ShoppingCartCellView cell;
			if (view == null) {
				view = LayoutInflater.from(WmComfirm.this).inflate(
						R.layout.shoping_cart_cell_layout, null);
				cell = new ShoppingCartCellView();
				cell.shopImg = (ImageView) view.findViewById(R.id.img);
				cell.shopName = (TextView) view.findViewById(R.id.shp_name);
				cell.priceText = (TextView) view.findViewById(R.id.price);
				cell.guiG = (TextView) view.findViewById(R.id.guig);
				cell.yhPrice = (TextView) view.findViewById(R.id.youhui);
				cell.jian = (Button) view.findViewById(R.id.jian);
				cell.count = (TextView) view.findViewById(R.id.count);
				cell.jia = (Button) view.findViewById(R.id.jia);
				cell.del = (Button) view.findViewById(R.id.del);
				cell.rmbTotal = (TextView) view.findViewById(R.id.rmb_totle);
				// Draws the original price with a strike-through.
				cell.yhPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //文字加删除线
				view.setTag(cell);
			} else {
				cell = (ShoppingCartCellView) view.getTag();
			}
			mArray.get(i).setView(cell);
			return view;
		}
	}

	/**
	 * Matches by reference (!=), so only the exact object the row holds is dropped and entries
	 * with equal content remain. The filtered array replaces "orderDetail", then everything is
	 * recomputed.
	 */
	private void deleteCart(JSONObject json) {
			JSONArray jsonArray = mSpJson.optJSONArray("orderDetail");
			JSONArray delArray = new JSONArray();
			if(jsonArray!=null){
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jobj = jsonArray.optJSONObject(i);
					if(jobj!=json){
						delArray.put(jobj);
					}
				}
			}
			try {
				mSpJson.put("orderDetail", delArray);
			} catch (Exception e) {}
			initData();
	}

	/**
	 * Writes the new quantity into the shared JSON object, then rebuilds the list and totals from
	 * mSpJson.
	 */
	private void updateCart(JSONObject json,int count) {
		try {
			json.put("caiCount", count);
		} catch (Exception e) {}
		initData();
	}
	/**
	 * The picker starts on the current orderState. Its reply supplies the state, method and
	 * delivery window; the end time is formatted for saveOrder and the success screen.
	 */
	private void commit(View view,int payMethod) {
		WmPaymentMethod.builder(this).setPayMethod(payMethod).setResult(
				new WmPaymentMethod.OnPayMethodResult() {
					@Override
					public void onOk(int orderState,int payMethod,Date beginDate,Date endDate) {
						String orderStr = convertToJson(orderState,payMethod,beginDate,endDate);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						saveOrder(orderStr,formatter.format(endDate),orderState);
					}

					@Override
					public void onCancel() {
					}
				}).show(view);
	}

	/**
	 * Builds the order payload with every value as a string. Returns "" if any put throws,
	 * including getJSONArray when "orderDetail" is absent.
	 */
	private String convertToJson(int orderState,int payMethod,Date beginDate,Date endDate){
		String res = "";
		String comm = yq_Edit.getText().toString();
		if(comm==null){
			comm = "";
		}
		// Same delivery rule as addRmbTotal: with sendMax 50 and sendCost 5, a total of 30 is sent
		// as "35.0".
		double pay = rmbTotal;
		if(rmbTotal<sendMax){
			pay = pay+sendCost;
		}
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			JSONObject jOrderData = new JSONObject();
			jOrderData.put("orderPay", String.valueOf(pay));
			jOrderData.put("orderDate","");
			jOrderData.put("mealsTime","");
			// The minimum delivery price is sent in this field.
			jOrderData.put("mealsDeskMoney", String.valueOf(sendMin));
			jOrderData.put("orderPhone", defaultAddress.phoneNum);
			jOrderData.put("norderType","2");
			jOrderData.put("orderComment", comm);
			jOrderData.put("userId",AccountService.getUserId());
			jOrderData.put("orderStatus",String.valueOf(orderState));
			jOrderData.put("businessId", mSpJson.optString("businessId"));
			jOrderData.put("mealsDeskName","");
			jOrderData.put("outerAddressId", defaultAddress.id);
			
			jOrderData.put("outerComeEndTime", formatter.format(endDate));
			
			jOrderData.put("orderPaytype", String.valueOf(payMethod));
			jOrderData.put("businessName", mSpJson.optString("businessName"));
			jOrderData.put("orderCount", String.valueOf(shoppingCount));
			jOrderData.put("mealsType", "0");
			jOrderData.put("address", defaultAddress.contactAddress);
			jOrderData.put("norderSource", "0");
			jOrderData.put("orderState","0");
			jOrderData.put("outerAddress",  defaultAddress.contactAddress);
			jOrderData.put("outerComeDate", "");
			jOrderData.put("outerComeBeginTime", formatter.format(beginDate));
			jOrderData.put("mealsNum", "0");
			jOrderData.put("orderName", defaultAddress.contactName);
			jOrderData.put("mealsRealTime", "");
			jOrderData.put("mealsDeskId", "");
			JSONArray jOrderArray = new JSONArray();
			JSONArray jOldArray = mSpJson.getJSONArray("orderDetail");
			
			// The array is attached before being filled; the JSONObject keeps a reference, so
			// items added in the loop below are included.
			jOrderData.put("orderDetail", jOrderArray);
			if(jOldArray!=null){
				try {
					for(int i=0;i<jOldArray.length();i++){
						JSONObject json = jOldArray.optJSONObject(i);
						JSONObject jOrder = new JSONObject();
						jOrder.put("productName", json.optString("cname"));
						jOrder.put("productCount", json.optString("caiCount"));					
						jOrder.put("productPrice", json.optString("nprice"));
						jOrder.put("productUnit", json.optString("cunit"));
						jOrder.put("productId", json.optString("id"));
						jOrderArray.put(jOrder);
					}
				} catch (Exception e) {}
			}
			res = jOrderData.toString();
			Log.e("outOrder",res);
		} catch (Exception e) {}
		return res;
	}

	/**
	 * Posts the payload as "orderInfo". On code 0 the response body goes to commitToWx; otherwise
	 * the server message is shown and the cart is rebuilt.
	 */
	private void saveOrder(String order,final String sendTime,final int orderState) {
		if(loading==null){
			loading = new Loading(this);
		}
		loading.show(extra, "生成订单中...");
		new AsyHttpReqPackage(){
			@Override
			public void onResponse(AsyHttpMessage msg) {
				if(loading!=null){
					loading.hide();
				}
				if(msg.getCode()==0){
					commitToWx(msg.getData(), sendTime, orderState);
					return;
				}else{
					Toast.makeText(WmComfirm.this, msg.getMsg(), 1000)
					.show();
					initData();
				}
			}
		}.setUrl("/orderInfoController.do?saveOrder")
		.addParam("orderInfo", order)
		.commit();
		
	}
	/**
	 * The order counts as accepted only when data is non-empty, parses as JSON and has "success"
	 * true. Any parse error also counts as failure.
	 */
	private void commitToWx(String data,String sendTime,int orderState){
		boolean isSuccess=true;
		if(data==null||data.length()==0){
			isSuccess = false;
		}else{
			try {
				JSONObject json = new JSONObject(data);
				if(!json.optBoolean("success")){
					isSuccess = false;
				}else{
					JSONObject jWx = null;
					// A credential is read only for online payment (state 1); offline orders never
					// carry one.
					if(orderState==1){
						jWx= json.optJSONObject("credential");
					}
					String credential =null; 
					if(jWx!=null){
						credential =  jWx.toString();
					}
					// Offline with no credential opens PaymentHome with the confirmation text.
					// Online with no credential only shows the failure toast, leaving isSuccess
					// true, so no rebuild follows.
					if(credential==null||credential.length()<=0){
						String tipText = "订单提交失败，请重试！";
						if(orderState==2){
							tipText = "你已成功提交订单，并保持电话畅通，送货地址："+defaultAddress.contactAddress;
							Intent intent = new Intent(this,PaymentHome.class);
					     	intent.putExtra("orderType", 4);
					     	intent.putExtra("orderContent", tipText);
					     	intent.putExtra("orderTitle", defaultAddress.contactName);
					     	intent.putExtra("orderTip", "");
					     	intent.putExtra("orderTime", sendTime);
					     	startActivity(intent);
					     	finish();
						}else{
							Toast.makeText(this, tipText, 1000)
							.show();				
						}
					}else{
					     // A credential is present here, so PaymentHome receives it along with the
					     // same order details, and this screen closes.
					     Intent intent = new Intent(this,PaymentHome.class);
					     intent.putExtra("credential",credential);
				     	 intent.putExtra("orderType", 4);
				     	 intent.putExtra("orderContent", "你已成功提交订单，并保持电话畅通，送货地址："+defaultAddress.contactAddress);
				     	 intent.putExtra("orderTitle", defaultAddress.contactName);
				     	 intent.putExtra("orderTip", "");
				     	 intent.putExtra("orderTime", sendTime);
				     	 startActivity(intent);
				     	 finish();	
					}
				}
			} catch (Exception e) {
				isSuccess = false;
			}
		}
		// Every failure path ends here: the toast is shown and the cart is rebuilt from mSpJson.
		if(!isSuccess){
			String tipText = "订单提交失败，请重试！";
			Toast.makeText(WmComfirm.this, tipText, 1000)
			.show();
			initData();
		}
	}
}
