/*
 * Builds a store introduction view, without extending Fragment, that the caller takes from
 * rootView: address, three service flag icons, an optional note row, a static map with a marker,
 * and phone, more-info and map buttons. The constructor inflates the layout and runs init, which
 * also starts two asynchronous lookups. The first is a single location fix whose listener appends
 * the distance to the store onto the address. The second is a reverse geocode of the store point
 * whose listener stores cityCode, which the map click reads later.
 */
package com.ixdemex.view.mall.sj;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ixdemex.R;
import com.ixdemex.domain.StoreDetail;
import com.ixdemex.view.map.RouteMap;

import java.text.DecimalFormat;

public class JsIntroductionFragment{

	
	private Context context;
	private StoreDetail storeDetail;
	TextView addressText;
	AMap aMap = null;
	MapView mapView;
	
	private LocationManagerProxy mLocationManagerProxy;
	/**
	 * Stays null until a reverse geocode succeeds, and onMapClick passes it on as it is.
	 */
	private String cityCode;
	GeocodeSearch geoCoderSearch;
	public View rootView;
	public JsIntroductionFragment(Context context, StoreDetail storeDetail) {
       this.context = context;
	   this.storeDetail = storeDetail;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the caller must add rootView to its own container.
		rootView = inflater.inflate(R.layout.js_introduction_layout, null);
		init();
    }
	
	private void init(){
		// With no StoreDetail, nothing is bound or requested, and the location, map and geocoder
		// fields stay null.
		if(this.storeDetail==null){
			return;
		}
		this.mLocationManagerProxy = LocationManagerProxy.getInstance(this.context);
		// The listener handles the first callback and then unregisters and destroys the proxy, so
		// only one fix is used.
		mLocationManagerProxy.requestLocationData("lbs", -1L, 15.0F, locationListener);
		
		addressText = (TextView) rootView.findViewById(R.id.address);
		addressText.setText(this.storeDetail.getBusiness().getAdderss());
		ImageView phone = (ImageView) rootView.findViewById(R.id.phone);
		phone.setOnClickListener(onPhone);
		ImageView img = (ImageView) rootView.findViewById(R.id.yd_state);
		// Each flag icon is deselected for "0" and selected for any other value.
		if(storeDetail.getBusiness().getNreserve().equals("0")){
			img.setSelected(false);
		}else{
			img.setSelected(true);
		}

		img = (ImageView) rootView.findViewById(R.id.dc_state);
		if(storeDetail.getBusiness().getNorder().equals("0")){
			img.setSelected(false);
		}else{
			img.setSelected(true);
		}
		
		img = (ImageView) rootView.findViewById(R.id.wm_state);
		if(storeDetail.getBusiness().getNoutorder().equals("0")){
			img.setSelected(false);
		}else{
			img.setSelected(true);
		}
		
		LinearLayout moreLayout = (LinearLayout) rootView.findViewById(R.id.more_info);
		moreLayout.setOnClickListener(onMore);
		
		RelativeLayout shuoLayout = (RelativeLayout) rootView.findViewById(R.id.shuo_layout);
		String cspecial = this.storeDetail.getBusiness().getCspecial();
		// The shuo_layout row shows only for a non-null, non-empty string.
		if(cspecial!=null&&cspecial.length()>0){
			shuoLayout.setVisibility(View.VISIBLE);
			TextView cspecialText = (TextView) rootView.findViewById(R.id.shangjiashuo);
			cspecialText.setText(cspecial);
		}else{
			shuoLayout.setVisibility(View.GONE);
		}
		
		
		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.map_click);
		layout.setOnClickListener(onMapClick);
		mapView = (MapView) rootView.findViewById(R.id.map);
		// MapView needs its lifecycle onCreate before getMap is used; null is passed because no
		// saved state is kept here.
		mapView.onCreate(null);


