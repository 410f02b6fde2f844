/*
 * Runs the checkout screen for one product, whose JSON arrives as the "data" intent extra, and
 * submits it as an order. onCreate parses that JSON into mSpJson and its nested "data" string into
 * mSpData, binds the views, then initAddress fetches the default address and afterwards calls
 * initData, which rebuilds the one-item list. ShoppingCartData writes the running totals
 * (rmbTotal, jfTotal, shoppingCount, shqTotal) that the activity shares with it, and it also sets
 * the pay button text. The confirm button leads to commitDd, which posts the order built by
 * convertToJSON; commitToWx then opens PaymentHome on success.
 */
package com.ixdemex.view.mall.sc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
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
import com.ixdemex.view.person.addr.PersonAddrEditHome;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SpPayment extends Activity
{
	EditText yq_Edit;
	ListView pullList;
	ShoppingCartAdapter adapter;
	ArrayList<ShoppingCartData> cartArray;
	TextView countText, rmbText, shqText;
	/**
	 * These accumulators are shared with ShoppingCartData; after initData, rmbTotal holds the
	 * value computed by totalPrice, postage included, and both onConfirm and convertToJSON read
	 * it.
	 */
	int shoppingCount = 0;
	double rmbTotal = 0;
	int jfTotal = 0;
	double shqTotal = 0;
	RelativeLayout extra;
	AddressData defaultAddress;
	/**
	 * Raw intent extra; mSpJson is parsed from it, and mSpData from the string under its "data"
	 * key, which carries the special-price and shipping fields.
	 */
	String mData;
	JSONObject mSpJson, mSpData;// 商品json数据
	Loading loading = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shp_cart_dd_layout);
		mData = getIntent().getStringExtra("data");
		// Any parse exception is swallowed and leaves mSpJson null, which makes the activity close
		// below.
		try {
			mSpJson = new JSONObject(mData);
			mSpData = new JSONObject(mSpJson.getString("data"));
		}
		catch (Exception e) {
		}
		if (mSpJson == null) {
			finish();
		}
		else {
			// The adapter keeps a reference to this same list, so initData can clear and refill it
			// and then notify the adapter.
			cartArray = new ArrayList<ShoppingCartData>();
			adapter = new ShoppingCartAdapter(cartArray);
			// init must run before initAddress, because initData writes to the TextViews that init
			// looks up.
			init();
			initAddress();
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Coming back from the address editor opened by onAddress re-fetches the address and
		// rebuilds the totals through initData.
		initAddress();
	}

	private void initAddress()
	{
		// One Loading instance is created lazily and shared by initAddress and commitDd.
		if (loading == null) {
			loading = new Loading(this);
		}
		loading.show(extra, "加载中...");
		new AddressService() {
			@Override
			public void onDataResponse(AddressData data)
			{
				defaultAddress = data;
				// A null address keeps the previous labels; defaultAddress stays null and
				// onConfirm then refuses to submit.
				if (defaultAddress != null) {
					((TextView) findViewById(R.id.shh_ren)).setText(defaultAddress.contactName);
					((TextView) findViewById(R.id.shh_phone)).setText(defaultAddress.phoneNum);
					((TextView) findViewById(R.id.shh_address)).setText(defaultAddress.contactAddress);
				}
				if (loading != null) {
					loading.hide();
				}
				// The cart is built only after the address response arrives, whether or not an
				// address was found.
				initData();
			}
		}.updateAddress();

	}

	/**
	 * Resets the counters and rebuilds the list from mSpJson. Example: orderCount 2, orderPay 10
	 * and goodsPrice 15 give "1份合计：", rmbTotal 20 and savings 10, and totalPrice then recomputes
	 * rmbTotal.
	 */
	private void initData()
	{
		shoppingCount = 0;
		rmbTotal = 0;
		shqTotal = 0;
		cartArray.clear();
		if (mSpJson != null) {
			ShoppingCartData sd = new ShoppingCartData();
			sd.setJson(mSpJson);
			// totalPrice overwrites both rmbTotal and the "¥20"-style text that addRmbTotal just
			// set.
			rmbText.setText(sd.totalPrice());
			cartArray.add(sd);
		}
		else {
			// Reached after deleteCart; adding 0 only redraws the labels with the reset zero
			// values.
			addShoppingCount(0);
			addRmbTotal(0);
			addShqTotal(0);
			((Button) findViewById(R.id.online_pay)).setText("积分兑换");
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Registers the click listeners and caches the views that the total helpers and totalPrice
	 * write to.
	 */
	private void init()
	{
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.ok).setOnClickListener(onConfirm);
		findViewById(R.id.address_layout).setOnClickListener(onAddress);
		yq_Edit = (EditText) findViewById(R.id.yq_edit);

		pullList = (ListView) findViewById(R.id.pull_list);
		countText = (TextView) findViewById(R.id.count_total);
		rmbText = (TextView) findViewById(R.id.rmb_total);
		shqText = (TextView) findViewById(R.id.shq_total);
		extra = (RelativeLayout) findViewById(R.id.extra);

		pullList.setAdapter(adapter);
	}

	// 提交生成订单
	private void commitDd(String payMethod, final boolean needPay)
	{
		// convertToJSON returns "" when building fails, so no request is sent. payMethod is "1"
		// for paid orders and "5" for points exchange, and needPay is passed on to PaymentHome.
		String comm = convertToJSON(payMethod);
		if (comm == null || comm.length() == 0)
			return;
		if (loading == null) {
			loading = new Loading(this);
		}
		loading.show(extra, "生成订单中...");
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg)
			{
				if (loading != null) {
					loading.hide();
				}
				// Code 0 passes the payload to commitToWx, which checks its own "success" flag;
				// any other code shows the server message and recomputes the cart display.
				if (msg.getCode() == 0) {
					commitToWx(msg.getData(), needPay);
				}
				else {
					Toast.makeText(SpPayment.this, msg.getMsg(), 1000).show();
					initData();
				}
			}
		}.setUrl("/mallInfoController.do?genOrderFromSC").addParam("chartInfo", comm).commit();
	}

	/**
	 * Parses the order response. A false "success" shows the server "msg", or a generic text;
	 * success opens PaymentHome with the address texts and needPay. Any parse exception also
	 * resets the display and shows the generic text.
	 */
	private void commitToWx(String data, boolean needPay)
	{
		if (data == null || data.length() == 0) {
			initData();
			Toast.makeText(this, "订单提交失败，请重试！", 1000).show();
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			if (!json.optBoolean("success")) {
				initData();
				Toast.makeText(this, json.optString("msg", "订单提交失败，请重试！"), 1000).show();
			}
			else {
				// The credential is optional; when it is absent, the "credential" extra is simply
				// not added.
				JSONObject jWx = json.optJSONObject("credential");
				String info = null;
				if (jWx != null) {
					info = jWx.toString();
				}
				Intent it = new Intent(this, PaymentHome.class);
				if (info != null && info.length() > 0)
					it.putExtra("credential", info);
				it.putExtra("orderType", 1);
				it.putExtra("orderContent", "你已成功提交订单，并保持电话畅通，送货地址："
						+ defaultAddress.contactAddress);
				it.putExtra("orderTitle", defaultAddress.contactName);
				it.putExtra("orderTip", "");
				it.putExtra("orderTime", "24小时之内");
				it.putExtra("needPay", needPay);
				startActivity(it);
				// Finishing means that Back from the payment screen does not return to this
				// already-submitted checkout.
				finish();
			}
		}
		catch (Exception e) {
			initData();
			Toast.makeText(this, "订单提交失败，请重试！", 1000).show();
			return;
		}
	}

	/**
	 * Builds the order request: top-level fields come from mSpJson, defaultAddress and rmbTotal
	 * (20.0 becomes "20.0"), and the "good" object comes from mSpJson plus attributes copied from
	 * mSpData. Returns "" after showing a toast if any step throws.
	 */
	private String convertToJSON(String payMethod)
	{
		String re = "";
		String comm = yq_Edit.getText().toString();
		if (comm == null) {
			comm = "";
		}
		try {
			JSONObject json = new JSONObject();
			json.put("businessID", mSpJson.optString("businessId"));
			json.put("userId", AccountService.getUserId());
			json.put("orderSource", "1");
			json.put("orderType", "3");
			json.put("orderName", defaultAddress.contactName);
			json.put("orderPhone", defaultAddress.phoneNum);
			json.put("orderDate", "");
			json.put("orderPay", String.valueOf(rmbTotal));
			json.put("orderPaytype", payMethod);
			json.put("orderComment", comm);
			json.put("orderCount", "1");
			json.put("outerAddressId", defaultAddress.id);
			json.put("outerAddress", defaultAddress.contactAddress);
			json.put("outerComeBeginTime", "");
			json.put("outerComeEndTime", "");
			json.put("orderStatus", "1");
			json.put("orderAttribute", "1");

			JSONObject jGoods = new JSONObject();
			jGoods.put("goodId", mSpJson.optString("goodsId"));
			jGoods.put("goodName", mSpJson.optString("goodsName"));
			jGoods.put("unitId", mSpJson.optString("goodsUnitId"));
			jGoods.put("goodCount", mSpJson.optString("orderCount"));
			jGoods.put("goodPrice", mSpJson.optString("orderPay"));
			jGoods.put("goodUnit", mSpJson.optString("goodsUnit"));
			// Each pair is (name sent to the server, fallback key in mSpData). For example, if
			// mSpData has only "sendPrice": 5, the goods object gets "sendPay": 5.
			copyAttr(jGoods, mSpData, "attr", "cattribute");
			copyAttr(jGoods, mSpData, "endTime", "dtendTime");
			copyAttr(jGoods, mSpData, "isSpecial", "isSpecial");
			copyAttr(jGoods, mSpData, "maxBuy", "maxBuy");
			copyAttr(jGoods, mSpData, "needShare", "needShare");
			copyAttr(jGoods, mSpData, "noSendCount", "noSendPrice");
			copyAttr(jGoods, mSpData, "sendPay", "sendPrice");
			copyAttr(jGoods, mSpData, "specialPrice", "specialPrice");
			copyAttr(jGoods, mSpData, "specialScore", "specialScore");
			copyAttr(jGoods, mSpData, "startTime", "dtstartTime");
			json.put("good", jGoods);
			re = json.toString();
		}
		catch (Exception e) {
			Toast.makeText(this, "订单提交失败，请重试！", 1000).show();
		}
		return re;
	}

	// 将 s 中 k1（缺失时取 k2）的值以 k1 写入 t
	private void copyAttr(JSONObject t, JSONObject s, String k1, String k2)
	{
		// opt returns null only for a missing key; an explicit JSON null under k1 is not null, so
		// it is copied and k2 is never consulted.
		Object v = s.opt(k1);
		if (v == null)
			v = s.opt(k2);
		if (v == null)
			return;
		try {
			t.put(k1, v);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	View.OnClickListener onAddress = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Changes made in the editor are picked up in onRestart.
			Intent it = new Intent(SpPayment.this, PersonAddrEditHome.class);
			startActivity(it);
		}
	};

	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};

	private void addShoppingCount(int count)
	{
		shoppingCount += count;
		countText.setText(String.valueOf(shoppingCount) + "份合计：");
	}

	private void addRmbTotal(double total)
	{
		rmbTotal += total;
		// The pattern groups thousands and keeps at most one decimal, so 1234.56 shows as
		// "1,234.6" and 20 as "20".
		DecimalFormat df = new DecimalFormat("###,###,###.#");
		rmbText.setText("¥" + df.format(rmbTotal));
	}

	private void addShqTotal(double total)
	{
		shqTotal += total;
		DecimalFormat df = new DecimalFormat("###,###,###.#");
		shqText.setText("为您节省 ¥" + df.format(shqTotal));
	}

	View.OnClickListener onConfirm = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// An address is required because convertToJSON and commitToWx dereference
			// defaultAddress.
			if (defaultAddress == null) {
				Toast.makeText(SpPayment.this, "请设置地址", Toast.LENGTH_SHORT).show();
				return;
			}
			// A positive money total goes through the payment chooser; the chosen index is ignored
			// and payMethod is always "1". A zero total is a points-only exchange with payMethod
			// "5".
			if (rmbTotal > 0) {
				PaymentMethod.builder(SpPayment.this)
						.setResult(new PaymentMethod.OnPayMethodResult() {

							@Override
							public void onOk(int index)
							{
								commitDd("1", true);
							}

							@Override
							public void onCancel()
							{

							}
						}).show(v);
			}
			else {
				// The exchange action is on the negative button; the positive button only
				// dismisses the dialog.
				new AlertDialog.Builder(SpPayment.this)
						.setTitle("确认兑换")
						.setMessage("是否立即兑换？")
						.setPositiveButton("取消", null)
						.setNegativeButton("兑换", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								commitDd("5", false);
							}
						}).create().show();
			}
		}
	};

	/**
	 * Wraps the product JSON for one list row. setJson also adds to the activity's counters, so
	 * calling it is part of computing the totals, not just storing data. mId lets an image
	 * callback recognise a recycled cell.
	 */
	private class ShoppingCartData
	{
		private String mId, mPicId;
		private JSONObject mJson;
		ShoppingCartCellView mView;

		public void setJson(JSONObject json)
		{
			mJson = json;
			mId = json.optString("goodsId");
			mPicId = json.optString("picId");

			addShoppingCount(1);
			int count = json.optInt("orderCount");
			double price = json.optDouble("orderPay");
			addRmbTotal(count * price);
			double markePrice = json.optDouble("goodsPrice");
			addShqTotal(count * (markePrice - price));
		}

		/**
		 * setData must come first, because it sets mView, which loadImage and the following lines
		 * use.
		 */
		private void setView(ShoppingCartCellView view)
		{
			view.setData(this);
			loadImage();
			mView.shopName.setText(mJson.optString("goodsName"));
			mView.priceText.setText("单价:¥" + mJson.optString("orderPay"));
			mView.guiG.setText(mJson.optString("goodsUnit"));

			DecimalFormat df = new DecimalFormat("###,###,###.#");
			mView.yhPrice.setText("优惠:¥" + df.format(mJson.optDouble("goodsPrice") - mJson.optDouble("orderPay")));
			mView.count.setText(mJson.optString("orderCount"));
			mView.rmbTotal.setText(totalPrice());
			mView.jian.setOnClickListener(onJian);
			mView.jia.setOnClickListener(onJia);
			mView.del.setOnClickListener(onDelete);

			// A missing specialPrice gives NaN, which fails every price > 0 check below. Example:
			// isSpecial 1, price 9.9 and score 100 show "9.9元 + 100积分", and the delete button is
			// hidden.
			int special = mSpData.optInt("isSpecial");
			Double price = mSpData.optDouble("specialPrice");
			int score = mSpData.optInt("specialScore");
			if (special == 1) {
				if (price > 0 && score > 0) {
					mView.priceText.setText(String.format("%.1f元 + %d积分", price, score));
				}
				else if (price > 0) {
					mView.priceText.setText(String.format("%.1f元", price));
				}
				else if (score > 0) {
					mView.priceText.setText(String.format("%d积分", score));
				}
				else {
					mView.priceText.setText("");
				}

				mView.del.setVisibility(View.INVISIBLE);
			}
			else {
				mView.del.setVisibility(View.VISIBLE);
			}
			// Shipping falls back from sendPay to sendPrice (default 0), and the free-shipping
			// count from noSendCount to noSendPrice. Example: 5 and 3 give "邮费：5.0元，满3件免邮", which
			// replaces the discount text set above.
			double sendPrice;
			int freeCount;
			try {
				sendPrice = mSpData.getDouble("sendPay");
			}
			catch (JSONException e) {
				sendPrice = mSpData.optDouble("sendPrice", 0);
			}
			try {
				freeCount = mSpData.getInt("noSendCount");
			}
			catch (JSONException e) {
				freeCount = mSpData.optInt("noSendPrice", 0);
			}
			String sendTip = String.format("邮费：%.1f元", sendPrice);
			if (freeCount > 0) {
				sendTip = String.format("%s，满%d件免邮", sendTip, freeCount);
			}
			mView.yhPrice.setText(sendTip);
		}

		View.OnClickListener onJian = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The quantity never drops below 1; removing the item is done only through
				// onDelete.
				int count = mJson.optInt("orderCount");
				count--;
				if (count < 1) {
					count = 1;
				}
				// updateCart writes the new count into mSpJson and rebuilds the whole list and
				// totals.
				updateCart(count);
			}
		};

		View.OnClickListener onJia = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				int count = mJson.optInt("orderCount");
				count++;
				if (count < 0) {
					count = 0;
				}
				updateCart(count);
			}
		};

		View.OnClickListener onDelete = new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				new AlertDialog.Builder(SpPayment.this).setTitle("删除").setMessage("是否还删除“" + mJson.optString("goodsName") + "”？")
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
							}
						}).setNegativeButton("删除", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Clearing mSpJson leaves an empty list, zeroed totals and the
								// points-exchange button text.
								deleteCart();
							}
						}).create().show();

			}
		};

		/**
		 * Recomputes the shared rmbTotal and jfTotal and also sets the pay button text. Example:
		 * not special, orderPay 10, count 2, sendPay 5, noSendCount 3 gives 20+5, so "总价：25.0元"
		 * and "在线支付". Special with specialPrice 0, score 100, count 3 gives "总价：0.0元 + 300积分" and
		 * "积分兑换".
		 */
		public String totalPrice()
		{
			rmbTotal = 0;
			jfTotal = 0;
			double price = mJson.optDouble("orderPay", 0);
			int count = mJson.optInt("orderCount", 0);
			int special = mSpData.optInt("isSpecial");
			Double sprice = mSpData.optDouble("specialPrice");
			int score = mSpData.optInt("specialScore");
			if (special == 1) {
				rmbTotal = sprice * count;
				jfTotal = score * count;
				shqText.setText("");
			}
			else {
				rmbTotal = count * price;
			}
			double sendPrice;
			int freeCount;
			try {
				sendPrice = mSpData.getDouble("sendPay");
			}
			catch (JSONException e) {
				sendPrice = mSpData.optDouble("sendPrice", 0);
			}
			try {
				freeCount = mSpData.getInt("noSendCount");
			}
			catch (JSONException e) {
				freeCount = mSpData.optInt("noSendPrice", 0);
			}
			// Postage is added only while the count is below the free-shipping threshold; a
			// threshold of 0 never adds it.
			if (count < freeCount) {
				rmbTotal += sendPrice;
			}
			String r;
			if (jfTotal > 0) {
				r = String.format("总价：%.1f元 + %d积分", rmbTotal, jfTotal);
			}
			else {
				r = String.format("总价：%.1f元", rmbTotal);
			}

			Button pay = (Button) findViewById(R.id.online_pay);

			if (rmbTotal > 0) {
				pay.setText("在线支付");
			}
			else {
				pay.setText("积分兑换");
			}

			return r;
		}

		private void loadImage()
		{
			// The placeholder is set first so that a recycled cell does not keep showing the
			// previous product's image.
			mView.shopImg.setImageDrawable(getResources().getDrawable(R.drawable.an_global_buss_bg_1));

			if (mPicId != null && mPicId.length() != 0) {

				// A cached file under StoreDcCache named by picId is shown directly; otherwise it
				// is downloaded to the same place and loaded from there.
				if (SystemUtil.loadBitmap(mView.shopImg, LocalPath.getLocalDir("/StoreDcCache"), mPicId))
					return;

				float density = getResources().getDisplayMetrics().density;

				// The requested size is 60dp square in pixels; for example, density 2 gives
				// "120*120".
				int width = (int) (60 * density);
				int height = (int) (60 * density);

				String pix = String.valueOf(width) + "*" + String.valueOf(height);

				new FileHttpPackage() {

					@Override
					public void onResponse(FileHttpMessage msg)
					{
						if (msg.getCode() == 0) {
							// 单元格已被复用显示其他商品时不再加载
							if (!mView.mData.mId.equals(mId))
								return;

							SystemUtil.loadBitmap(mView.shopImg, LocalPath.getLocalDir("/StoreDcCache"), mPicId);
						}
					}

					@Override
					public void onProgress(FileHttpMessage msg)
					{

					}
				}.setUrl("/homeController.do?getPicByIdAndDpi").addParam("picId", mPicId).addParam("dpi", pix)
						.setLocalDir(LocalPath.getLocalDir("/StoreDcCache/")).setLocalName(mPicId).commit();

			}
		}
	}

	/**
	 * View holder stored as the row's tag. setData links the holder and the data both ways, so
	 * image callbacks can check which item the cell now shows.
	 */
	private class ShoppingCartCellView
	{
		public ImageView shopImg;
		public TextView shopName, priceText, guiG, yhPrice, count, rmbTotal;
		public Button jian, jia, del;
		ShoppingCartData mData;

		public void setData(ShoppingCartData data)
		{
			mData = data;
			mData.mView = this;
		}
	}

	private class ShoppingCartAdapter extends BaseAdapter
	{
		ArrayList<ShoppingCartData> mArray = null;

		public ShoppingCartAdapter(ArrayList<ShoppingCartData> array)
		{
			mArray = array;
		}

		@Override
		public int getCount()
		{
			return mArray.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mArray.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are inflated only when no recycled view is given; the holder tag is then reused
			// and setView rebinds it to the current item.
			if (convertView == null) {
				convertView = LayoutInflater.from(SpPayment.this).inflate(R.layout.shoping_cart_cell_layout, null);
				ShoppingCartCellView cell = new ShoppingCartCellView();

				cell.shopImg = (ImageView) convertView.findViewById(R.id.img);
				cell.shopName = (TextView) convertView.findViewById(R.id.shp_name);
				cell.priceText = (TextView) convertView.findViewById(R.id.price);
				cell.guiG = (TextView) convertView.findViewById(R.id.guig);
				cell.yhPrice = (TextView) convertView.findViewById(R.id.youhui);

				cell.jian = (Button) convertView.findViewById(R.id.jian);
				cell.count = (TextView) convertView.findViewById(R.id.count);
				cell.jia = (Button) convertView.findViewById(R.id.jia);
				cell.del = (Button) convertView.findViewById(R.id.del);
				cell.rmbTotal = (TextView) convertView.findViewById(R.id.rmb_totle);
				convertView.setTag(cell);
			}

			ShoppingCartCellView view = (ShoppingCartCellView) convertView.getTag();

			mArray.get(position).setView(view);
			return convertView;
		}
	}

	private void updateCart(int count)
	{
		try {
			// The count lives in mSpJson, so initData, convertToJSON and totalPrice all see the
			// new value.
			mSpJson.put("orderCount", count);
			initData();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void deleteCart()
	{
		mSpJson = null;
		initData();
	}
}
