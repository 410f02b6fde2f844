/*
 * Renders one merchant card from a JSON record: name, distance in metres, like count and up to two
 * product rows. Tapping the caption opens the merchant's home page. Tapping "more", shown only
 * when showMore is true, or a product row opens StoreDcHome with the merchant details and an order
 * template from convertToDcJSon. The productId passed is empty for "more" and the product's proId
 * for a row.
 */
package com.ixdemex.view.mall.wm;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.service.AccountService;
import com.ixdemex.view.mall.sj.ShJiaHome;
import com.ixdemex.view.mall.sj.dc.StoreDcHome;

import org.json.JSONArray;
import org.json.JSONObject;

public class SJManger extends LinearLayout {

	JSONObject sjAdv;

	public SJManger(Context context, JSONObject sjAdv) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.cell_wm_index_sj, this);
		this.sjAdv = sjAdv;
		init();
	}

	private void init() {
		TextView tv = (TextView) this.findViewById(R.id.cell_wm_index_sj_title);
		tv.setText(sjAdv.optString("businessName"));

		tv = (TextView) this.findViewById(R.id.cell_wm_index_sj_distance);
		// optInt gives 0 for a missing or non-numeric value, so such a record shows a distance of
		// 0.
		tv.setText(sjAdv.optInt("distantce") + "米");

		tv = (TextView) this.findViewById(R.id.cell_wm_index_sj_zhan);
		tv.setText(sjAdv.optInt("favCount") + "人点赞");
		this.findViewById(R.id.cell_wm_index_sj_caption).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent it = new Intent(getContext(), ShJiaHome.class);
						it.putExtra("id", sjAdv.optString("businessId"));
						it.putExtra("name", sjAdv.optString("businessName"));
						getContext().startActivity(it);
					}
				});

		View moreView = this.findViewById(R.id.cell_wm_index_sj_more);
		// optBoolean returns false for a missing key, so the more link stays hidden unless the
		// record sets it.
		if (sjAdv.optBoolean("showMore")) {
			moreView.setVisibility(View.VISIBLE);
			moreView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							StoreDcHome.class);
					intent.putExtra("title", sjAdv.optString("businessName"));
					intent.putExtra("takeAway", 1);
					intent.putExtra("businessId", sjAdv.optString("businessId"));
					// convertToDcJSon runs at tap time, so the template carries the user ID that
					// AccountService reports when the user taps.
					intent.putExtra("orderInfo", convertToDcJSon());
					intent.putExtra("businessType", 2);
					intent.putExtra("businessInfo", sjAdv.toString());
					intent.putExtra("productId", "");
					getContext().startActivity(intent);
				}
			});
		} else {
			moreView.setVisibility(View.GONE);
		}

		LinearLayout ll = (LinearLayout) this
				.findViewById(R.id.cell_wm_index_sj_list);
		JSONArray ps = sjAdv.optJSONArray("proList");
		// The loop stops at the shorter of the proList length and two, and a missing proList adds
		// no rows; a list of five products shows only the first two.
		for (int i = 0; ps != null && i < ps.length() && i < 2; i++) {
			JSONObject p = ps.optJSONObject(i);
			LayoutInflater mInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = mInflater.inflate(R.layout.cell_wm_index_sj_info, null);
			XetApplication.getInstance().loadImageDP(
					(ImageView) v.findViewById(R.id.img),
					p.optString("proPicId"), 70, 70);
			tv = (TextView) v.findViewById(R.id.title);
			tv.setText(p.optString("proName"));
			tv = (TextView) v.findViewById(R.id.pay_price);
			tv.setText(p.optString("proPrice") + "元");
			tv = (TextView) v.findViewById(R.id.old_price);
			tv.setText("原价：" + p.optString("proDiscountPrice") + "元");
			tv = (TextView) v.findViewById(R.id.count);
			tv.setText("已售：" + p.optString("saleCount") + "份");
			ll.addView(v);
			// The product JSON rides on the view's tag, so the listener reads the tapped product
			// back from the view it receives.
			v.setTag(p);
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					JSONObject p = (JSONObject) v.getTag();
					if (p != null) {
						Intent intent = new Intent(getContext(),
								StoreDcHome.class);
						intent.putExtra("title",
								sjAdv.optString("businessName"));
						intent.putExtra("takeAway", 1);
						intent.putExtra("businessId",
								sjAdv.optString("businessId"));
						intent.putExtra("orderInfo", convertToDcJSon());
						intent.putExtra("businessType", 2);
						intent.putExtra("businessInfo", sjAdv.toString());
						intent.putExtra("productId", p.optString("proId"));
						getContext().startActivity(intent);
					}
				}
			});
		}
	}

	/**
	 * Builds the order template handed to StoreDcHome: every field starts empty or at a fixed
	 * default, and only userId, businessId and businessName come from live data. If a put throws,
	 * the catch leaves res empty and the method returns an empty string.
	 */
	private String convertToDcJSon() {
		String res = "";
		JSONObject jOrder = new JSONObject();
		try {
			jOrder.put("orderPay", 0);
			jOrder.put("orderDate", "");
			jOrder.put("mealsTime", "");
			jOrder.put("mealsDeskMoney", "");
			jOrder.put("orderPhone", "");
			jOrder.put("norderType", "2");
			jOrder.put("orderComment", "");
			jOrder.put("userId", AccountService.getUserId());
			jOrder.put("orderStatus", "1");
			jOrder.put("businessId", sjAdv.optString("businessId"));
			jOrder.put("mealsDeskName", "");
			jOrder.put("outerAddressId", "");
			jOrder.put("outerComeEndTime", "");
			jOrder.put("orderPaytype", "1");
			jOrder.put("businessName", sjAdv.optString("businessName"));
			jOrder.put("orderCount", "0");
			jOrder.put("mealsType", "");
			jOrder.put("orderState", "0");
			jOrder.put("address", "");
			jOrder.put("norderSource", "0");
			jOrder.put("outerAddress", "");
			jOrder.put("outerComeDate", "");
			jOrder.put("outerComeBeginTime", "");
			jOrder.put("mealsNum", "");
			jOrder.put("orderName", "");
			jOrder.put("mealsRealTime", "");
			jOrder.put("mealsDeskId", "");
			res = jOrder.toString();
		} catch (Exception es) {
		}
		return res;
	}

}
