// Stand-in for the AMap SDK: a marker kept in its map's marker list.
package com.amap.api.maps2d.model;

import java.util.List;

public class Marker {

    private final List<Marker> markers;
    private final MarkerOptions options;

    /** Made by AMap.addMarker, which passes the list the map keeps its markers in. */
    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        this.options = options;
    }

    public void remove() {
        markers.remove(this);
    }
}
