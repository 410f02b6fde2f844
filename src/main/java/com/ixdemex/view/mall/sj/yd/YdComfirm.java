/*
 * Shows a table-reservation order passed in as the "orderInfo" JSON extra, lets the user adjust or
 * remove its dishes, and submits it for payment. onCreate parses the JSON and wires the views,
 * then initAddress fetches the contact asynchronously, and only its callback calls initData, which
 * rebuilds the list and totals from mSpJson. Every quantity change or deletion edits mSpJson in
 * place and calls initData again, so mSpJson is the single record of the order. Confirming checks
 * the contact fields, asks for a payment method, posts the order, and on success opens the payment
 * screen with the returned credential.
 */
package com.ixdemex.view.mall.sj.yd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.ixdemex.view.payment.PaymentMethod;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YdComfirm extends XetBaseActivity {

	EditText shhRenText;
	EditText shhPhoneText;
	TextView addressText;
	EditText yq_Edit;
	ListView pullList;
	TextView countText;
	TextView rmbText;
	TextView shqText;
	ArrayList<ShoppingCartData> cartArray;
	ShoppingCartAdapter adapter;
	AddressData defaultAddress;
	RelativeLayout extra;
	Loading loading = null;
	/**
	 * Number of detail rows, not the sum of their quantities; it is rebuilt by initData and sent
	 * as orderCount.
	 */
	int shoppingCount = 0;
	/**
	 * Sum of quantity times unit price over all rows, rounded to cents at each addition.
	 */
	double rmbTotal = 0.0;
	double shqTotal = 0.0;
	/**
	 * Minimum spend for the desk; when the dishes cost less, this amount is added on top in both
	 * the shown total and the submitted payment.
	 */
	double deskMin = 0;
	JSONObject mSpJson;
	String mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yd_cart_layout);

		mData = getIntent().getStringExtra("orderInfo");

		// A missing extra or malformed JSON throws here and leaves mSpJson null, so the activity
		// closes instead of running with no order.
		try {
			mSpJson = new JSONObject(mData);
		} catch (Exception e) {
		}
		if (mSpJson == null) {
			finish();
		} else {
			deskMin = mSpJson.optDouble("mealsDeskMoney", 0);
			cartArray = new ArrayList<ShoppingCartData>();
			adapter = new ShoppingCartAdapter(cartArray);
			init();
			initAddress();
		}
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.ok).setOnClickListener(onConfirm);

		shhRenText = (EditText) findViewById(R.id.shh_ren);
		shhPhoneText = (EditText) findViewById(R.id.shh_phone);
		addressText = (TextView) findViewById(R.id.shh_address);
		yq_Edit = (EditText) findViewById(R.id.yq_edit);
		// Clearing focus together with the hidden soft-input mode keeps the keyboard closed when
		// the screen opens, even though it has several text fields.
		yq_Edit.clearFocus();
		shhRenText.clearFocus();
		shhPhoneText.clearFocus();
		addressText.clearFocus();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		pullList = (ListView) findViewById(R.id.pull_list);
		countText = (TextView) findViewById(R.id.count_total);
		rmbText = (TextView) findViewById(R.id.rmb_total);
		shqText = (TextView) findViewById(R.id.shq_total);
		extra = (RelativeLayout) findViewById(R.id.extra);
		pullList.setAdapter(adapter);
	}

	private void initAddress() {
		// The loading view is created lazily and shared with saveOrder, so whichever runs first
		// creates it.
		if (loading == null) {
			loading = new Loading(this);
		}
		loading.show(extra, "加载中...");
		new AddressService() {
			@Override
			public void onDataResponse(AddressData data) {
				// A null result means no saved contact; the fields are cleared so the user must
				// type them before confirming.
				defaultAddress = data; // 可能为空
				if (defaultAddress != null) {
					shhRenText.setText(defaultAddress.contactName);
					shhPhoneText.setText(defaultAddress.phoneNum);
				} else {
					shhRenText.setText("");
					shhPhoneText.setText("");
				}
				if (loading != null) {
					loading.hide();
				}
				// The list is first filled here, after the address response, so it stays empty
				// until the address service answers.
				initData();
			}
		}.updateAddress();
	}

	/**
	 * Totals must be zeroed before updateToView, because each ShoppingCartData.setJson adds its
	 * row to them; without the reset every rebuild would double the totals.
	 */
	private void initData() {
		shoppingCount = 0;
		rmbTotal = 0.0;
		shqTotal = 0.0;

		addressText.setText(mSpJson.optString("mealsDeskName") + " "
				+ mSpJson.optString("mealsTime"));
		// Adding zero still refreshes both labels, so an order with no rows shows "0份合计" and the
		// desk minimum.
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
				// setJson keeps a reference to the element of mSpJson's array itself, which lets
				// quantity edits and deletions act on mSpJson directly.
				cartData.setJson(jObj);
				cartArray.add(cartData);
			}
		}
		adapter.notifyDataSetChanged();
	}

	private void addShoppingCount(int i) {
		shoppingCount += i;
		countText.setText(String.valueOf(shoppingCount) + "份合计：");
	}

	private void addRmbTotal(double total) {
		// Rounds half up to two decimals to absorb floating error, e.g. 0.1 + 0.2 =
		// 0.30000000000000004 becomes floor(30.000000000000004 + 0.5) / 100 = 0.3.
		rmbTotal = Math.floor((rmbTotal + total) * 100 + 0.5) / 100;
		// Below the minimum the shown price is dishes plus minimum, e.g. deskMin 100 and dishes 30
		// show ¥130; at 120 it shows ¥120.
		if (rmbTotal - deskMin >= 0) {
			rmbText.setText("¥" + String.valueOf(rmbTotal));
		} else {
			rmbText.setText("¥" + String.valueOf(rmbTotal + deskMin));
		}
	}

	private void updateCart(JSONObject json, int count) {
		try {
			// json is the live element inside mSpJson, so writing caiCount here changes the order
			// itself and initData then redraws every row and total from it.
			json.put("caiCount", count);
		} catch (Exception e) {
		}
		initData();
	}

	private void deleteCart(JSONObject json) {
		JSONArray jsonArray = mSpJson.optJSONArray("orderDetail");
		JSONArray delArray = new JSONArray();
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jobj = jsonArray.optJSONObject(i);
				// Compares by identity, not content, so only the exact element held by the row is
				// dropped; two rows with equal content are still told apart.
				if (jobj != json) {
					delArray.put(jobj);
				}
			}
		}

		try {
			mSpJson.put("orderDetail", delArray);
		} catch (Exception e) {
		}
		initData();
	}

	/**
	 * View holder for one list row; setData links the holder and the data both ways so an image
	 * download can later check which item the row is showing.
	 */
	private class ShoppingCartCellView {
		public ImageView shopImg;
		public TextView shopName;
		public TextView priceText; // 单价
		public TextView guiG; // 规格
		public TextView yhPrice; // 原价，中间加中划线
		public Button jian; // 减
		public TextView count;
		public Button jia;
		public Button del;
		public TextView rmbTotal;
		ShoppingCartData mData;

		public void setData(ShoppingCartData data) {
			mData = data;
			mData.mView = this;
		}
	}

	private class ShoppingCartData {
		private JSONObject mJson;
		private String mId;
		private String mPicId;
		ShoppingCartCellView mView;

		public void setJson(JSONObject json) {
			mJson = json;
			mId = json.optString("id");
			mPicId = json.optString("picid");
			// Each row adds one to the count whatever its caiCount, e.g. rows with quantities 3
			// and 1 give "2份合计".
			addShoppingCount(1);
			int count = json.optInt("caiCount");
			double price = json.optDouble("nprice");
			addRmbTotal(count * price);
			double oldPrice = json.optDouble("goodsPrice");// 原价

		}

		private void setView(ShoppingCartCellView view) {
			// Binding must happen before loadImage and the text setters, since they all reach the
			// widgets through mView.
			view.setData(this);
			loadImage();
			mView.shopName.setText(mJson.optString("cname"));
			mView.priceText.setText("每份:¥" + String.valueOf(mJson.optDouble("nprice")));
			mView.guiG.setText(mJson.optString("parentName"));
			mView.yhPrice.setText("原价:¥" + String.valueOf(mJson.optDouble("ndiscount")));
			mView.count.setText(mJson.optString("caiCount"));
			mView.rmbTotal.setText("总价:¥"
					+ String.valueOf(mJson.optInt("caiCount")
							* mJson.optDouble("nprice")));
			mView.jian.setOnClickListener(onJian);
			mView.jia.setOnClickListener(onJia);
			mView.del.setOnClickListener(onDelete);
		}

		private void loadImage() {
			// The placeholder is set first so a recycled row never keeps the previous dish's
			// picture while this one loads.
			mView.shopImg.setImageDrawable(getResources().getDrawable(
					R.drawable.an_global_buss_bg_1));

			if (mPicId == null || mPicId.length() == 0) {
				return;
			}

			// A cached file in the local cache directory is used when present, avoiding a
			// download.
			if (SystemUtil.loadBitmap(mView.shopImg,
					LocalPath.getLocalDir("/StoreDcCache"), mPicId)) {
				return;
			}

			int sw, sh;

			float dp = getResources().getDisplayMetrics().density;
			// The requested size is a 60dp square in pixels, e.g. density 2.0 gives "120*120".
			sw = (int) (60 * dp);
			sh = (int) (60 * dp);
			String pix = String.valueOf(sw) + "*" + String.valueOf(sh);
			new FileHttpPackage() {
				@Override
				public void onProgress(FileHttpMessage msg) {
				}

				@Override
				public void onResponse(FileHttpMessage msg) {
					// Rows are recycled, so by the time the download ends this cell may show
					// another dish; the image is drawn only if the cell's current item still has
					// this id.
					if (msg.getCode() == 0
							&& mView.mData.mId.equals(ShoppingCartData.this.mId)) {
						SystemUtil.loadBitmap(mView.shopImg,
								LocalPath.getLocalDir("/StoreDcCache"),
								mPicId);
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
				int count = mJson.optInt("caiCount");
				// Quantity never drops below 1; decreasing from 1 keeps 1, and removing a dish is
				// left to the delete button.
				if (--count < 1) {
					count = 1;
				}
				updateCart(mJson, count);
			}
		};

		View.OnClickListener onJia = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = mJson.optInt("caiCount");
				count += 1;
				updateCart(mJson, count);
			}
		};

		View.OnClickListener onDelete = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive button cancels and the negative one deletes, so only "删除" calls
				// deleteCart.
				new AlertDialog.Builder(YdComfirm.this).setTitle("删除")
						.setMessage("是否还删除“" + mJson.optString("cname") + "”？")
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setNegativeButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteCart(mJson);
							}
						}).create().show();
			}
		};
	}

	private class ShoppingCartAdapter extends BaseAdapter {
		ArrayList<ShoppingCartData> mArray;

		public ShoppingCartAdapter(ArrayList<ShoppingCartData> array) {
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
			ShoppingCartCellView cell;
			View convertview = convertView;

			if (convertview == null) {
				LayoutInflater inflater = LayoutInflater.from(YdComfirm.this);
				convertview = inflater.inflate(R.layout.shoping_cart_cell_layout, null);
				cell = new ShoppingCartCellView();
				cell.shopImg = (ImageView) convertview.findViewById(R.id.img);
				cell.shopName = (TextView) convertview.findViewById(R.id.shp_name);
				cell.priceText = (TextView) convertview.findViewById(R.id.price);
				cell.guiG = (TextView) convertview.findViewById(R.id.guig);
				cell.yhPrice = (TextView) convertview.findViewById(R.id.youhui);
				cell.jian = (Button) convertview.findViewById(R.id.jian);
				cell.count = (TextView) convertview.findViewById(R.id.count);
				cell.jia = (Button) convertview.findViewById(R.id.jia);
				cell.del = (Button) convertview.findViewById(R.id.del);
				cell.rmbTotal = (TextView) convertview.findViewById(R.id.rmb_totle);
				cell.yhPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				convertview.setTag(cell);
			} else {
				cell = (ShoppingCartCellView) convertview.getTag();
			}
			// Rebinding on every call is what refreshes a reused row with the item now at this
			// position.
			mArray.get(position).setView(cell);
			return convertview;
		}
	}

	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener onConfirm = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = shhPhoneText.getText().toString();
			String person = shhRenText.getText().toString();
			// Phone is checked before the contact name, so with both empty only the phone prompt
			// appears.
			if (phone == null || phone.length() == 0) {
				Toast.makeText(YdComfirm.this, "请输入电话号码",
						1000).show();
				return;
			}

			if (person == null || person.length() == 0) {
				Toast.makeText(YdComfirm.this, "请输入联系人", 1000)
						.show();
				return;
			}

			commit(v, phone, person);
		}
	};

	private void commit(View view, final String phone, final String person) {
		PaymentMethod.builder(this)
				.setResult(new PaymentMethod.OnPayMethodResult() {
					@Override
					public void onOk(int paymethod) {
						// The order JSON is built when a method is chosen, so it reflects the
						// current quantities, totals and text fields; the payment type sent is
						// always "1".
						String orderStr = convertToJson("1", phone, person);
						saveOrder(orderStr);
					}

					@Override
					public void onCancel() {
					}
				}).show(view);
	}

	private void saveOrder(String order) {
		if (loading == null) {
			loading = new Loading(this);
		}
		loading.show(extra, "生成订单中...");

		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				if (loading != null) {
					loading.hide();
				}
				// Code 0 means the request went through; any other code shows the server's message
				// and rebuilds the list from mSpJson.
				if (msg.getCode() == 0) {
					commitToWx(msg.getData());
				} else {
					Toast.makeText(YdComfirm.this, msg.getMsg(),
							1000).show();
					initData();
				}
			}
		}.setUrl("/orderInfoController.do?saveOrder")
				.addParam("orderInfo", order).commit();
	}

	/**
	 * Expects a JSON reply with a boolean "success" and a "credential" object; an empty reply, a
	 * false flag or a parse error shows a failure toast and leaves the user on this screen.
	 */
	private void commitToWx(String data) {
		if (data == null || data.length() == 0) {
			initData();
			Toast.makeText(YdComfirm.this, "订单提交失败，请重试！", 1000)
					.show();
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			if (!json.optBoolean("success")) {
				initData();
				Toast.makeText(YdComfirm.this, "订单提交失败，请重试！", 1000)
						.show();
				return;
			}
			JSONObject jWx = json.optJSONObject("credential");
			String credential = null;
			if (jWx != null) {
				credential = jWx.toString();
			}

			// Only a non-empty credential opens PaymentHome, with order type 3 and the reservation
			// text; this screen then finishes so going back skips it.
			if (credential != null && credential.length() > 0) {
				Intent intent = new Intent(YdComfirm.this,
						PaymentHome.class);
				intent.putExtra("credential", credential);
				intent.putExtra("orderType", 3);
				intent.putExtra("orderContent", "您已经预定成功，请于预定时间到达餐厅就餐，并保持电话畅通");
				intent.putExtra("orderTitle", shhRenText.getText().toString());
				intent.putExtra("orderTip", "注：到期时间为预定时间后60分钟，超过改时间够将会自动取消");
				intent.putExtra("orderTime", mSpJson.optString("mealsTime"));
				startActivity(intent);
				finish();
			} else {
				Toast.makeText(YdComfirm.this, "订单提交失败，请重试！",
						1000).show();
			}
		} catch (Exception e) {
			Toast.makeText(YdComfirm.this, "订单提交失败，请重试！", 1000).show();
			initData();
		}
	}

	/**
	 * 转换成提交的json 进行上传
	 */
	private String convertToJson(String payMethod, String phone, String person) {
		// Stays empty if building the JSON throws, so the caller then posts an empty orderInfo.
		String res = "";
		double pay = rmbTotal;
		String comm = yq_Edit.getText().toString();
		if (comm == null) {
			comm = "";
		}
		// Matches the displayed total: below the desk minimum the minimum is added, e.g. 30 with
		// deskMin 100 pays 130.
		if (rmbTotal < deskMin) {
			pay += deskMin;
		}

		try {
			// orderInfo
			JSONObject jOrderData = new JSONObject();
			
			jOrderData.put("orderPay", String.valueOf(pay));
			jOrderData.put("orderDate", "");
			jOrderData.put("mealsTime", mSpJson.optString("mealsTime"));
			jOrderData.put("mealsDeskMoney", mSpJson.optString("mealsDeskMoney"));
			jOrderData.put("orderPhone", phone);
			jOrderData.put("norderType", "0");
			jOrderData.put("orderComment", comm);
			jOrderData.put("userId", AccountService.getUserId());
			jOrderData.put("orderStatus", "1");
			jOrderData.put("businessId", mSpJson.optString("businessId"));
			jOrderData.put("mealsDeskName", mSpJson.optString("mealsDeskName"));
			jOrderData.put("outerAddressId", "");
			jOrderData.put("outerComeEndTime", "");
			jOrderData.put("orderPaytype", payMethod);
			jOrderData.put("businessName", mSpJson.optString("businessName"));
			jOrderData.put("orderCount", String.valueOf(shoppingCount));
			jOrderData.put("mealsType", mSpJson.optString("mealsType"));
			jOrderData.put("address", "");
			jOrderData.put("norderSource", "0");
			jOrderData.put("orderState", "0");
			jOrderData.put("outerAddress", "");
			jOrderData.put("outerComeDate", "");
			jOrderData.put("outerComeBeginTime", "");
			jOrderData.put("mealsNum", mSpJson.optString("mealsNum"));
			jOrderData.put("orderName", person);
			jOrderData.put("mealsRealTime", "");
			jOrderData.put("mealsDeskId", mSpJson.optString("mealsDeskId"));

			// orderInfoDetail[]
			JSONArray jOrderArray = new JSONArray();
			JSONArray jOldArray = mSpJson.optJSONArray("orderDetail");
			// The array is attached before it is filled; the object holds the same array, so rows
			// added below still appear in the output.
			jOrderData.put("orderDetail", jOrderArray);

			if (jOldArray != null) {
				// Failures inside the detail loop are caught on their own, so the order is still
				// produced with the rows added before the failure.
				try {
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
