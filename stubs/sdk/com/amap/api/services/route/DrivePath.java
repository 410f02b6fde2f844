// Stand-in for the AMap SDK: a drive path, straight from start to target.
package com.amap.api.services.route;

public class DrivePath extends RoutePath {

    DrivePath(float distance) {
        super(distance);
    }
}
