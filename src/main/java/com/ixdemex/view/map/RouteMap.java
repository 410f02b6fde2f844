/*
 * Plans and draws a route between two points on a 2D map: the start is the coordinate pair from
 * SystemUtil and the end comes from the intent's latitude and longitude extras. onCreate reads
 * both points before init, because init's setMapSetting places the start and end markers and moves
 * the camera to the end point. The buttons and the RouteSearch only exist after init, so
 * changeRoute can only run after it. Each mode button calls changeRoute, which highlights one
 * button and starts an asynchronous search. The search listener later clears the map and draws the
 * first path returned.
 */
package com.ixdemex.view.map;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.BusRouteQuery;
import com.amap.api.services.route.RouteSearch.DriveRouteQuery;
import com.amap.api.services.route.RouteSearch.FromAndTo;
import com.amap.api.services.route.RouteSearch.WalkRouteQuery;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.ixdemex.R;
import com.ixdemex.utils.SystemUtil;

public class RouteMap extends FragmentActivity{
	
	private MapView mapView;
	private AMap aMap;
	LatLng endLat;
	LatLng startLat;
	RouteSearch routeSearch;
	
	private Button walkButton;
	private Button driveButton;
	private Button busButton;
	
	/**
	 * -1 matches no mode, so the first changeRoute(1) from onCreate is never skipped by the
	 * same-mode check.
	 */
	private int currentRoute=-1;
	private String cityCode;
	
	View.OnClickListener onBack = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	RouteSearch.OnRouteSearchListener onRouteSearch = new RouteSearch.OnRouteSearchListener(){

		@Override
		public void onBusRouteSearched(BusRouteResult result, int code) {
			// Only code 0 is handled; with any other code, or with no paths, the map keeps
			// whatever it showed before.
			if(code==0){
				if(result != null && result.getPaths() != null &&
						result.getPaths().size() > 0){
					// Only the first path is drawn, even when the result holds several.
					BusPath busPath = result.getPaths().get(0);
					
					// clear() also removes the two markers added in setMapSetting, so after a
					// result arrives the map shows only what the overlay adds.
					aMap.clear();
					BusRouteOverlay busOverlay = new BusRouteOverlay(RouteMap.this, aMap, busPath, result.getStartPos(), result.getTargetPos());
					busOverlay.removeFromMap();
					busOverlay.addToMap();
					// Fits the camera to the drawn route, replacing the zoom 16 view set in
					// setMapSetting.
					busOverlay.zoomToSpan();
					
				} 
			}
		}

		@Override
		public void onDriveRouteSearched(DriveRouteResult result, int code) {
			// Same flow as the bus callback: code 0 with at least one path, then clear and draw
			// the first path.
			if(code==0){
				if(result != null && result.getPaths() != null &&
						result.getPaths().size() > 0){
					DrivePath drivePath = result.getPaths().get(0);
					aMap.clear();
					DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(RouteMap.this, aMap, drivePath,result.getStartPos(), result.getTargetPos());
					drivingRouteOverlay.removeFromMap();
					drivingRouteOverlay.addToMap();
					drivingRouteOverlay.zoomToSpan();
				}
				
			}
		}

		@Override
		public void onWalkRouteSearched(WalkRouteResult result, int code) {
			// Same flow as the bus callback, for the walking result.
			if(code==0){
				if(result != null && result.getPaths() != null &&
						result.getPaths().size() > 0){
					WalkPath walkPath = result.getPaths().get(0);
					aMap.clear();
					WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(RouteMap.this, aMap, walkPath,result.getStartPos(), result.getTargetPos());
					walkRouteOverlay.removeFromMap();
					walkRouteOverlay.addToMap();
					walkRouteOverlay.zoomToSpan();
				}
				
			}
		}
		
	};
	
