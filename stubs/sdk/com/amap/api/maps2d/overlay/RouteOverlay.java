// Stand-in for the AMap SDK: what the route overlays share; a route is shown as its start and end markers.
package com.amap.api.maps2d.overlay;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;

abstract class RouteOverlay {

    private final AMap map;
    private final LatLng start;
    private final LatLng target;
    private final ArrayList<Marker> markers = new ArrayList<Marker>();

    RouteOverlay(AMap map, LatLonPoint start, LatLonPoint target) {
        this.map = map;
        this.start = new LatLng(start.getLatitude(), start.getLongitude());
        this.target = new LatLng(target.getLatitude(), target.getLongitude());
    }

    public void addToMap() {
        markers.add(map.addMarker(new MarkerOptions().position(start).title("起点")));
        markers.add(map.addMarker(new MarkerOptions().position(target).title("终点")));
    }

    public void removeFromMap() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }

    /**
     * Centres the camera between start and end, with the zoom at which a 256-pixel tile spans the
     * larger of the two degree spans (unchanged when both ends are the same point).
     */
    public void zoomToSpan() {
        LatLng middle = new LatLng((start.latitude + target.latitude) / 2, (start.longitude + target.longitude) / 2);
        double span = Math.max(Math.abs(start.latitude - target.latitude), Math.abs(start.longitude - target.longitude));
        if (span == 0) {
            map.moveCamera(CameraUpdateFactory.changeLatLng(middle));
        } else {
            float zoom = (float) Math.floor(Math.log(360 / span) / Math.log(2));
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(middle, zoom));
        }
    }
}
