// Stand-in for the AMap SDK: receives AMap fixes besides the plain LocationListener calls.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