        // aMap starts null, so setMapSetting runs once per instance.
        if (aMap == null) {  
            aMap = mapView.getMap();
            setMapSetting();
        }
        geoCoderSearch = new GeocodeSearch(this.context);
        geoCoderSearch.setOnGeocodeSearchListener(onCoder);
		double longitude = storeDetail.getBusiness().getClongitude();
		double latitude = storeDetail.getBusiness().getClatitude();
		LatLonPoint storePoint = new LatLonPoint(latitude,longitude);
		// Reverse-geocodes the store point within a radius of 200 using the autonavi coordinate
		// type; the result only feeds cityCode.
		RegeocodeQuery query = new RegeocodeQuery(storePoint, 200.0F,
		"autonavi");
		geoCoderSearch.getFromLocationAsyn(query);
	}
	
	GeocodeSearch.OnGeocodeSearchListener onCoder = new GeocodeSearch.OnGeocodeSearchListener() {
		
		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// Only a zero result code that comes with a formatted address updates cityCode; any
			// other outcome leaves the earlier value.
			if (rCode == 0) {
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					cityCode = result.getRegeocodeAddress().getCityCode();
				}
			}
		}
		
		@Override
		public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
			
		}
	};
	
	/**
	 * 设置一些amap的属性
	 */
	private void setMapSetting() {

		// Makes the map a static preview: zoom 16, no location layer, all controls and gestures
		// off, and one marker at the store with the camera centred on it; taps are handled by
		// map_click instead.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		aMap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setZoomGesturesEnabled(false);
		aMap.getUiSettings().setScrollGesturesEnabled(false);
		aMap.getUiSettings().setScaleControlsEnabled(false);
		aMap.getUiSettings().setAllGesturesEnabled(false);
		double longitude = storeDetail.getBusiness().getClongitude();
		double latitude = storeDetail.getBusiness().getClatitude();
		LatLng marker1 = new LatLng(latitude, longitude);
		aMap.addMarker(new MarkerOptions().position(marker1).title("title").snippet("snippet")
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.an_map_market_icon)));
		
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
	}
	AMapLocationListener locationListener = new AMapLocationListener(){

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// The distance between store and device is computed in metres and shown in kilometres
			// with at most one decimal and thousands grouping: 1234.5 m gives 1.2, and 12345678 m
			// gives 12,345.7.
			if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
				double longitude = storeDetail.getBusiness().getClongitude();
				double latitude = storeDetail.getBusiness().getClatitude();
		    	LatLng storeLatLng = new LatLng(latitude,longitude);
		    	LatLng myLatLng = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
		    	double distance = AMapUtils.calculateLineDistance(storeLatLng, myLatLng);
		    	DecimalFormat df =new DecimalFormat("###,###.#");
		    	String distanceText = "（距离我"+df.format(distance/1000)+"km）";
		    	addressText.setText(storeDetail.getBusiness().getAdderss()+distanceText);
			}
			// Runs on every callback, whether or not it succeeded, so the proxy is released after
			// the first report.
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
		
	};
	
	
	View.OnClickListener onMapClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// cityCode may still be null here if the geocode has not yet succeeded.
			Intent intent = new Intent(JsIntroductionFragment.this.context,RouteMap.class);
			intent.putExtra("longitude", JsIntroductionFragment.this.storeDetail.getBusiness().getClongitude());
			intent.putExtra("latitude", JsIntroductionFragment.this.storeDetail.getBusiness().getClatitude());
			intent.putExtra("cityCode", JsIntroductionFragment.this.cityCode);
			JsIntroductionFragment.this.context.startActivity(intent);
		}
		
	};
	
	
	View.OnClickListener onMore = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(JsIntroductionFragment.this.context,SjMore.class);
			// SjMore reads this extra with getSerializableExtra, so StoreDetail must stay
			// Serializable.
			intent.putExtra("storeDetail", JsIntroductionFragment.this.storeDetail);
			JsIntroductionFragment.this.context.startActivity(intent);
		}
	};

	View.OnClickListener onPhone = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String phone = JsIntroductionFragment.this.storeDetail.getBusiness().getPhone();
			// A null or empty number does nothing; ACTION_DIAL only fills in the dialer, and
			// NEW_TASK lets the stored context start it even when that context is not an Activity.
			if(phone!=null&&phone.length()>0){
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				JsIntroductionFragment.this.context.startActivity(intent);
			}
		}
	};
}
