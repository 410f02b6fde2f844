// Stand-in for the AMap SDK: place search that knows only the machine's one place setting.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * Answers on the main looper. The place of {@link AMapLocation#fromSetting()} is found (titled by
 * its street, its address as snippet) when the keyword is empty or part of its street or address,
 * the query's city is empty or the place's city name or code, the place lies within the bound, and
 * the first page (number 0) is asked for. Without the setting the answer is a null result with the
 * fix's error code.
 */
public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }

    public static class Query {

        private final String query;
        private final String city;
        private int pageNum;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.city = city;
        }

        /** One place always fits a page. */
        public void setPageSize(int size) {
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {

        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocation place = AMapLocation.fromSetting();
                int code = place.getAMapException().getErrorCode();
                if (code != 0) {
                    listener.onPoiSearched(null, code);
                    return;
                }
                ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
                if (matches(place)) {
                    pois.add(new PoiItem(place.getStreet(), place.getAddress(), place.getCity()));
                }
                listener.onPoiSearched(new PoiResult(query, pois), 0);
            }
        });
    }

    private boolean matches(AMapLocation place) {
        if (!place.getStreet().contains(query.query) && !place.getAddress().contains(query.query)) {
            return false;
        }
        if (query.city != null && !query.city.isEmpty()
                && !query.city.equals(place.getCity()) && !query.city.equals(place.getCityCode())) {
            return false;
        }
        if (bound != null) {
            LatLng center = new LatLng(bound.center.getLatitude(), bound.center.getLongitude());
            LatLng at = new LatLng(place.getLatitude(), place.getLongitude());
            if (AMapUtils.calculateLineDistance(center, at) > bound.radiusInMeters) {
                return false;
            }
        }
        return query.pageNum == 0;
    }
}
