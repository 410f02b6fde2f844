// Stand-in for the AMap SDK: what every route path has, its length.
package com.amap.api.services.route;

abstract class RoutePath {

    private final float distance;

    RoutePath(float distance) {
        this.distance = distance;
    }

    /** Metres; the stand-in's paths go straight from start to target. */
    public float getDistance() {
        return distance;
    }
}
