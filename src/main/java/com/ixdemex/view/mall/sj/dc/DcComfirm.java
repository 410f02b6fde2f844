/*
 * Shows an order confirmation screen for items passed in as JSON, lets the user change quantities
 * or remove items, and submits the order. onCreate parses the "orderInfo" extra into mSpJson, and
 * its "orderDetail" array is the one copy of the cart: every edit changes that JSON and then calls
 * initData. initData zeroes the totals and rebuilds cartArray from mSpJson, and each
 * ShoppingCartData.setJson adds its own share back to the totals. The list is first filled only
 * from initAddress's callback, after the phone field is set. On confirm, convertToJson builds an
 * order from the current totals and items, saveOrder posts it, and commitToWx opens the payment
 * result screen on success or shows a toast and rebuilds the list on failure.
 */
package com.ixdemex.view.mall.sj.dc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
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
import com.ixdemex.view.mall.sj.yd.StoreYdHome;
import com.ixdemex.view.payment.DcpayResult;
import com.ixdemex.view.person.addr.PersonAddrEditHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DcComfirm extends XetBaseActivity {

	/**
	 * Progress overlay shared by the address load and order save; whichever of initAddress or
	 * saveOrder runs first creates it, and later calls reuse it.
	 */
	Loading loading = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dc_comfirm_layout);
		Intent intent = getIntent();
		mData = intent.getStringExtra("orderInfo");
		try {
			mSpJson = new JSONObject(mData);
		} catch (Exception e) {
		}
		// If orderInfo is missing or does not parse, mSpJson stays null and the screen closes
		// before init runs, so none of the view fields are ever set.
		if (mSpJson == null) {
			finish();
		} else {
			businessInfo = intent.getStringExtra("businessInfo");
			// A businessInfo that does not parse is tolerated: mJBussinessInfo stays null and init
			// leaves the reservation button's visibility as the layout has it.
			try {
				mJBussinessInfo = new JSONObject(businessInfo);
			} catch (Exception e) {
			}
			// The list and its adapter must exist before init binds the adapter to the ListView
			// and before the address callback fills the list.
			cartArray = new ArrayList<ShoppingCartData>();
			adapter = new ShoppingCartAdapter(cartArray);
			init();
			initAddress();
			// The screen starts with inStoreButton selected (state 1); storState is later sent as
			// orderState.
			changeState(1);
		}
	}

	/**
	 * Selects exactly one of the two store buttons and records the choice; a value other than 0 or
	 * 1 changes storState but leaves both buttons as they were.
	 */
	private void changeState(int state) {
		this.storState = state;
		switch (state) {
		case 0:
			unInStoreButton.setSelected(true);
			inStoreButton.setSelected(false);
			break;
		case 1:
			unInStoreButton.setSelected(false);
			inStoreButton.setSelected(true);
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloading on return, for example from another screen, refreshes the phone field and
		// rebuilds the list; quantities survive because they live in mSpJson.
		initAddress();
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.ok).setOnClickListener(onConfirm);
		yq_Edit = (EditText) findViewById(R.id.yq_edit);
		phoneEdit = (EditText) findViewById(R.id.shh_phone);
		// Both edit fields lose focus and the keyboard is set hidden, so it stays closed when the
		// screen opens.
		yq_Edit.clearFocus();
		phoneEdit.clearFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		pullList = (ListView) findViewById(R.id.pull_list);
		countText = (TextView) findViewById(R.id.count_total);
		rmbText = (TextView) findViewById(R.id.rmb_total);
		shqText = (TextView) findViewById(R.id.shq_total);

		extra = (RelativeLayout) findViewById(R.id.extra);

		unInStoreButton = (Button) findViewById(R.id.un_in_store);
		inStoreButton = (Button) findViewById(R.id.in_store);
		ydButton = (Button) findViewById(R.id.yd_store);
		unInStoreButton.setOnClickListener(onUnStore);
		inStoreButton.setOnClickListener(onInStore);
		ydButton.setOnClickListener(onYd);
		pullList.setAdapter(adapter);
		if (mJBussinessInfo != null) {
			// The reservation button is shown only when NRESERVE is exactly the string "1".
			if ("1".equals(mJBussinessInfo.optString("NRESERVE"))) {
				ydButton.setVisibility(View.VISIBLE);
			} else {
				ydButton.setVisibility(View.GONE);
			}
		}
	}

	private void initAddress() {
		if (loading == null) {
			loading = new Loading(this);
		}
		loading.show(extra, "加载中...");
		// The callback receives the default address, which may be null; the phone field is
		// overwritten only when an address arrives, so a typed number survives a null reply.
		new AddressService() {
			@Override
			public void onDataResponse(AddressData view) {
				defaultAddress = view;
				if (defaultAddress != null) {
					phoneEdit.setText(defaultAddress.phoneNum);
				}
				if (loading != null) {
					loading.hide();
				}
				// The cart list is built only here, so it stays empty until the address reply
				// comes back.
				initData();
			}
		}.updateAddress();
	}

	/**
	 * Order matters: the totals are zeroed and their labels refreshed first, then the list is
	 * cleared and refilled, because each setJson adds to those same totals. For example, entries
	 * of 2 × 12.5 and 1 × 8 end with a count of 2 and a total of 33.0.
	 */
	private void initData() {
		this.shoppingCount = 0;
		this.rmbTotal = 0.0;
		this.shqTotal = 0.0;
		// Adding zero only redraws the labels, so an empty or missing orderDetail shows a count of
		// 0 and ¥0.0.
		addShoppingCount(0);
		addRmbTotal(0);
		cartArray.clear();
		updateToView(mSpJson);
	}

	private void updateToView(JSONObject jsonData) {
		JSONArray jArray = jsonData.optJSONArray("orderDetail");
		if (jArray != null) {
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObj = jArray.optJSONObject(i);
				ShoppingCartData cartData = new ShoppingCartData();
				cartData.setJson(jObj);
				cartArray.add(cartData);
			}
		}
		// The adapter is notified once, after the whole list has been rebuilt.
		adapter.notifyDataSetChanged();
	}

	private void addShoppingCount(int i) {
		shoppingCount = shoppingCount + i;
		// The count is the number of detail entries, not portions: setJson adds 1 per entry
		// whatever its caiCount is.
		countText.setText(String.valueOf(shoppingCount) + "份合计：");
	}

	private void addRmbTotal(double total) {
		// Rounds the running total to cents by scaling by 100, adding 0.5 and flooring. For
		// example, 0 + 3 × 4.333 = 12.999 becomes 1299.9 + 0.5 = 1300.4, floors to 1300, and shows
		// ¥13.0.
		rmbTotal = Math.floor((rmbTotal + total) * 100 + 0.5) / 100;
		rmbText.setText("¥" + String.valueOf(rmbTotal));
	}

	/**
	 * One cart row. It wraps an orderDetail object that is also held inside mSpJson, so quantity
	 * edits reach the order, and mView points to the cell currently showing it.
	 */
	private class ShoppingCartData {
		private JSONObject mJson;
		private String mId;
		private String mPicId;
		ShoppingCartCellView mView;

		/**
		 * Adds this entry to the activity's count and total, so it must be called only during
		 * initData's rebuild, after the totals are zeroed; called anywhere else it would count the
		 * entry twice. A missing caiCount reads as 0 and adds nothing.
		 */
		public void setJson(JSONObject json) {
			mJson = json;
			mId = json.optString("id");
			mPicId = json.optString("picid");
			addShoppingCount(1);
			int count = json.optInt("caiCount");
			double price = json.optDouble("nprice");
			addRmbTotal(count * price);
			json.optDouble("goodsPrice");
		}

		private void setView(ShoppingCartCellView view) {
			// Links the cell and the row both ways first, so that mView refers to this cell when
			// loadImage and the text updates use it.
			view.setData(this);
			loadImage();
			mView.shopName.setText(mJson.optString("cname"));
			mView.priceText.setText("每份:¥"
					+ String.valueOf(mJson.optDouble("nprice")));
			mView.guiG.setText(mJson.optString("parentName"));
			mView.yhPrice.setText("原价:¥"
					+ String.valueOf(mJson.optDouble("ndiscount")));
			mView.count.setText(mJson.optString("caiCount"));
			mView.rmbTotal.setText("总价:¥"
					+ String.valueOf(Math.floor(mJson.optInt("caiCount") * mJson.optDouble("nprice") * 100 + 0.5) / 100));
			// Listeners are set again on every bind, so a recycled cell always acts on the row it
			// now shows.
			mView.jian.setOnClickListener(onJian);
			mView.jia.setOnClickListener(onJia);
			mView.del.setOnClickListener(onDelete);
		}

		private void loadImage() {
			// Setting the placeholder first keeps a recycled cell from showing the previous row's
			// picture while this one loads.
			mView.shopImg.setImageDrawable(getResources().getDrawable(
					R.drawable.an_global_buss_bg_1));
			if (mPicId == null || mPicId.length() == 0) {
				return;
			}
			String fileName = mPicId;
			// A picture cached under StoreDcCache with the picture id as its file name is used
			// when loadBitmap succeeds; otherwise the picture is downloaded into that folder.
			if (SystemUtil.loadBitmap(mView.shopImg, LocalPath.getLocalDir("/StoreDcCache"), fileName)) {
				return;
			}
			DisplayMetrics dm = getResources().getDisplayMetrics();
			float scale = dm.density;
			// The requested size is 60 dp square in pixels; density 2.0 gives the dpi parameter
			// "120*120".
			int height = (int) (60 * scale);
			int width = (int) (60 * scale);
			String pix = String.valueOf(width) + "*" + String.valueOf(height);
			new FileHttpPackage() {

				@Override
				public void onProgress(FileHttpMessage message) {
				}

				@Override
				public void onResponse(FileHttpMessage message) {
					// The cell may have been recycled for another row during the download, so the
					// picture is applied only if code is 0 and the cell still shows a row with
					// this id.
					if (message.getCode() == 0
							&& mView.mData.mId.equals(mId)) {
						SystemUtil.loadBitmap(mView.shopImg, LocalPath.getLocalDir("/StoreDcCache"), mPicId);
					}
				}
			}.setUrl("/homeController.do?getPicByIdAndDpi")
					.addParam("picId", mPicId).addParam("dpi", pix)
					.setLocalDir(LocalPath.getLocalDir("/StoreDcCache/"))
					.setLocalName(mPicId).commit();
		}

		View.OnClickListener onJian = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decreasing stops at 1; removing an entry goes through the delete button instead.
				int count = mJson.optInt("caiCount");
				count = count - 1;
				if (count < 1) {
					count = 1;
				}
				updateCart(mJson, count);
			}
		};

		View.OnClickListener onJia = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Increasing has no upper limit.
				int count = mJson.optInt("caiCount");
				count = count + 1;
				updateCart(mJson, count);
			}
		};

		View.OnClickListener onDelete = new View.OnClickListener() {

			// Deletion needs confirmation: the button labelled 取消 only dismisses the dialog, and
			// only the one labelled 删除 calls deleteCart.
			@Override
			public void onClick(View v) {
				(new AlertDialog.Builder(DcComfirm.this))
						.setTitle("删除")
						.setMessage(
								"是否还删除“" + mJson.optString("cname")
										+ "”？")
						.setPositiveButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								})
						.setNegativeButton("删除",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										deleteCart(mJson);
									}
								}).create().show();
			}

		};
	}

	/**
	 * Writes the new quantity into the object shared with mSpJson, then rebuilds the list and
	 * totals from it; if the put fails, it is ignored and the old quantity is shown again.
	 */
	private void updateCart(JSONObject json, int count) {
		try {
			json.put("caiCount", count);
		} catch (Exception e) {
		}
		initData();
	}

	/**
	 * Copies every entry except the given object into a new array and replaces orderDetail with
	 * it. The match is by reference, so only that exact entry is dropped even if another has the
	 * same content.
	 */
	private void deleteCart(JSONObject json) {
		JSONArray jsonArray = mSpJson.optJSONArray("orderDetail");
		JSONArray delArray = new JSONArray();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobj = jsonArray.optJSONObject(i);
				if (jobj == json) {
					continue;
				}
				delArray.put(jobj);
			}
		}
		try {
			mSpJson.put("orderDetail", delArray);
		} catch (Exception e) {
		}
		initData();
	}

	/**
	 * Holds the cartArray list itself, not a copy, so initData's clear and refill followed by
	 * notifyDataSetChanged is enough to refresh the list.
	 */
	private class ShoppingCartAdapter extends BaseAdapter {

		ArrayList<ShoppingCartData> mArray = null;

		public ShoppingCartAdapter(ArrayList<ShoppingCartData> array) {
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
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ShoppingCartCellView cell;
			// A new cell is built and its views cached in a tag only when there is no view to
			// recycle; the strike-through on the original price is also set only then, and it
			// stays on recycled cells.
			if (view == null) {
				view = LayoutInflater.from(DcComfirm.this).inflate(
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
				cell.yhPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				view.setTag(cell);
			} else {
				cell = (ShoppingCartCellView) view.getTag();
			}
			// Every bind calls setView, which relinks the cell to this row and refills every
			// field.
			mArray.get(i).setView(cell);
			return view;
		}

	}

	/**
	 * View holder for one list cell. The mData back-reference is what the download callback in
	 * loadImage checks to see whether the cell still shows the same row.
	 */
	private class ShoppingCartCellView {
		ShoppingCartData mData;
		public ImageView shopImg;
		public TextView shopName;
		public TextView guiG;
		public TextView priceText;
		public TextView yhPrice;
		public Button jian;
		public TextView count;
		public Button jia;
		public Button del;
		public TextView rmbTotal;

		public void setData(ShoppingCartData data) {
			this.mData = data;
			this.mData.mView = this;
		}
	}

	ShoppingCartAdapter adapter;
	ListView pullList;

	ArrayList<ShoppingCartData> cartArray;

	TextView countText;
	TextView rmbText;
	TextView shqText;

	RelativeLayout extra;

	EditText yq_Edit;
	EditText phoneEdit;

	Button unInStoreButton;

	Button inStoreButton;

	Button ydButton;

	AddressData defaultAddress;

	/**
	 * Number of detail entries in the current list; it is rebuilt by initData and sent as
	 * orderCount.
	 */
	int shoppingCount = 0;

	/**
	 * Running order total, rounded to cents after each addition; it is sent as orderPay.
	 */
	double rmbTotal = 0;

	double shqTotal = 0;

	/**
	 * 0 when unInStoreButton is selected and 1 when inStoreButton is; it is -1 only until onCreate
	 * calls changeState(1).
	 */
	int storState = -1;

	OnClickListener onUnStore = new OnClickListener() {

		@Override
		public void onClick(View view) {
			changeState(0);
		}
	};

	OnClickListener onInStore = new OnClickListener() {

		@Override
		public void onClick(View view) {
			changeState(1);
		}
	};

	String mData;
	String businessInfo;

	/**
	 * The parsed order. Quantity changes edit its orderDetail objects in place, and deletions
	 * replace the array.
	 */
	JSONObject mSpJson;
	JSONObject mJBussinessInfo;

	OnClickListener onYd = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DcComfirm.this, StoreYdHome.class);
			intent.putExtra("title", mSpJson.optString("businessName"));
			intent.putExtra("businessId", mSpJson.optString("businessId"));
			// The reservation screen receives the order as it stands now, including edits made on
			// this screen.
			intent.putExtra("orderInfo", mSpJson.toString());
			startActivity(intent);
		}
	};

	OnClickListener onAddress = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(DcComfirm.this, PersonAddrEditHome.class);
			startActivity(intent);
		}
	};

	OnClickListener onBack = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	OnClickListener onConfirm = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String phone = phoneEdit.getText().toString();
			// Only an empty phone number blocks submission; its content is not checked.
			if (phone == null || phone.length() == 0) {
				Toast.makeText(DcComfirm.this, "请输入电话号码",
						1000).show();
				return;
			}

			commit(v, phone);

		}
	};

	private void commit(View view, String phone) {
		// The selected store option becomes the order's orderState.
		final String orderStr = convertToJson(String.valueOf(storState), phone);
		saveOrder(orderStr);
	}

	private void saveOrder(final String order) {
		if (loading == null) {
			loading = new Loading(this);
		}
		loading.show(extra, "生成订单中...");
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage message) {
				if (loading != null) {
					loading.hide();
				}
				// A code of 0 only means the request completed; commitToWx still checks the body
				// for success.
				if (message.getCode() == 0) {
					commitToWx(message.getData(), order);
				} else {
					Toast.makeText(DcComfirm.this, "订单提交失败，请重试！",
							1000).show();
					// On failure the list is rebuilt from mSpJson, so the user's edits are kept.
					initData();
				}
			}
		}.setUrl("/orderInfoController.do?saveOrder")
				.addParam("orderInfo", order).commit();
	}

	/**
	 * Success needs a non-empty body that parses as JSON and has success set to true; all three
	 * failure paths show the same toast and rebuild the list. On success, the payment result
	 * screen gets the business info and the exact order string that was saved, and this screen
	 * finishes so the back button does not return to it.
	 */
	private void commitToWx(String data, String orderInfo) {
		if (data == null || data.length() == 0) {
			Toast.makeText(DcComfirm.this, "订单提交失败，请重试！", 1000)
					.show();
			initData();
		} else {
			try {
				JSONObject jobj = new JSONObject(data);
				if (!jobj.optBoolean("success")) {
					Toast.makeText(DcComfirm.this, "订单提交失败，请重试！",
							1000).show();
					initData();
				} else {
					Intent intent = new Intent(DcComfirm.this,
							DcpayResult.class);
					intent.putExtra("businessInfo", businessInfo);
					intent.putExtra("orderInfo", orderInfo);
					startActivity(intent);
					finish();
				}
			} catch (Exception e) {
				Toast.makeText(DcComfirm.this, "订单提交失败，请重试！",
						1000).show();
				initData();
			}
		}
	}

	/**
	 * Combines fixed values for order type, status, pay type and source with the user from
	 * AccountService, the business from mSpJson and the current rmbTotal and shoppingCount. It
	 * adds one entry per item with name, count, price, unit and id as strings. If orderDetail is
	 * missing, getJSONArray throws and an empty string is returned.
	 */
	private String convertToJson(String state, String phone) {
		String res = "";
		String comm = yq_Edit.getText().toString();
		if (comm == null) {
			comm = "";
		}

		double pay = rmbTotal;
		try {
			JSONObject jOrderData = new JSONObject();
			jOrderData.put("orderPay", String.valueOf(pay));
			jOrderData.put("orderDate", "");
			jOrderData.put("mealsTime", "");
			jOrderData.put("mealsDeskMoney", "");
			jOrderData.put("orderPhone", phone);
			jOrderData.put("norderType", "1");
			jOrderData.put("orderComment", comm);
			jOrderData.put("userId", AccountService.getUserId());
			jOrderData.put("orderStatus", "1");
			jOrderData.put("businessId", mSpJson.optString("businessId"));
			jOrderData.put("mealsDeskName", "");
			jOrderData.put("outerAddressId", "");
			jOrderData.put("outerComeEndTime", "");
			jOrderData.put("orderPaytype", "3");
			jOrderData.put("businessName", mSpJson.optString("businessName"));
			jOrderData.put("orderCount", String.valueOf(shoppingCount));
			jOrderData.put("mealsType", "");
			jOrderData.put("address", "");
			jOrderData.put("norderSource", "0");
			jOrderData.put("orderState", state);
			jOrderData.put("outerAddress", "");
			jOrderData.put("outerComeDate", "");
			jOrderData.put("outerComeBeginTime", "");
			jOrderData.put("mealsNum", "");
			jOrderData.put("orderName", AccountService.getName());
			jOrderData.put("mealsRealTime", "");
			jOrderData.put("mealsDeskId", "");
			JSONArray jOrderArray = new JSONArray();
			JSONArray jOldArray = mSpJson.getJSONArray("orderDetail");
			// The array is attached before it is filled; put keeps the reference, so the entries
			// added below appear in the output.
			jOrderData.put("orderDetail", jOrderArray);
			if (jOldArray != null) {
				try {
					// If an item throws partway through, the entries already added are kept and
					// the order is still serialised.
					for (int i = 0; i < jOldArray.length(); i++) {
						JSONObject json = jOldArray.optJSONObject(i);
						JSONObject jOrder = new JSONObject();
						jOrder.put("productName", json.optString("cname"));
						jOrder.put("productCount", json.optString("caiCount"));
						jOrder.put("productPrice", json.optString("nprice"));
						jOrder.put("productUnit", json.optString("cunit"));
						jOrder.put("productId", json.optString("id"));
						jOrderArray.put(jOrder);
					}
				} catch (Exception e) {
				}
			}
			res = jOrderData.toString();
		} catch (Exception e) {
		}
		return res;
	}
}
