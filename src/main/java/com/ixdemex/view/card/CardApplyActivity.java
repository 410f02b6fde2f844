package com.ixdemex.view.card;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.controll.XetBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的卡券: one coupon of mine (the "card" extra, JSON text) with its order code and validity,
 * under the "title" extra (its status).
 */
public class CardApplyActivity extends XetBaseActivity {

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_card_apply);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.card_title)).setText(getIntent().getStringExtra("title"));
		try {
			showCard(new JSONObject(getIntent().getStringExtra("card")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The coupon is shown to be used at the shop, so its status may have changed on return:
		// 0x13 makes CardMineActivity reload its list.
		setResult(0x13);
	}

	private void showCard(JSONObject card) {
		ImageView image = (ImageView) findViewById(R.id.image);
		String picId = card.optString("picId");
		if (picId != null && !picId.isEmpty()) {
			XetApplication.getInstance().loadImageDP(image, picId, 90, 90);
		}
		((TextView) findViewById(R.id.title)).setText(card.optString("title"));
		((TextView) findViewById(R.id.count)).setText(String.format("%s后过期（%s）", card.optString("validTimeDesc"), card.optString("validTime")));
		findViewById(R.id.price).setVisibility(View.GONE);
		((TextView) findViewById(R.id.old_price)).setText(String.format("订单号：%s", card.optString("orderCode")));
		((TextView) findViewById(R.id.sell_count)).setText(card.optString("statusDesc"));
	}
}
