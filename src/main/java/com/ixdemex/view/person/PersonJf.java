/*
 * Shows the signed-in user's points total on a single screen. onCreate sets the layout, wires the
 * back button, then initData shows a loading message and requests the score for AccountService's
 * user id. The callback hides the message and either writes a zero total or hands the body to
 * updateViewData, which parses the JSON. Every failure path ends in the same "我的积分为0" text: no
 * body, a nonzero code, an empty string, success false, or a parse error.
 */
package com.ixdemex.view.person;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;

import org.json.JSONObject;

public class PersonJf extends XetBaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.person_jf_layout);
		init();

		initData();
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(onBack);
	}

	private void initData() {
		showLoading("正在获取积分...");
		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();

				// A null body and a nonzero code are treated alike, so updateViewData only ever
				// sees replies the transport layer accepted.
				if (msg.getData() == null || msg.getCode() != 0) {
					TextView textView = (TextView) findViewById(R.id.my_jf);
					textView.setText("我的积分为0");
				} else {
					updateViewData(msg.getData());
				}
			}

		}.setUrl("/customerScoreController.do?getScoreByUserId")
		.addParam("userId", AccountService.getUserId()).commit();
	}

	private void updateViewData(String data) {

		if (data == null || data.length() == 0) {
			TextView textView = (TextView) findViewById(R.id.my_jf);
			textView.setText("我的积分为0");
			return;
		}

		try {
			JSONObject jsonObject = new JSONObject(data);
			// optBoolean yields false when "success" is absent, so a body without that key falls
			// to zero as well.
			boolean success = jsonObject.optBoolean("success");
			if (success == false) {
				TextView textView = (TextView) findViewById(R.id.my_jf);
				textView.setText("我的积分为0");
				return;
			}
			String jf = jsonObject.optString("score");
			// optString returns an empty string for a missing key, so {"success":true} with no
			// "score" still shows 我的积分为0 rather than a blank.
			if (jf == null || jf.length() == 0) {
				jf = "0";
			}
			TextView textView = (TextView) findViewById(R.id.my_jf);
			textView.setText("我的积分为" + jf);
		} catch (Exception e) {
			TextView textView = (TextView) findViewById(R.id.my_jf);
			textView.setText("我的积分为0");
			return;
		}
	}

	View.OnClickListener onBack = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