	View.OnClickListener onWalk = new View.OnClickListener() {
		public void onClick(View v) {
			changeRoute(1);
		}
	};
	View.OnClickListener onDrive = new View.OnClickListener() {
		public void onClick(View v) {
			changeRoute(2);
		}
	};
	View.OnClickListener onBus = new View.OnClickListener() {
		public void onClick(View v) {
			changeRoute(3);
		}
	};
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.map_route_layout);
        
        Intent data = getIntent();
        // A missing extra defaults to 0, so an intent without coordinates gives an end point at
        // latitude 0, longitude 0.
        double longitude = data.getDoubleExtra("longitude", 0);
        double latitude = data.getDoubleExtra("latitude", 0);
        cityCode = data.getStringExtra("cityCode");
        endLat = new LatLng(latitude,longitude);
        // LatLng takes latitude first, so both points are built in the same order.
        startLat = new LatLng(SystemUtil.getLatitude(),SystemUtil.getLongitude());
        
        // Must run after both points are set, since setMapSetting inside init adds markers at
        // startLat and endLat.
        init(savedInstanceState);
        
        // Starts in walking mode; needs the buttons and routeSearch that init creates.
        changeRoute(1);
	}
	
	private void init(Bundle savedInstanceState) {
		Button button = (Button)findViewById(R.id.back);
        button.setOnClickListener(onBack);
        
		mapView = (MapView) findViewById(R.id.map_view);
		// The MapView must receive onCreate before getMap is used; its other lifecycle calls are
		// forwarded in onResume, onPause and onDestroy.
		mapView.onCreate(savedInstanceState);
		
		walkButton = (Button)findViewById(R.id.walk);
		driveButton = (Button)findViewById(R.id.drive);
		busButton = (Button)findViewById(R.id.bus);
		
		walkButton.setOnClickListener(onWalk);
		driveButton.setOnClickListener(onDrive);
		busButton.setOnClickListener(onBus);
		
		if (aMap == null) {
			aMap = mapView.getMap();
			setMapSetting();
		}
		
        routeSearch = new RouteSearch(this);
        // The listener is attached before any query is sent, so every asynchronous result reaches
        // onRouteSearch.
        routeSearch.setRouteSearchListener(onRouteSearch);
	}
	
	// 1 = walk, 2 = drive, 3 = bus
	private void changeRoute(int style) {
		// Tapping the mode already shown does nothing, so no duplicate search is sent. A value
		// outside 1 to 3 would still be stored but match no case.
		if(currentRoute != style) {
			currentRoute = style;
			switch(currentRoute) {
				case 1:
					walkButton.setSelected(true);
					driveButton.setSelected(false);
					busButton.setSelected(false);
					walkRoute();
					break;
				case 2:
					walkButton.setSelected(false);
					driveButton.setSelected(true);
					busButton.setSelected(false);
					driveRoute();
					break;
				case 3:
					walkButton.setSelected(false);
					driveButton.setSelected(false);
					busButton.setSelected(true);
					busRoute();
					break;
			}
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
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	/**
	 * Converts the stored points to LatLonPoint for the search service; the result comes back in
	 * onWalkRouteSearched, not here.
	 */
	private void walkRoute() {
		LatLonPoint start = new LatLonPoint(startLat.latitude,startLat.longitude);
		LatLonPoint end = new LatLonPoint(endLat.latitude,endLat.longitude);
		FromAndTo fromAndTo = new FromAndTo(start, end);
    	WalkRouteQuery query = new WalkRouteQuery(fromAndTo,0);
    	routeSearch.calculateWalkRouteAsyn(query);
	}
	
	private void busRoute() {
		LatLonPoint start = new LatLonPoint(startLat.latitude,startLat.longitude);
		LatLonPoint end = new LatLonPoint(endLat.latitude,endLat.longitude);
		FromAndTo fromAndTo = new FromAndTo(start, end);
    	// cityCode is the intent extra and is null when that extra was not sent.
    	BusRouteQuery query = new BusRouteQuery(fromAndTo, RouteSearch.BusLeaseWalk ,cityCode, 1);
    	routeSearch.calculateBusRouteAsyn(query);
	}
	
	private void driveRoute() {
		LatLonPoint start = new LatLonPoint(startLat.latitude,startLat.longitude);
		LatLonPoint end = new LatLonPoint(endLat.latitude,endLat.longitude);
		FromAndTo fromAndTo = new FromAndTo(start, end);
    	// Uses the default driving strategy; the remaining arguments are left empty. The result
    	// arrives in onDriveRouteSearched.
    	DriveRouteQuery query = new DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault , null, null, "");
    	routeSearch.calculateDriveRouteAsyn(query);
	}
	
	private void setMapSetting() {
		// Zoom is set first; the later changeLatLng keeps this level and only moves the center.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
		aMap.setMyLocationEnabled(true);
		UiSettings uiSettings = aMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(true);
		uiSettings.setZoomGesturesEnabled(true);
		uiSettings.setScrollGesturesEnabled(true);
		uiSettings.setScaleControlsEnabled(true);
		uiSettings.setAllGesturesEnabled(true);
		aMap.addMarker(new MarkerOptions().position(endLat)
				.title("title").snippet("snippet")
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.an_map_end_icon)));
		aMap.addMarker(new MarkerOptions().position(startLat)
				.title("title").snippet("snippet")
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.an_map_start_icon)));
		// The camera stays on the destination until a route result calls zoomToSpan.
		aMap.moveCamera(CameraUpdateFactory
				.changeLatLng(endLat));
	}
}
