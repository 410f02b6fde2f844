// Stand-in for the AMap SDK: a plain view holding an AMap; the activity forwards its lifecycle to it.
package com.amap.api.maps2d;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;

public class MapView extends FrameLayout {

    private AMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the map, placing its camera where onSaveInstanceState left it. */
    public void onCreate(Bundle savedInstanceState) {
        map = new AMap();
        if (savedInstanceState != null && savedInstanceState.containsKey("amap_camera_lat")) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(savedInstanceState.getDouble("amap_camera_lat"), savedInstanceState.getDouble("amap_camera_lon")),
                    savedInstanceState.getFloat("amap_camera_zoom")));
        }
    }

    /** Null until onCreate. */
    public AMap getMap() {
        return map;
    }

    /** Nothing is drawn, so there is nothing to pause or resume. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = map.getCameraPosition();
        if (camera.target != null) {
            outState.putDouble("amap_camera_lat", camera.target.latitude);
            outState.putDouble("amap_camera_lon", camera.target.longitude);
            outState.putFloat("amap_camera_zoom", camera.zoom);
        }
    }

    public void onDestroy() {
        map.destroy();
    }
}
