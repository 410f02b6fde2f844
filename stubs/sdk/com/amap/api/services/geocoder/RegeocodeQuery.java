// Stand-in for the AMap SDK: a reverse-geocoding request; the stand-in answers every point with the setting's place.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
    }
}
