/*
 * Lets the user pick a nearby place. Once shown in a caller-supplied RelativeLayout, it gets one
 * location fix, then lists points of interest around it and narrows them as the user types. The
 * constructor starts the fix and shows the progress bar. The first location callback stops
 * updates, stores the city code and coordinates, and runs the first search. Every text change
 * sends a new query held in mQuery, and only the reply for that query replaces arrayPoi, which
 * PoiAdapter reads directly.
 */
package com.ixdemex.view.found.tag;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.ixdemex.R;
import com.ixdemex.utils.PullDownListView;

import java.util.ArrayList;

public abstract class TagLocationSearch extends LinearLayout{
    
    EditText searchEdit;
    PullDownListView searchList;
    RelativeLayout parent;
    /**
     * Null until a fix succeeds, so any search before then passes a null city.
     */
    String cityCode;
    LinearLayout progressLayout;
    /**
     * Starts empty rather than null, so the first search after the fix uses the fallback category.
     */
    String search = "";
    /**
     * Both are 0 until a fix succeeds, so a search typed before then is bounded around the point
     * 0,0.
     */
    double geoLat, geoLng;
    ArrayList<PoiItem> arrayPoi;
    PoiAdapter adapter;
    /**
     * The latest query sent. Replies for any other query are dropped in onPoiSearched.
     */
    PoiSearch.Query mQuery;
    private LocationManagerProxy mLocationManagerProxy;
    
    public TagLocationSearch(Context context) {
        super(context);
        init();
        // Requested after init because the callback uses progressLayout.
        mLocationManagerProxy = LocationManagerProxy.getInstance(getContext());
        mLocationManagerProxy.requestLocationData("lbs", -1, 15, locationListener);
        progressLayout.setVisibility(VISIBLE);
    }
    
