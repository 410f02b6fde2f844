/*
 * Shows the signed-in user's shopping cart as a list fetched from the server, with running totals
 * for the number of entries, the sale-price sum and the savings against market price. initData
 * requests the cart, and convertFromJson turns each entry into a ShoppingCartData whose setJson
 * adds to the activity's three totals. The adapter binds each item to a recycled row holder
 * through setView, which also loads the picture and wires the row buttons. The minus, plus and
 * delete buttons send update or delete requests, and each success reloads the whole cart instead
 * of editing the list locally.
 */
package com.ixdemex.view.shopping;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCart extends XetBaseActivity {

	ListView pullList;
	LinearLayout bottomLayout;
	TextView countText;
	TextView rmbText;
	TextView shqText;
	ShoppingCartAdapter adapter;
	/**
	 * The same list object the adapter holds, so clearing and refilling it and then calling
	 * notifyDataSetChanged is enough to redraw the rows.
	 */
	ArrayList<ShoppingCartData> cartArray;
	/**
	 * These three totals grow only through the add methods called from setJson, and they are reset
	 * in initData's response before reparsing.
	 */
	int shoppingCount = 0;
	double rmbTotal = 0;
	double shqTotal = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.shopping_cart_layout);
		// The list and adapter must exist before init, because init hands the adapter to the
		// ListView; initData runs after init because its response writes to views that init looks
		// up.
		cartArray = new ArrayList<ShoppingCart.ShoppingCartData>();
		adapter = new ShoppingCartAdapter(cartArray);
		init();
		initData();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads whenever the activity returns from being stopped, for example after coming back
		// from ShoppingCartDd.
		initData();
	}

	/**
	 * Zeroes the totals with the answer, so that reparsing the items rebuilds them from scratch even
	 * when two reloads overlap. Every successful update or delete calls this again.
	 */
	private void initData() {
		showLoading("加载中...");
		showNoneLayout(false);
		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				cartArray.clear();
				shoppingCount = 0;
				rmbTotal = 0;
				shqTotal = 0;
				// Entries are parsed only for code 0; any other code leaves the list empty, so the
				// empty layout is shown.
				if (msg.getCode() == 0) {
					convertFromJson(msg.getData());
				}
				hiddenLoading();
				if (cartArray.size() == 0) {
					showNoneLayout(true);
					ShoppingCart.this.findViewById(R.id.bottom_layout)
							.setVisibility(View.GONE);
				} else {
					ShoppingCart.this.findViewById(R.id.bottom_layout)
							.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
			}
		}.setUrl("/mallInfoController.do?showShoppingCartByUserId")
				.addParam("userId", AccountService.getUserId()).commit();
	}

	private void convertFromJson(String data) {
		if (data == null || data.length() == 0)
			return;
		try {
			JSONObject json = new JSONObject(data);
			boolean isSucess = json.optBoolean("success");
			if (isSucess) {
				// A missing array stores an empty cart count; otherwise the count is the number of
				// entries, not the sum of amounts, e.g. 3 entries with amount 2 each store "3".
				JSONArray jArray = json.optJSONArray("shoppingCart");
				if (jArray == null) {
					AccountService.setShopCartCount("");
				} else {
					AccountService.setShopCartCount(String.valueOf(jArray
							.length()));
					// Each setJson call adds to the totals, so the totals match exactly the
					// entries added here; if parsing throws partway, the list keeps the entries
					// added so far.
					for (int i = 0; i < jArray.length(); i++) {
						ShoppingCartData cartData = new ShoppingCartData();
						cartData.setJson(jArray.optJSONObject(i));
						cartArray.add(cartData);
					}
					if (jArray.length() > 0) {
						bottomLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	private void init() {
		bottomLayout = (LinearLayout) this.findViewById(R.id.bottom_layout);
		bottomLayout.setVisibility(View.GONE);
		this.findViewById(R.id.back).setOnClickListener(onBack);
		this.findViewById(R.id.selected).setOnClickListener(onConfirm);
		pullList = (ListView) this.findViewById(R.id.pull_list);
		countText = (TextView) this.findViewById(R.id.count_total);
		rmbText = (TextView) this.findViewById(R.id.rmb_total);
		shqText = (TextView) this.findViewById(R.id.shq_total);
		pullList.setAdapter(adapter);
	}

	private void addShoppingCount(int i) {
		shoppingCount += i;
		// Counts entries, so two entries show "2份合计：" regardless of their amounts.
		countText.setText(String.valueOf(shoppingCount) + "份合计：");
	}

	private void addRmbTotal(double total) {
		rmbTotal += total;
		// Groups thousands and keeps at most one decimal digit, e.g. 12345.67 becomes "12,345.7"
		// and 21.0 becomes "21".
		DecimalFormat format = new DecimalFormat("###,###,###.#");
		rmbText.setText("¥" + format.format(rmbTotal));
	}

	private void addShqTotal(double total) {
		shqTotal += total;
		DecimalFormat format = new DecimalFormat("###,###,###.#");
		// The sum of amount times (marketPrice minus salePrice) over all entries.
		shqText.setText("为您节省 ¥" + format.format(shqTotal));
	}

	View.OnClickListener onBack = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
		}
	};

	View.OnClickListener onConfirm = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(ShoppingCart.this,
					ShoppingCartDd.class);
			startActivity(intent);
		}
	};

	/**
	 * Sends the new absolute count for the entry, not a change; a successful answer reloads the
	 * cart so totals are rebuilt from the server's data.
	 */
	private void updateCart(final String id, int count) {
		showLoading("加载中...");
		showNoneLayout(false);
		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				// With no data, neither a reload nor a toast happens; only the loading indicator
				// is hidden.
				if (msg.getData() != null) {
					if (msg.getCode() == 0) {
						initData();
					} else {
						Toast.makeText(ShoppingCart.this, msg.getMsg(), 1000)
								.show();
					}
				}
				// Redraws the current list at once; on success the reload started above notifies
				// again when its own answer arrives.
				adapter.notifyDataSetChanged();
			}
		}.setUrl("/mallInfoController.do?updateShoppingCartCount")
				.addParam("scId", id).addParam("count", String.valueOf(count))
				.commit();
	}

	private void deleteCart(String id) {
		showLoading("正在删除...");
		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				if (msg.getData() != null) {
					if (msg.getCode() == 0) {
						initData();
					} else {
						Toast.makeText(ShoppingCart.this, msg.getMsg(), 1000)
								.show();
					}
				}
				adapter.notifyDataSetChanged();
			}
		}.setUrl("/mallInfoController.do?delProFromChart").addParam("scId", id)
				.commit();
	}

	/**
	 * Holds the activity's list directly, and uses the position as the item id.
	 */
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
			ShoppingCartCellView cell = null;
			// A new row inflates the layout once and keeps its view references in a holder stored
			// as the tag; a recycled row reuses that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(ShoppingCart.this).inflate(
						R.layout.shoping_cart_cell_layout, null);
				cell = new ShoppingCartCellView();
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
			} else {
				cell = (ShoppingCartCellView) convertView.getTag();
			}
			ShoppingCartData data = mArray.get(position);
			// Relinks the holder and the item in both directions, so a recycled holder always
			// points at the item it now shows.
			data.setView(cell);
			return convertView;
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
			mPicId = json.optString("picId");
			// Example: amount 2, salePrice 10.5, marketPrice 12 adds 1 to the count, 21 to the
			// price total and 3 to the savings.
			addShoppingCount(1);
			int count = json.optInt("amount");
			double price = json.optDouble("salePrice");
			addRmbTotal(count * price);
			double markePrice = json.optDouble("marketPrice");
			addShqTotal(count * (markePrice - price));
		}

		private void setView(ShoppingCartCellView view) {
			// Must run first, because loadImage and the lines below read mView, which this link
			// sets.
			view.setData(ShoppingCartData.this);
			loadImage();
			mView.shopName.setText(mJson.optString("goodsName"));
			mView.priceText.setText("单价:¥" + mJson.optString("salePrice"));
			mView.guiG.setText(mJson.optString("unitName"));
			DecimalFormat format = new DecimalFormat("###,###,###.#");
			mView.yhPrice.setText("优惠:¥"
					+ format.format(mJson.optDouble("marketPrice")
							- mJson.optDouble("salePrice")));
			mView.count.setText(mJson.optString("amount"));
			mView.rmbTotal.setText("总价:¥"
					+ format.format(mJson.optInt("amount")
							* mJson.optDouble("salePrice")));
			mView.jian.setOnClickListener(onJian);
			mView.jia.setOnClickListener(onJia);
			mView.del.setOnClickListener(onDelete);
		}

		private void loadImage() {
			// The placeholder is set first so a recycled row never keeps the previous item's
			// picture while this one loads.
			mView.shopImg.setImageDrawable(getResources().getDrawable(
					R.drawable.an_global_buss_bg_1));
			if (mPicId != null && mPicId.length() != 0) {
				// Tries the local cache first; only when that fails is a copy sized to 60 by 60
				// density-independent pixels downloaded, e.g. density 2.0 gives "120*120".
				if (!SystemUtil.loadBitmap(mView.shopImg,
						LocalPath.getLocalDir("/StoreDcCache"), mPicId)) {
					float scale = getResources().getDisplayMetrics().density;
					int height = (int) (60 * scale);
					int width = (int) (60 * scale);
					final String pix = String.valueOf(width) + "*"
							+ String.valueOf(height);
					new FileHttpPackage() {

						@Override
						public void onProgress(FileHttpMessage msg) {
						}

						@Override
						public void onResponse(FileHttpMessage msg) {
							// only show the picture if the recycled cell still belongs to this item
							if (msg.getCode() == 0
									&& mView.mData.mId.equals(mId)) {
								// The download was saved in the cache folder under the picture id,
								// so the same cache lookup now finds it.
								SystemUtil.loadBitmap(mView.shopImg, LocalPath
										.getLocalDir("/StoreDcCache"), mPicId);
							}
						}
					}.setUrl("/homeController.do?getPicByIdAndDpi")
							.addParam("picId", mPicId).addParam("dpi", pix)
							.setLocalDir(LocalPath.getLocalDir("/StoreDcCache/"))
							.setLocalName(mPicId).commit();
				}
			}
		}

		View.OnClickListener onJian = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the amount from the last load, so repeated taps before the reload finishes
				// send the same value; an amount of 1 stays 1, so only the delete button removes
				// an entry.
				int count = mJson.optInt("amount");
				if (--count < 1) {
					count = 1;
				}
				updateCart(mId, count);
			}
		};

		View.OnClickListener onJia = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An amount of 3 sends 4.
				int count = mJson.optInt("amount");
				if (++count < 0) {
					count = 0;
				}
				updateCart(mId, count);
			}
		};

		View.OnClickListener onDelete = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Asks for confirmation; only the "删除" button calls deleteCart, while the other
				// button just closes the dialog.
				new AlertDialog.Builder(ShoppingCart.this)
						.setTitle("删除")
						.setMessage(
								"是否还删除“" + mJson.optString("goodsName") + "”？")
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
									public void onClick(DialogInterface dialog,
											int which) {
										deleteCart(mId);
									}
								}).create().show();
			}
		};
	}

	/**
	 * Row view holder; mData points back to the item the row currently shows, which the image
	 * download callback checks before drawing.
	 */
	private class ShoppingCartCellView {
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
			this.mData = data;
			// The back link lets the item's setView and loadImage reach this row through mView.
			mData.mView = this;
		}
	}
}
