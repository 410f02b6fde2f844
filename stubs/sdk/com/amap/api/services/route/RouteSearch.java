// Stand-in for the AMap SDK: route search that answers with one straight path between the two points given.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/**
 * Each search answers on the main looper with code 0 and one path whose distance is the
 * great-circle distance between the query's points. Modes, city, via points and avoided areas
 * change nothing.
 */
public class RouteSearch {

    public static final int BusLeaseWalk = 3;
    public static final int DrivingDefault = 0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }

    public static class FromAndTo {

        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {

        private final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class DriveRouteQuery {

        private final FromAndTo fromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class BusRouteQuery {

        private final FromAndTo fromAndTo;

        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FromAndTo ends = query.fromAndTo;
                List<WalkPath> paths = Collections.singletonList(new WalkPath(distance(ends)));
                listener.onWalkRouteSearched(new WalkRouteResult(ends.from, ends.to, paths), 0);
            }
        });
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FromAndTo ends = query.fromAndTo;
                List<DrivePath> paths = Collections.singletonList(new DrivePath(distance(ends)));
                listener.onDriveRouteSearched(new DriveRouteResult(ends.from, ends.to, paths), 0);
            }
        });
    }

    public void calculateBusRouteAsyn(final BusRouteQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FromAndTo ends = query.fromAndTo;
                List<BusPath> paths = Collections.singletonList(new BusPath(distance(ends)));
                listener.onBusRouteSearched(new BusRouteResult(ends.from, ends.to, paths), 0);
            }
        });
    }

    /**
     * The distance is a straight line between the two ends. AMap's own search measures along the
     * roads or lines it plans, so for the same points its paths are never shorter than this one.
     */
    private static float distance(FromAndTo ends) {
        return AMapUtils.calculateLineDistance(new LatLng(ends.from.getLatitude(), ends.from.getLongitude()),
                new LatLng(ends.to.getLatitude(), ends.to.getLongitude()));
    }
}
