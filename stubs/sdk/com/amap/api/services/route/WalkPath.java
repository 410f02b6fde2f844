// Stand-in for the AMap SDK: a walk path, straight from start to target.
package com.amap.api.services.route;

public class WalkPath extends RoutePath {

    WalkPath(float distance) {
        super(distance);
    }
}
