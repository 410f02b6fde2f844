// Stand-in for the AMap SDK: a bus path, straight from start to target.
package com.amap.api.services.route;

public class BusPath extends RoutePath {

    BusPath(float distance) {
        super(distance);
    }
}
