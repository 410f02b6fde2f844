// Stand-in for the AMap SDK: shows a driving route on the map.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

public class DrivingRouteOverlay extends RouteOverlay {

    /** The stand-in's paths are straight, so start and target are all it needs to show. */
    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint target) {
        super(map, start, target);
    }
}