    public void show(RelativeLayout parent) {
        this.parent = parent;
        this.parent.setVisibility(View.VISIBLE);
        this.parent.removeAllViews();
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.parent.addView(this);
    }
    
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tag_food_search_layout, this);
        
        Button button = (Button) findViewById(R.id.cancel);
        button.setOnClickListener(onCancel);
        progressLayout = (LinearLayout) findViewById(R.id.progress_layout);
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchList = (PullDownListView) findViewById(R.id.search_List);
        searchList.setCanLoadMore(false);
        searchList.setCanRefresh(false);
        searchList.setOnItemClickListener(onItemClick);
        searchList.setDividerHeight(0);
        
        arrayPoi = new ArrayList<PoiItem>();
        adapter = new PoiAdapter(arrayPoi);
        searchList.setAdapter(adapter);
        searchEdit.addTextChangedListener(watcher);
    }
    
    AMapLocationListener locationListener = new AMapLocationListener() {
        
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
        
        @Override
        public void onProviderEnabled(String provider) {
        }
        
        @Override
        public void onProviderDisabled(String provider) {
        }
        
        @Override
        public void onLocationChanged(AMapLocation aLocation) {
            // Runs for success and failure alike. The spinner hides and updates stop after the
            // first callback, so only one fix is used, and a failed fix starts no search.
            progressLayout.setVisibility(GONE);
            mLocationManagerProxy.removeUpdates(this);
            mLocationManagerProxy.destory();
            // Only error code 0 counts as a usable fix.
            if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
                cityCode = aLocation.getCityCode();
                setLocation( aLocation.getLatitude(), aLocation.getLongitude());
            }
        }
        
        @Override
        public void onLocationChanged(Location location) {
        }
    };

    private void setLocation( double geoLat, double geoLng) {
        this.geoLat = geoLat;
        this.geoLng = geoLng;
        // Reruns the current text against the new position, so anything typed while waiting is
        // searched again.
        searchAddress(search);
    }
    
    TextWatcher watcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole box rather than s. Each keystroke sends a new query, which makes
            // older replies stale.
            search = searchEdit.getText().toString();
            searchAddress(search);
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        @Override
        public void afterTextChanged(Editable s) {
        }

    };
    
    View.OnClickListener onCancel = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            parent.setVisibility(View.GONE);
            parent.removeAllViews();
            onSearchCancel();
        }
    };
    
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TagLocationSearch.this.parent.setVisibility(View.GONE);
            TagLocationSearch.this.parent.removeAllViews();
            // the list has a header row, so positions are shifted by one
            onSearchSuccess(arrayPoi.get(position - 1));
        }
    };
    
    PoiSearch.OnPoiSearchListener onPoiSearch = new PoiSearch.OnPoiSearchListener() {
        
        @Override
        public void onPoiSearched(PoiResult result, int rCode) {
            // The spinner hides on every reply, including stale and failed ones, even while a
            // newer search is still running.
            progressLayout.setVisibility(GONE);
            if (rCode == 0) {
                // only accept the result of the most recent query
                if (result != null && result.getQuery() != null) {
                    if (result.getQuery().equals(mQuery)) {
                        // Replaces the list rather than appending, because every query asks for
                        // page 0 only.
                        arrayPoi.clear();
                        arrayPoi.addAll(result.getPois());
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        
        @Override
        public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
            
        }
    }; 
    
    /**
     * Builds a fresh query on each call and overwrites mQuery, which is what makes earlier
     * in-flight replies stale.
     */
    private void searchAddress(String target) {
        progressLayout.setVisibility(VISIBLE);
        String category = "";
        // Null or empty text falls back to a fixed category so the query still carries a filter.
        // Otherwise the category stays empty.
        if  (target == null || target.length() == 0) {
            category = "街道";
        }
        mQuery = new PoiSearch.Query(target, category, cityCode);
        // A single page of up to 100 results; nothing here asks for later pages.
        mQuery.setPageSize(100);
        mQuery.setPageNum(0);
        PoiSearch poiSearch = new PoiSearch(getContext(), mQuery);
        // Restricts results to a circle of radius 2000 around geoLat and geoLng.
        poiSearch.setBound(new PoiSearch.SearchBound(
                new LatLonPoint(geoLat, geoLng),
                2000));
        poiSearch.setOnPoiSearchListener(onPoiSearch);
        poiSearch.searchPOIAsyn();
    }
    
    public abstract void onSearchCancel();
    
    public abstract void onSearchSuccess(PoiItem info);
    
    /**
     * Same row reuse as in TagFoodSearch, showing each item's title; positions here exclude the
     * header offset that onItemClick subtracts.
     */
    private class PoiAdapter extends BaseAdapter {
        ArrayList<PoiItem> mArray;
        
        public PoiAdapter(ArrayList<PoiItem> array) {
            mArray = array;
        }
        
        @Override
        public int getCount() {
            return mArray.size();
        }
        
        @Override
        public Object getItem(int position) {
            return mArray.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DrawCell cell;
            if (convertView == null) {
                cell = new DrawCell();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tag_search_cell, null);
                cell.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(cell);
            } else {
                cell = (DrawCell) convertView.getTag();
            }
            cell.textView.setText(mArray.get(position).getTitle());
            Log.e("ddddd", "getAdName:" + mArray.get(position).getAdName() + "   getCityName:" + mArray.get(position).getCityName() + "   getDirection:"
                    + mArray.get(position).getDirection() + "   getEmail:" + mArray.get(position).getEmail() + "   getProvinceName:" + mArray.get(position).getProvinceName()
                    + "   getSnippet:" + mArray.get(position).getSnippet() + "   getTel:" + mArray.get(position).getTel() + "   getTitle:" + mArray.get(position).getTitle()
                    + "   getTypeDes:" + mArray.get(position).getTypeDes() + "   getWebsite:" + mArray.get(position).getWebsite());
            return convertView;
        }
        
        class DrawCell {
            TextView textView;
        }
    }
}
