package com.ixdemex.view.person.addr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;

import org.json.JSONObject;

/**
 * Last step of adding or editing an address: the pin follows the map's centre, so the user places
 * it by moving the map. Saving sends the "data" record with the pin's position to the server and
 * closes; PersonAddrEditHome reloads its list when it comes back.
 */
public class AddressMapActivity extends Activity {

	PersonAddrData addrData;

	MapView mapView;

	AMap aMap;

	/** The pin: the last settled camera target, null until the camera has been placed. */
	LatLng center;

	Marker pin;

	Loading loading;

	RelativeLayout loadLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_map_activity);
		addrData = (PersonAddrData) getIntent().getSerializableExtra("data");

		loadLayout = (RelativeLayout) findViewById(R.id.load_layout);
		((TextView) findViewById(R.id.address)).setText(addrData.contactAddress);
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.save).setOnClickListener(onSave);

		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
			}

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				center = position.target;
				if (pin != null) {
					pin.remove();
				}
				pin = aMap.addMarker(new MarkerOptions().position(center).title(addrData.contactAddress));
			}
		});

		// The pin starts on the address's own position, else on the last fix.
		LatLng start = null;
		try {
			start = new LatLng(Double.parseDouble(addrData.latitude), Double.parseDouble(addrData.longitude));
		} catch (Exception e) {
			if (SystemUtil.hasWz()) {
				start = new LatLng(SystemUtil.getLatitude(), SystemUtil.getLongitude());
			}
		}
		if (start != null) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 16));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener onSave = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (center != null) {
				addrData.latitude = String.valueOf(center.latitude);
				addrData.longitude = String.valueOf(center.longitude);
			}
			saveAddress();
		}
	};

	/**
	 * An empty id adds a new address; isDefault "1" makes it the default one.
	 */
	private void saveAddress() {
		if (loading == null) {
			loading = new Loading(AddressMapActivity.this);
		}
		loading.show(loadLayout, "保存中...");
		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				loading.hide();
				if (msg.getCode() != 0) {
					Toast.makeText(AddressMapActivity.this, msg.getMsg(), Toast.LENGTH_SHORT).show();
				} else if (saved(msg.getData())) {
					finish();
				}
			}

		}.setUrl("/customserInfoController.do?saveContactAdd")
		.addParam("userId", AccountService.getUserId())
		.addParam("id", addrData.id)
		.addParam("contactName", addrData.contactName)
		.addParam("phoneNum", addrData.phoneNum)
		.addParam("contactAdd", addrData.contactAddress)
		.addParam("longitude", addrData.longitude)
		.addParam("latitude", addrData.latitude)
		.addParam("isDefault", addrData.isDefault ? "1" : "0")
		.commit();
	}

	/**
	 * True when the server confirms; otherwise its message is shown and the screen stays open.
	 */
	private boolean saved(String data) {
		String msg = "保存失败";
		try {
			JSONObject json = new JSONObject(data);
			if (json.optBoolean("success")) {
				return true;
			}
			msg = json.optString("msg", msg);
		} catch (Exception e) {
		}
		Toast.makeText(AddressMapActivity.this, msg, Toast.LENGTH_SHORT).show();
		return false;
	}
}
