// Stand-in for the AMap SDK: a map position in degrees.
package com.amap.api.maps2d.model;

public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** EditorListView shows a map row's LatLng through JSONObject.optString. */
    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
