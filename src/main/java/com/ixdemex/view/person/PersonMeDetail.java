/*
 * Lets the user view and edit their profile. init finds the fields and wires each row to a
 * sub-screen started for a result. It renders the empty userInfo, then fetches the profile;
 * updateViewByData replaces userInfo, re-renders, and sets profileLoaded. Edits return through
 * onActivityResult and change only the text views, never userInfo. Saving reads the text views
 * into JSON and posts it. On success, updateToService copies the values into AccountService and
 * closes the screen.
 */
package com.ixdemex.view.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.view.loading.Loading;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonMeDetail extends XetBaseActivity {
	
	Loading loading = null;
	
	private RelativeLayout loadLayout;
	
	TextView nameText;
	TextView sexText;
	TextView phoneText;
	TextView addressText;
	TextView intrText;
	
	/**
	 * Starts empty so the first render shows blank fields before the server reply replaces it with
	 * the "user" object.
	 */
	JSONObject userInfo = new JSONObject();
	
	/**
	 * Set once a server reply has been shown, so a save never sends the blank starting fields.
	 */
	boolean profileLoaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.person_detail_layout);
		init();
	}
	
	private void init() {
		
		loadLayout = (RelativeLayout) findViewById(R.id.load_layout);
		
		nameText = (TextView) findViewById(R.id.name);
		sexText = (TextView) findViewById(R.id.sex);
		phoneText = (TextView) findViewById(R.id.phone);
		addressText = (TextView) findViewById(R.id.address);
		intrText = (TextView) findViewById(R.id.introduction);
		
		findViewById(R.id.name_layout).setOnClickListener(onNameClick);
		findViewById(R.id.sex_layout).setOnClickListener(onSexClick);
		findViewById(R.id.phone_layout).setOnClickListener(onPhoneClick);
		findViewById(R.id.address_layout).setOnClickListener(onAddressClick);
		findViewById(R.id.introduction_layout).setOnClickListener(onIntrClick);
		
		Button button = (Button) findViewById(R.id.back);
		button.setOnClickListener(onBack);
		button = (Button) findViewById(R.id.update);
		button.setOnClickListener(onUpdate);
		
		updateViewFromJSON();
		
		updateFromService();
	}
	
	private void updateViewFromJSON() {
		nameText.setText(userInfo.optString("cnickname"));
		String sex = "";
		// The -1 default keeps a missing "nsex" blank. 0 shows 男, 1 shows 女, and any other number
		// shows nothing.
		int nSex = userInfo.optInt("nsex", -1);
		if (nSex == 0) {
			sex = "男";
		} else if (nSex == 1) {
			sex = "女";
		}
		sexText.setText(sex);
		phoneText.setText(userInfo.optString("cphoneCode"));
		addressText.setText(userInfo.optString("caddress"));
		intrText.setText(userInfo.optString("signature"));
	}
	
	private void updateFromService() {
		new AsyHttpReqPackage() {
			
			@Override
			public void onResponse(AsyHttpMessage msg) {
				
				// A failed fetch is silent: the fields stay as they were and profileLoaded stays
				// false.
				if (msg.getData() == null || msg.getCode() != 0) {
					return;
				}
				updateViewByData(msg.getData());
			}
		}.setUrl("/socialContactController.do?getUserBaseInfoById")
		.addParam("userId", AccountService.getUserId())
		.commit();
	}
	
	private void updateViewByData(String data) {
		
		if (data == null || data.length() == 0) {
			return;
		}
		
		try {
			JSONObject json = new JSONObject(data);
			boolean success = json.optBoolean("success");
			if (success == false) {
				return;
			}
			
			userInfo = json.optJSONObject("user");
			updateViewFromJSON();
			// Set only after the render has run without throwing, so a reply that fails to parse
			// or render never enables saving.
			profileLoaded = true;
		} catch (Exception e) {
			
		}
	}
	
	private void commit() {

		// Until the profile has arrived, tapping save retries the fetch instead of sending, and
		// the user must tap again once it loads.
		if (!profileLoaded) {
			updateFromService();
			return;
		}

		JSONObject jRoot = new JSONObject();
		
		// The sex code is rebuilt from the shown label: 男 becomes "0", 女 becomes "1", and anything
		// else, including blank, becomes "2".
		String sex = sexText.getText().toString();
		
		try {
			
			jRoot.put("id", AccountService.getUserId());
			jRoot.put("nickName", nameText.getText().toString());
			if (sex.equals("男")) {
				jRoot.put("sex", "0");
			} else if (sex.equals("女")) {
				jRoot.put("sex", "1");
			} else {
				jRoot.put("sex", "2");
			}
			jRoot.put("phone", phoneText.getText().toString());
			jRoot.put("address", addressText.getText().toString());
			jRoot.put("signature", intrText.getText().toString());
		} catch (Exception e) {
			// Any put failure drops the whole save without a message.
			jRoot = null;
		}

		if (jRoot != null) {
			String param = jRoot.toString();
			updateToService(param);
		}
	}
	
	private void updateToService(String data) {
		if (loading == null) {
			loading = new Loading(this);
		}
		loading.show(loadLayout, "加载中...");
		
		new AsyHttpReqPackage() {
			
			@Override
			public void onResponse(AsyHttpMessage msg) {
				
				// The overlay is hidden before any checks, so it never stays up after a reply.
				PersonMeDetail.this.loading.hide();
				
				// Without a body, the server message is shown and the screen stays open for
				// another try.
				if (msg.getData() == null) {
					Toast.makeText(PersonMeDetail.this, msg.getMsg(), Toast.LENGTH_SHORT).show();
					return;
				}
				
				try {
					JSONObject json = new JSONObject(msg.getData());
					boolean success = json.optBoolean("success");
					if (success) {
						
						// AccountService is updated only after the server confirms. The text views
						// still hold the exact values that were sent.
						AccountService.setName(nameText.getText().toString());
						String sex = sexText.getText().toString();
						if (sex.equals("男")) {
							AccountService.setSexCode("0");
						} else if (sex.equals("女")) {
							AccountService.setSexCode("1");
						} else {
							AccountService.setSexCode("2");
						}
						AccountService.setAddress(addressText.getText().toString());
						AccountService.setIntroduction(intrText.getText().toString());
						
						finish();
					} else {
						Toast.makeText(PersonMeDetail.this, msg.getMsg(), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A reply that fails to parse leaves the screen open with no toast.
					e.printStackTrace();
				}
			}
		}.setUrl("/socialContactController.do?updateUserBasicInfo")
		.addParam("updateInfo", data)
		.commit();
	}
	
	View.OnClickListener onBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener onUpdate = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			commit();
		}
	};
	
	View.OnClickListener onNameClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(PersonMeDetail.this, PersonTextEdit.class);
			intent.putExtra("title", "我的昵称");
			intent.putExtra("content", nameText.getText().toString());
			startActivityForResult(intent, 1);
		}
	};
	
	View.OnClickListener onSexClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent i = new Intent(PersonMeDetail.this, PersonSex.class);
			startActivityForResult(i, 2);
		}
	};
	
	View.OnClickListener onPhoneClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(PersonMeDetail.this, PersonTextEdit.class);
			intent.putExtra("title", "我的手机号");
			intent.putExtra("content", phoneText.getText().toString());
			startActivityForResult(intent, 23);
		}
	};
	
	View.OnClickListener onAddressClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent i = new Intent(PersonMeDetail.this, ProvinceCity.class);
			startActivityForResult(i, 3);
		}
	};
	
	View.OnClickListener onIntrClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(PersonMeDetail.this, PersonTextEdit.class);
			intent.putExtra("title", "我的介绍");
			intent.putExtra("content", intrText.getText().toString());
			startActivityForResult(intent, 4);
		}
	};
	
	/**
	 * Request codes match the launching listeners: 1 is name, 2 is sex, 23 is phone, 3 is address
	 * and 4 is introduction.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled sub-screen or a missing Intent leaves every field unchanged.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case 1: {
				nameText.setText(data.getStringExtra("content"));
			}
				break;
			case 2: {
				// The sex screen's text is shown as given. commit recognises only 男 and 女 and
				// saves any other text as "2".
				sexText.setText(data.getStringExtra("content"));
			}
				break;
			case 23: {
				phoneText.setText(data.getStringExtra("content"));
			}
				break;
			case 3: {
				// The address screen returns its value under "cityname", while every other editor
				// uses "content".
				addressText.setText(data.getStringExtra("cityname"));
			}
				break;
			case 4: {
				intrText.setText(data.getStringExtra("content"));
			}
				break;

			default:
				break;
			}
		}
	}
}
