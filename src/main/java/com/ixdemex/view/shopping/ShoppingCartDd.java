/*
 * Shows the user's cart for checkout: it loads the default delivery address, then fetches the cart
 * items from the server, lists and totals them, and turns them into an order. Loading is chained:
 * the address callback calls initData, whose response parses each item through
 * ShoppingCartData.setJson, which adds to the running totals and refreshes the footer. Quantity
 * changes and deletions clear the list, send a request and then always reload through initData.
 * Confirming needs an address, opens the payment-method picker, posts the cart as order JSON and
 * hands any returned credential to PaymentHome.
 */
package com.ixdemex.view.shopping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.ixdemex.view.payment.PaymentHome;
import com.ixdemex.view.payment.PaymentMethod;
import com.ixdemex.view.payment.PaymentMethod.OnPayMethodResult;
import com.ixdemex.view.person.addr.PersonAddrEditHome;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCartDd extends XetBaseActivity{
	ArrayList<ShoppingCartData> cartArray;
	ShoppingCartAdapter adapter;
	ListView pullList;
	TextView countText;
	TextView rmbText;
	TextView shqText;
	
	/**
	 * Null until the address service answers with an address; onConfirm refuses to order while it
	 * is null, so convertToJSON and commitToWx can read it without checks.
	 */
	AddressData defaultAddress;
	
	EditText yq_Edit;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shp_cart_dd_layout);
	
		// The adapter keeps this same list object, so clearing or refilling cartArray and then
		// calling notifyDataSetChanged is enough to update the ListView.
		cartArray = new ArrayList<>();
		adapter = new ShoppingCartAdapter(cartArray);
		
		// init must run before any data arrives, because setJson writes the footer totals through
		// countText, rmbText and shqText, which init looks up.
		init();
		initAddress();
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Coming back from the address edit screen lands here, so the address and, through its
		// callback, the whole cart are reloaded.
		initAddress();
	}
	
	private void initAddress() {
		showLoading("加载中...");
		AddressService as = new AddressService() {

			@Override
			public void onDataResponse(AddressData address) {
				defaultAddress = address;
				if (defaultAddress != null) {
					((TextView)findViewById(R.id.shh_ren)).setText(defaultAddress.contactName);
					((TextView)findViewById(R.id.shh_phone)).setText(defaultAddress.phoneNum);
					((TextView)findViewById(R.id.shh_address)).setText(defaultAddress.contactAddress);
				}
				hiddenLoading();
				// The cart is fetched only after the address answer, so the two loading indicators
				// come one after the other.
				initData();
			}
		};
		as.updateAddress();
	}
	
	OnClickListener onAddress = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShoppingCartDd.this, PersonAddrEditHome.class);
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
			if (defaultAddress == null) {
				// The order JSON and the payment screen both read fields of defaultAddress.
				Toast.makeText(ShoppingCartDd.this, "请设置地址!", 1000).show();
				return;
			}
			
			PaymentMethod.builder(ShoppingCartDd.this).setResult(new OnPayMethodResult() {
				@Override
				public void onOk(int payMethod) {
					// The order is always submitted with "1" as its pay type.
					commitDd("1");
				}
				
				@Override
				public void onCancel() {}
			}).show(v);
		}
	};
	
	private void initData() {
		showLoading("加载中...");
		showNoneLayout(false);
		cartArray.clear();
		adapter.notifyDataSetChanged();
		AsyHttpReqPackage pr = new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				// The totals are only ever added to while items are parsed, so the list and they
				// are emptied with each answer: two reloads may overlap.
				cartArray.clear();
				// Resetting here pairs with the add methods: each parsed item adds its share, so
				// without the reset a reload would add the same items on top of the old totals.
				shoppingCount = 0;
				rmbTotal = 0.00;
				shqTotal = 0.00;
				if (msg.getCode() == 0) {
					convertFromJson(msg.getData());
				}
				
				// An empty list covers a failed request, a failed parse and an empty cart alike;
				// all of them hide the footer and show the empty layout.
				if (cartArray.size() == 0) {
					showNoneLayout(true);
					findViewById(R.id.bottom_layout).setVisibility(View.GONE);
				} else {
					findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
				}
				
				adapter.notifyDataSetChanged();
			}
		};
		pr.setUrl("/mallInfoController.do?showShoppingCartByUserId")
				.addParam("userId", AccountService.getUserId())
				.commit();
	}
	
	/**
	 * Items are appended to cartArray one by one, so a parse error part way through leaves the
	 * items read so far in the list and in the totals.
	 */
	private void convertFromJson(String data) {
		if (data == null || data.length() == 0)
			return;
		
		try {
			JSONObject json = new JSONObject(data);
			boolean isSuc = json.optBoolean("success");
			if (isSuc) {
				JSONArray jArray = json.optJSONArray("shoppingCart");
				if (jArray == null) {
					// The stored cart count becomes "" when the answer has no cart array,
					// otherwise the number of entries, e.g. "3" for three lines regardless of
					// their quantities.
					AccountService.setShopCartCount("");
				} else {
					AccountService.setShopCartCount(String.valueOf(jArray.length()));
					for (int i=0; i<jArray.length(); ++i) {
						ShoppingCartData cartData = new ShoppingCartData();
						cartData.setJson(jArray.optJSONObject(i));
						cartArray.add(cartData);
					}
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * List adapter that reuses row views through a ShoppingCartCellView holder kept in each row's
	 * tag.
	 */
	private class ShoppingCartAdapter extends BaseAdapter{
		ArrayList<ShoppingCartData> mArray;
		
		public ShoppingCartAdapter(ArrayList<ShoppingCartData> array) {
			this.mArray = array;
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
			ShoppingCartCellView cellView;
			if (convertView == null) {
				convertView = LayoutInflater.from(ShoppingCartDd.this).inflate(R.layout.shoping_cart_cell_layout, null);
				cellView = new ShoppingCartCellView();
				cellView.shopImg = (ImageView) convertView.findViewById(R.id.img);
				cellView.shopName = (TextView) convertView.findViewById(R.id.shp_name);
				cellView.priceText = (TextView) convertView.findViewById(R.id.price);
				cellView.guiG = (TextView) convertView.findViewById(R.id.guig);
				cellView.yhPrice = (TextView) convertView.findViewById(R.id.youhui);
				cellView.jian = (Button) convertView.findViewById(R.id.jian);
				cellView.count = (TextView) convertView.findViewById(R.id.count);
				cellView.jia = (Button) convertView.findViewById(R.id.jia);
				cellView.del = (Button) convertView.findViewById(R.id.del);
				cellView.rmbTotal = (TextView) convertView.findViewById(R.id.rmb_totle);
				convertView.setTag(cellView);
			} else {
				cellView = (ShoppingCartCellView) convertView.getTag();
			}
			// Binding is delegated to the item, which also links the reused cell to it and
			// replaces the button listeners.
			mArray.get(position).setView(cellView);
			
			return convertView;
		}
	}
	
	/**
	 * View holder for one row; setData links it and its item in both directions so the item can
	 * reach its current views and the cell can tell which item it now shows.
	 */
	private class ShoppingCartCellView{
		public ImageView shopImg;
		public TextView shopName;
		public TextView priceText;
		public TextView guiG;
		public TextView yhPrice;
		public Button jian;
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
	
	/**
	 * One cart line: the raw server JSON plus its id and picture id; display values, totals and
	 * order fields are all read from mJson when needed.
	 */
	private class ShoppingCartData {
		private JSONObject mJson;
		private String mId;
		private String mPicId;
		ShoppingCartCellView mView;
		
		public void setJson(JSONObject json) {
			mJson = json;
			mId = json.optString("id");
			mPicId = json.optString("picId");
			
			// Each item counts as one line, whatever its amount.
			addShoppingCount(1);
			
			int count = json.optInt("amount");
			double price = json.optDouble("salePrice");
			// Worked example: amount 2, salePrice 10.5 and marketPrice 12 add 21 to rmbTotal and 2
			// × 1.5 = 3 to shqTotal.
			addRmbTotal(count * price);
			
			double markePrice = json.optDouble("marketPrice");
			addShqTotal(count * (markePrice - price));
		}
		
		private void setView(ShoppingCartCellView view) {
			view.setData(this);
			
			loadImage();
			
			mView.shopName.setText(mJson.optString("goodsName"));
			mView.priceText.setText("单价:¥" + mJson.optString("salePrice"));
			mView.guiG.setText(mJson.optString("unitName"));
			
			// The pattern groups thousands and keeps at most one decimal, so 1234.56 shows as
			// "1,234.6" and 21.0 as "21".
			DecimalFormat df = new DecimalFormat("###,###,###.#");
			mView.yhPrice.setText("优惠:¥" + df.format(mJson.optDouble("marketPrice") - mJson.optDouble("salePrice")));
			mView.count.setText(mJson.optString("amount"));
			mView.rmbTotal.setText("总价:¥" + df.format(mJson.optInt("amount") * mJson.optDouble("salePrice")));
			
			mView.jian.setOnClickListener(onJian);
			mView.jia.setOnClickListener(onJia);
			mView.del.setOnClickListener(onDelete);
		}

		private void loadImage() {
			// The placeholder is set first so a reused cell never keeps the previous item's
			// picture while this one loads.
			mView.shopImg.setImageDrawable(getResources().getDrawable(R.drawable.an_global_buss_bg_1));
			if (mPicId == null || mPicId.length() == 0)
				return;
			
			// A cached file under StoreDcCache is used directly; only when loading it fails is a
			// download started.
			if (!SystemUtil.loadBitmap(mView.shopImg,
					LocalPath.getLocalDir("/StoreDcCache"), mPicId)) {
				// request the picture at 60dp in device pixels
				float density = getResources().getDisplayMetrics().density;
				int h=(int)(60*density);
				int w=(int)(60*density);
				final String pix=String.valueOf(w)+"*"+String.valueOf(h);
		
				new FileHttpPackage() {
					@Override
					public void onProgress(FileHttpMessage msg) {
					}
					@Override
					public void onResponse(FileHttpMessage msg) {
						if (msg.getCode() == 0) {
							// The cell may have been rebound to another item while the download
							// ran; the picture is shown only if the cell still belongs to this
							// item.
							if (mView.mData.mId.equals(mId)) {
								SystemUtil.loadBitmap(mView.shopImg,
										LocalPath.getLocalDir("/StoreDcCache"), mPicId);
							}
						}
					}
					
				}.setUrl("/homeController.do?getPicByIdAndDpi").addParam("picId", mPicId).addParam("dpi", pix)
					.setLocalDir(LocalPath.getLocalDir("/StoreDcCache/"))
					.setLocalName(mPicId)
					.commit();
			}
		}

		/**
		 * The decrement is clamped at 1, so at amount 1 the request is still sent, with count 1.
		 */
		OnClickListener onJian = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = mJson.optInt("amount");
				count--;
				if (count < 1)
					count = 1;
				updateCart(mId, count);
			}
		};
		
		OnClickListener onJia = new OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = mJson.optInt("amount");
				count++;
				if (count < 1)
					count = 1;
				updateCart(mId, count);
			}
		};
		
		OnClickListener onDelete = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive button only dismisses the dialog; deletion runs from the negative
				// button.
				new AlertDialog.Builder(ShoppingCartDd.this)
					.setTitle("删除")
					.setMessage("是否还删除“" + mJson.optString("goodsName") + "”？")
					.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					})
					.setNegativeButton("删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteCart(mId);
						}
					}).create().show();
			}
		};
	}
	
	/**
	 * Running totals for the footer, changed only by the add methods while items are parsed and
	 * set back to zero in each cart response.
	 */
	int shoppingCount = 0;
	double rmbTotal = 0;
	double shqTotal = 0;
	
	private void init() {
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.ok).setOnClickListener(onConfirm);
		findViewById(R.id.address_layout).setOnClickListener(onAddress);
		yq_Edit = (EditText)findViewById(R.id.yq_edit);
		
		pullList = (ListView) findViewById(R.id.pull_list);
		countText = (TextView) findViewById(R.id.count_total);
		rmbText = (TextView) findViewById(R.id.rmb_total);
		shqText = (TextView) findViewById(R.id.shq_total);
		// The adapter must be attached here, after the list is found and before any data arrives.
		pullList.setAdapter(adapter);
	}
	
	private void commitDd(String payMethod) {
		String jsonStr = convertToJSON(payMethod);
		// convertToJSON returns "" when building the JSON throws, and then no order request is
		// sent.
		if (jsonStr == null || jsonStr.length() == 0) {
			return;
		}
		
		showLoading("生成订单中...");
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				if (msg.getCode() == 0) {
					// The order answer is passed on as raw text; commitToWx parses it and decides
					// between the payment screen and a reload.
					commitToWx(msg.getData());
				} else {
					Toast.makeText(ShoppingCartDd.this, msg.getMsg(), 1000).show();
					initData();
				}
			}
		}.setUrl("/mallInfoController.do?genOrderFromSC")
			.addParam("chartInfo", jsonStr)
			.commit();
	}
	
	private void commitToWx(String data) {
		if (data == null || data.length() == 0) {
			initData();
			Toast.makeText(this, "订单提交失败，请重试！", 1000).show();
			return;
		}
		
		try {
			JSONObject json = new JSONObject(data);
			boolean isSuc = json.optBoolean("success");
			if (isSuc) {
				JSONObject jWx = json.optJSONObject("credential");
				String credential = null;
				if (jWx != null) {
					credential = jWx.toString();
				}
				// A successful answer without a credential only shows the toast, without reloading
				// the cart.
				if (credential != null && credential.length() > 0) {
					Intent intent = new Intent(ShoppingCartDd.this, PaymentHome.class);
					intent.putExtra("credential", credential);
					intent.putExtra("orderType", 1);
					intent.putExtra("orderContent", "你已成功提交订单，并保持电话畅通，送货地址："+defaultAddress.contactAddress);
					intent.putExtra("orderTitle", defaultAddress.contactName);
					intent.putExtra("orderTip", "");
					intent.putExtra("orderTime","24小时之内");
					
					startActivity(intent);
					// The cart screen is closed once the payment screen is started, so Back from
					// payment does not return here.
					ShoppingCartDd.this.finish();
					return;
				} else {
					Toast.makeText(this, "订单提交失败，请重试！", 1000).show();
				}
			} else {
				initData();
				Toast.makeText(this, "订单提交失败，请重试！", 1000).show();
			}
		} catch (Exception e) {
			initData();
			Toast.makeText(this, "订单提交失败，请重试！", 1000).show();
		}
	}
	
	private String convertToJSON(String payMethod) {
		String result = "";
		String comm = yq_Edit.getText().toString();
		if (comm == null)
			comm = "";
		
		try {
			JSONObject json = new JSONObject();
			json.put("orderPhone", defaultAddress.phoneNum);
			json.put("userId", AccountService.getUserId());
			json.put("orderPaytype", payMethod);
			json.put("orderName", defaultAddress.contactName);
			json.put("orderStatus", "1");
			json.put("orderDate", "");
			json.put("orderComment", comm);
			json.put("businessID", "");
			json.put("outerComeEndTime", "");
			// orderCount is the number of cart lines, not the sum of their amounts.
			json.put("orderCount", String.valueOf(cartArray.size()));
			json.put("outerAddressId", defaultAddress.id);
			json.put("orderSource", "1");
			// String.valueOf gives the raw double, e.g. "21.0" for the example total, not the
			// formatted footer text.
			json.put("orderPay", String.valueOf(rmbTotal));
			json.put("outerComeBeginTime", "");
			json.put("orderType", "3");
			json.put("orderAttribute", "2");
			json.put("outerAddress", defaultAddress.contactAddress);
			
			JSONArray jCartArray = new JSONArray();
			json.put("shoppingCar", jCartArray);
			// Each item's fields are copied as strings from its server JSON under the names the
			// order request expects.
			for (ShoppingCartData cart : cartArray) {
				JSONObject jCart = new JSONObject();
				jCartArray.put(jCart);
				jCart.put("goodPrice", cart.mJson.optString("salePrice"));
				jCart.put("id", cart.mJson.optString("id"));
				jCart.put("goodName", cart.mJson.optString("goodsName"));
				jCart.put("goodCount", cart.mJson.optString("amount"));
				jCart.put("goodUnit", cart.mJson.optString("unitName"));
				jCart.put("goodId", cart.mJson.optString("goodsId"));
				jCart.put("unitId", cart.mJson.optString("unitId"));
			}
			
			result = json.toString();
		} catch (Exception e) {
		}
		return result;
	}
	
	private void addShoppingCount(int i) {
		shoppingCount += i;
		// The footer text is rewritten after every increment, so it shows the count reached so far
		// while parsing.
		countText.setText(String.valueOf(shoppingCount) + "份合计：");
	}
	
	private void addRmbTotal(double total) {
		rmbTotal += total;
		// Uses the same one-decimal pattern as the rows, e.g. 21 plus 3.25 shows as "¥24.2"
		// (half-even rounding).
		DecimalFormat df = new DecimalFormat("###,###,###.#");
		rmbText.setText("¥" + df.format(rmbTotal));
	}
	
	private void addShqTotal(double total) {
		shqTotal += total;
		DecimalFormat df = new DecimalFormat("###,###,###.#");
		// The saving is the sum of amount × (marketPrice − salePrice) over all items.
		shqText.setText("为您节省 ¥" + df.format(shqTotal));
	}
	
	private void updateCart(String id, int count) {
		showLoading("加载中...");
		// The list is emptied before the request. Whatever the answer, initData refills it and
		// recomputes the totals from the server.
		cartArray.clear();
		adapter.notifyDataSetChanged();
		// Both outcomes reload; a failure only adds the server's message as a toast.
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				if (msg.getCode() == 0) {
					initData();
				} else {
					Toast.makeText(ShoppingCartDd.this, msg.getMsg(), 1000).show();
					initData();
				}
			}
		}.setUrl("/mallInfoController.do?updateShoppingCartCount")
				.addParam("scId", id)
				.addParam("count", String.valueOf(count))
				.commit();
	}
	
	private void deleteCart(String id) {
		showLoading("加载中...");
		// The list is emptied before the request. Whatever the answer, initData refills it and
		// recomputes the totals from the server.
		cartArray.clear();
		adapter.notifyDataSetChanged();
		// As with updateCart, the cart is reloaded on success and failure alike.
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				if (msg.getCode() == 0) {
					initData();
				} else {
					Toast.makeText(ShoppingCartDd.this, msg.getMsg(), 1000).show();
					initData();
				}
			}
		}.setUrl("/mallInfoController.do?delProFromChart")
				.addParam("scId", id)
				.commit();
	}
}
