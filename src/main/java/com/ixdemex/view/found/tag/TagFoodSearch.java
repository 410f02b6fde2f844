/*
 * Shows a searchable, paged list of businesses inside a caller-supplied RelativeLayout and reports
 * the chosen entry, or a cancel, through two abstract callbacks. Construction inflates the layout
 * and fires page 1 of a distance-ordered request. Each text change restarts at page 1 as a keyword
 * request, and pulling for more fetches the next page of the same query. Replies are parsed into
 * mBusinessArray, which the adapter reads directly, while requestSeq and pageNo keep late replies
 * of an older query out of the list. show must be called before a cancel or item click, since both
 * hide and empty the stored parent.
 */
package com.ixdemex.view.found.tag;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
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

import com.ixdemex.R;
import com.ixdemex.domain.BusinessInfo;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TagFoodSearch extends LinearLayout{
    
    EditText searchEdit;
    PullDownListView searchList;
    RelativeLayout parent;
    /**
     * FoodAdapter holds this same instance, so adding or clearing here changes what the list shows
     * once notifyDataSetChanged is called.
     */
    ArrayList<BusinessInfo> mBusinessArray;
    FoodAdapter adapter;
    /**
     * Next page to load for the current query. It is reset to 1 on every new query and raised by
     * load-more. When a later page fails it is lowered again, so a retry asks for the same page.
     */
    int pageNo = 1;
    /** Bumped whenever page 1 is requested; replies carrying an older value are ignored. */
    int requestSeq = 0;
    /**
     * Null only until the first text change, and while null, requests go by distance. After any
     * edit it holds the box text, so clearing the box sends an empty keyword rather than returning
     * to distance mode.
     */
    String search = null;
    double latitude = 0;
    double longitude = 0;

    public TagFoodSearch(Context context) {
        super(context);
        init();
    }
    
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.tag_food_search_layout, this);
        
        Button button = (Button) findViewById(R.id.cancel);
        button.setOnClickListener(onCancel);
        
        searchEdit = (EditText) findViewById(R.id.search_edit);
        searchList = (PullDownListView) findViewById(R.id.search_List);
        // Load-more stays off until the first page reply arrives, so a page-2 request can't go out
        // ahead of page 1.
        searchList.setCanLoadMore(false);
        
        mBusinessArray = new ArrayList<BusinessInfo>();
        adapter = new FoodAdapter(mBusinessArray);
        searchList.setAdapter(adapter);
        searchList.setCanRefresh(false);
        searchList.setOnItemClickListener(onItemClick);
        searchList.setDividerHeight(0);
        searchList.setOnLoadListener(onLoadMore);
        searchEdit.addTextChangedListener(watcher);
        
        pageNo = 1;
        // search is still null here, so the first list shown is the distance-ordered one.
        getBusinessData(search, pageNo);
    }
    
    TextWatcher watcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole box rather than s, so the stored query matches what the user sees.
            // Every keystroke issues a fresh page-1 request, and only the newest one's reply is
            // kept.
            search = searchEdit.getText().toString();
            pageNo = 1;
            getBusinessData(search, pageNo);
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    
    PullDownListView.OnLoadMoreListener onLoadMore = new PullDownListView.OnLoadMoreListener() {
        
        @Override
        public void onLoadMore() {
            // The field moves ahead before the request goes out. If that page fails, the reply
            // handler steps it back: for example 2 becomes 3 on a pull, then 2 again on an error
            // code.
            pageNo++;
            getBusinessData(search, pageNo);
        }
    };
    
    View.OnClickListener onCancel = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            // Hides and empties the host before notifying the subclass, which also detaches this
            // view. This relies on show having set parent.
            parent.setVisibility(View.GONE);
            parent.removeAllViews();
            onSearchCancel();
        }
    };
    
    AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TagFoodSearch.this.parent.setVisibility(View.GONE);
            TagFoodSearch.this.parent.removeAllViews();
            // the list has a header row, so positions are shifted by one
            onSearchSuccess(mBusinessArray.get(position - 1));
        }
    };
    
    /**
     * Appends rather than replaces: page-1 callers clear the list beforehand, and later pages add
     * to it. Nothing is added when success is false or the body is empty. An exception, such as
     * bad JSON or a missing business array, ends the loop and keeps the entries already converted.
     */
    private void readData(String data) {
        if (data == null || data.length() == 0) {
            return;
        }
        JSONObject jData;
        try {
            jData = new JSONObject(data);
            if (jData.optBoolean("success")) {
                JSONArray jsonArray = jData.optJSONArray("business");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    convertData(json);
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Maps one server record to a BusinessInfo. Missing string keys become empty strings through
     * optString, and missing coordinates become 0.
     */
    private void convertData(JSONObject json) {
        BusinessInfo data;
        if (json != null) {
            data = new BusinessInfo();
            data.setId(json.optString("ID"));
            data.setCookLable(json.optString("COOK_LABEL"));
            data.setAdderss(json.optString("CADDRESS1"));
            data.setClongitude(json.optDouble("CLONGITUDE", 0));
            data.setClatitude(json.optDouble("CLATITUDE", 0));
            data.setNoutorder(json.optString("NOUTORDER"));
            data.setNlaudCount(json.optString("NLAUD_AMOUNT"));
            data.setCookingStyle(json.optString("CCOOKING_STYLE"));
            data.setStoreName(json.optString("CNAME"));
            data.setNreserve(json.optString("NRESERVE"));
            data.setNorder(json.optString("NORDER"));
            mBusinessArray.add(data);
        }
    }
    
    /**
     * A null key selects the distance-ordered listing. Any non-null key, including an empty one,
     * goes to the keyword endpoint.
     */
    private void getBusinessData(String key, final int pageNo) {
        if (key == null) {
            requestByDistance(pageNo);
        } else {
            requestByKey(key, pageNo);
        }
    }
    
    /**
     * Page 1 starts a new generation: requestSeq goes up, the list is emptied at once, and
     * load-more is off until this reply lands. Later pages keep the current generation and append.
     */
    private void requestByDistance(final int pageNo) {
        if (pageNo == 1) {
            requestSeq++;
            mBusinessArray.clear();
            adapter.notifyDataSetChanged();
            searchList.setCanLoadMore(false);
        }
        // Captured per request so the reply can tell whether a newer page-1 request has been
        // issued since it was sent.
        final int seq = requestSeq;
        new AsyHttpReqPackage() {
            
            @Override
            public void onResponse(AsyHttpMessage msg) {
                // For a stale load-more reply the footer is still released, so the list doesn't
                // stay in its loading state. A stale page 1 needs nothing, because the newer
                // request will finish the refresh.
                if (seq != requestSeq) {
                    if (pageNo != 1)
                        searchList.onLoadMoreComplete();
                    return;
                }
                // A null body or a non-zero code adds nothing, but the list is still refreshed and
                // its loading state ended below.
                if (msg.getData() != null && msg.getCode() == 0) {
                    readData(msg.getData());
                }
                adapter.notifyDataSetChanged();
                if (pageNo == 1) {
                    searchList.onRefreshComplete();
                    searchList.setCanLoadMore(true);
                } else
                    searchList.onLoadMoreComplete();
                // Uses the field, not the parameter. A failed page 3 drops the field from 3 to 2,
                // so the next pull asks for 3 again. A page-1 failure leaves it at 1.
                if (msg.getCode() != 0 && TagFoodSearch.this.pageNo > 1) TagFoodSearch.this.pageNo--;
            }
        }.setUrl("/homeController.do?searchBusiness").addParam("needDistince", "0").addParam("longitude", String.valueOf(SystemUtil.getLongitude()))
        .addParam("latitude", String.valueOf(SystemUtil.getLatitude())).addParam("distance", "100000000").addParam("orderType", "2")
        .addParam("flavor", "0").addParam("maxPrice", "1000000").addParam("minPrice", "0").addParam("pageNo", String.valueOf(pageNo)).commit();
    }
    
    /**
     * Same flow as requestByDistance and shares requestSeq with it, so a keyword page 1 also makes
     * any pending distance reply stale, and the reverse.
     */
    private void requestByKey(String key, final int pageNo) {
        if (pageNo == 1) {
            requestSeq++;
            mBusinessArray.clear();
            adapter.notifyDataSetChanged();
            searchList.setCanLoadMore(false);
        }
        final int seq = requestSeq;
        new AsyHttpReqPackage() {
            
            @Override
            public void onResponse(AsyHttpMessage msg) {
                if (seq != requestSeq) {
                    if (pageNo != 1)
                        searchList.onLoadMoreComplete();
                    return;
                }
                if (msg.getData() != null && msg.getCode() == 0) {
                    readData(msg.getData());
                }
                adapter.notifyDataSetChanged();
                if (pageNo == 1) {
                    searchList.onRefreshComplete();
                    searchList.setCanLoadMore(true);
                } else
                    searchList.onLoadMoreComplete();
                if (msg.getCode() != 0 && TagFoodSearch.this.pageNo > 1) TagFoodSearch.this.pageNo--;
            }
        }.setUrl("/homeController.do?getBusinessByKeyword").addParam("keyword", key).addParam("pageNo", String.valueOf(pageNo)).commit();
    }
    
    public TagFoodSearch setLoacation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        return this;
    }
    
    /**
     * Replaces whatever the host showed with this view filling it. It must run before a cancel or
     * an item click, which both use the stored parent.
     */
    public void show(RelativeLayout parent) {
        this.parent = parent;
        this.parent.setVisibility(View.VISIBLE);
        this.parent.removeAllViews();
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        this.parent.addView(this);
    }
    
    public abstract void onSearchCancel();
    
    public abstract void onSearchSuccess(BusinessInfo info);
    
    /**
     * Reads the outer list directly, so it reflects changes only after notifyDataSetChanged. Its
     * positions are data rows, without the header offset that onItemClick subtracts.
     */
    private class FoodAdapter extends BaseAdapter {
        ArrayList<BusinessInfo> mArray;
        
        public FoodAdapter(ArrayList<BusinessInfo> array) {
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
        
        /**
         * Keeps a DrawCell holder in the row's tag, so findViewById runs only when a row is first
         * inflated.
         */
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
            cell.textView.setText(mArray.get(position).getStoreName());
            return convertView;
        }
        
        class DrawCell {
            TextView textView;
        }
    }
}
