// Stand-in for the AMap SDK: a marker icon, kept as its drawable resource id.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
