/*
 * Fills the coupon detail page from two JSON strings passed as extras and links the shop row to
 * its ShJiaHome page. showCard writes the picture, title, remaining count and a price line chosen
 * by cardType; showBusiness writes the shop name and a formatted distance. Both calls share one
 * try block, so a malformed card string also leaves the shop section unfilled.
 */
package com.ixdemex.view.card;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.view.mall.sj.ShJiaHome;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡券详情: the coupon of the "card" extra and its shop from the "business" extra (both JSON
 * text); the shop opens its page.
 */
public class CardDetailActivity extends XetBaseActivity {

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_card_detail);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		try {
			showCard(new JSONObject(getIntent().getStringExtra("card")));
			showBusiness(new JSONObject(getIntent().getStringExtra("business")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showCard(JSONObject card) {
		ImageView image = (ImageView) findViewById(R.id.image);
		TextView price = (TextView) findViewById(R.id.price);
		TextView oldPrice = (TextView) findViewById(R.id.old_price);
		TextView sellCount = (TextView) findViewById(R.id.sell_count);
		// The original price is drawn struck through; it only gets text for a voucher.
		oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		String picId = card.optString("picId");
		if (picId != null && !picId.isEmpty()) {
			XetApplication.getInstance().loadImageDP(image, picId, 90, 90);
		}
		((TextView) findViewById(R.id.title)).setText(card.optString("title"));
		((TextView) findViewById(R.id.count)).setText(String.format("仅剩%d张", card.optInt("unSaledAmount")));
		// cardType 0 is a discount, 1 a voucher with its real and original price.
		int type = card.optInt("cardType");
		if (type == 0) {
			int idiscount = card.optInt("discount");
			double fdiscount = card.optDouble("discount");
			// A whole discount prints without decimals: 8 gives "8折", while 8.5 fails this test
			// and gives "8.5折".
			if (idiscount == fdiscount) {
				price.setText(String.format("%d折", idiscount));
			} else {
				price.setText(String.format("%.1f折", fdiscount));
			}
			sellCount.setText(String.format("已领取：%d", card.optInt("saledAmount")));
		} else if (type == 1) {
			price.setText(String.format("%s元", card.optString("realPrice")));
			oldPrice.setText(String.format("原价：%s元", card.optString("price")));
			sellCount.setText(String.format("已售：%d", card.optInt("saledAmount")));
		}
	}

	private void showBusiness(final JSONObject business) {
		((TextView) findViewById(R.id.business_name)).setText(business.optString("businessName"));
		double dis = business.optDouble("distance", 0);
		TextView distance = (TextView) findViewById(R.id.business_distance);
		// Metres: nothing for 0 or less, "850m" under 1000, else "2.5km".
		if (dis <= 0) {
			distance.setText("");
		} else if (dis < 1000) {
			// The fraction is cut off, not rounded: 850.7 shows as "850m".
			distance.setText(String.valueOf((int) dis) + "m");
		} else {
			// Kilometres with one decimal, rounded half-even: 2500 gives "2.5km", 12345 gives
			// "12.3km", and 1234567 gives "1,234.6km".
			DecimalFormat format = new DecimalFormat("###,###.#");
			distance.setText(format.format(dis / 1000) + "km");
		}
		findViewById(R.id.business).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CardDetailActivity.this, ShJiaHome.class);
				// The shop page is looked up by businessId and titled with businessName.
				intent.putExtra("id", business.optString("businessId"));
				intent.putExtra("name", business.optString("businessName"));
				startActivity(intent);
			}
		});
	}
}
