// Stand-in for the AMap SDK: reverse geocoding that answers with the machine's one place setting.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;

/**
 * Answers on the main looper with the place of {@link AMapLocation#fromSetting()} (its address and
 * city code) and code 0; without the setting, a null result and the fix's error code.
 */
public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocation place = AMapLocation.fromSetting();
                int code = place.getAMapException().getErrorCode();
                RegeocodeResult result = null;
                if (code == 0) {
                    result = new RegeocodeResult(new RegeocodeAddress(place.getAddress(), place.getCityCode()));
                }
                listener.onRegeocodeSearched(result, code);
            }
        });
    }
}
