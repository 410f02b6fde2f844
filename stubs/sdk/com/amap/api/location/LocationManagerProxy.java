// Stand-in for the AMap SDK: hands registered listeners the fix of the machine's one place setting.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

/**
 * Each request is answered once, on the main looper, with {@link AMapLocation#fromSetting()}: the
 * place never moves, so a repeating request has nothing more to report. A listener removed before
 * the answer runs gets nothing.
 */
public class LocationManagerProxy {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HashSet<AMapLocationListener> listeners = new HashSet<AMapLocationListener>();

    private LocationManagerProxy() {
    }

    /** A new manager per call, so destroying one leaves the others' requests alone. */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /** The fix comes from the setting, not from a GPS, so this changes nothing. */
    public void setGpsEnable(boolean enable) {
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listeners.contains(listener)) {
                    listener.onLocationChanged(AMapLocation.fromSetting());
                }
            }
        });
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        requestLocationData(provider, minTime, minDistance, listener);
    }

    public void removeUpdates(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void destory() {
        listeners.clear();
    }
}
