// Stand-in for the AMap SDK: shows a bus route on the map.
package com.amap.api.maps2d.overlay;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;

public class BusRouteOverlay extends RouteOverlay {

    /** The stand-in's paths are straight, so start and target are all it needs to show. */
    public BusRouteOverlay(Context context, AMap map, BusPath path, LatLonPoint start, LatLonPoint target) {
        super(map, start, target);
    }
}
