/*
 * Full-screen map for picking or showing a location, mounted into a RelativeLayout by open. The
 * chosen point is the map's camera center: each finished camera move stores its target in center,
 * and the confirm button closes the view and hands that point to onOk. The map also shows the
 * device position. When the map activates its location source, the view starts AMap location
 * updates and forwards each fix to the map, and on deactivate it stops them. close destroys the
 * MapView before detaching it.
 */
package com.ixdemex.common.ui.popup;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.ixdemex.R;
import com.ixdemex.app.XetApplication;

/**
 * Map based location select view.
 */
public class MapPinView {

    private View rootView;
    private Button bkButton;
    private TextView titleView;
    private Button okButton;
    private MapView mapView;

    private boolean isReadonly = false;
    /**
     * Holds the last settled camera target or the value from setCenter. If neither has happened it
     * is null, and onOk then receives null.
     */
    private LatLng center;
    private AMap aMap;
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Set only while the location source is active; the location listener checks it before
     * forwarding a fix.
     */
    private LocationSource.OnLocationChangedListener mLocationChangedListener;

    private RelativeLayout container;

    public MapPinView(LayoutInflater inflater, RelativeLayout container) {
        rootView = inflater.inflate(R.layout.view_map_pin, null);
        bkButton = (Button) rootView.findViewById(R.id.map_pin_back);
        titleView = (TextView) rootView.findViewById(R.id.map_pin_title);
        okButton = (Button) rootView.findViewById(R.id.map_pin_ok);
        mapView = (MapView) rootView.findViewById(R.id.map_pin_map_view);

        bkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
                onOk(center);
            }
        });

        initMap();
        this.container = container;
    }

    private void initMap() {
        // Passing null starts the MapView with no saved state, and getMap is read only after this
        // call.
        mapView.onCreate(null);
        aMap = mapView.getMap();

        // Location fixes are forwarded to the map's location layer while the source is active.
        final AMapLocationListener locationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (mLocationChangedListener != null && aMapLocation != null) {
                    mLocationChangedListener.onLocationChanged(aMapLocation);
                }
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

        // setCenter uses the same zoom level, 16, so both ways of opening the map look the same.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Only finished moves update center, so a drag still in progress is not reported.
                center = cameraPosition.target;
            }
        });
        aMap.setLocationSource(new LocationSource() {
            @Override
            public void activate(OnLocationChangedListener onLocationChangedListener) {
                // Keeps the map's listener and starts updates through the application-wide
                // context, with locationListener as the receiver.
                mLocationChangedListener = onLocationChangedListener;
                mAMapLocationManager = LocationManagerProxy.getInstance(XetApplication.getInstance());
                mAMapLocationManager.requestLocationUpdates(
                        "lbs", 5000, 10, locationListener);
            }

            @Override
            public void deactivate() {
                // Guards against deactivate without a prior activate. Both fields are then
                // cleared, so a fix that arrives later is dropped by the null check.
                if (mAMapLocationManager != null) {
                    mAMapLocationManager.removeUpdates(locationListener);
                    mAMapLocationManager.destory();
                }
                mAMapLocationManager = null;
                mLocationChangedListener = null;
            }
        });

        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(true);
        aMap.getUiSettings().setZoomGesturesEnabled(true);
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setAllGesturesEnabled(true);
    }

    public void setCenter(LatLng center) {
        this.center = center;
        // center is stored before the camera moves, so confirming right away returns the value
        // given here.
        if (aMap != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.center, 16));
        }
    }

    /**
     * Read-only mode only hides the confirm button; back still closes the view and the map stays
     * interactive.
     */
    public void setIsReadonly(boolean isReadonly) {
        this.isReadonly = isReadonly;
        okButton.setVisibility(isReadonly ? View.INVISIBLE : View.VISIBLE);
    }

    protected void onOk(LatLng center) {
    }

    public void open() {
        container.addView(rootView);
    }

    public void close() {
        // onDestroy is paired with the onCreate call in initMap.
        if (mapView != null) {
            mapView.onDestroy();
        }
        container.removeView(rootView);
    }
}
