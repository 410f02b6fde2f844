/*
 * Shows a paged, filterable list of take-out businesses and opens a chosen business for ordering.
 * onCreate wires the views and filter option lists, starts location updates, fetches the flavor
 * options and loads the saved address, and that address callback makes the first list request.
 * Filter tabs and pull gestures all go through loadData, which merges the base parameters with
 * three single-key filter maps and passes them to requestData. The response callback parses rows
 * into wmspRows, the same list the adapter draws. The code paths share currentPage (the selected
 * tab), pageNo (the page to fetch), isMenuPopup and defaultAddress, which must be set before a
 * business can be opened.
 */
package com.ixdemex.view.mall.wm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.ixdemex.R;
import com.ixdemex.domain.AddressData;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.service.AddressService;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.mall.order.OrdMakeCelView;
import com.ixdemex.view.mall.sj.dc.StoreDcHome;
import com.ixdemex.view.person.addr.PersonAddrData;
import com.ixdemex.view.person.addr.PersonAddrEditHome;
import com.ixdemex.view.search.GolSearchHome;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 外卖首页
 */
public class WmHome extends Activity {

    LinearLayout addressLayout;
    TextView addressText;
    WmAdapter adapter;
    RelativeLayout extra;
    PullDownListView listView;
    /**
     * Row list shared by reference with the adapter; a page-1 reply clears it, parsed rows are
     * appended, and the adapter is then notified.
     */
    ArrayList<WmspRow> wmspRows;
    private LocationManagerProxy mLocationManagerProxy;
    private Button kwBtn, pxBtn, psBtn;
    private ImageView kwSel, pxSel, psSel;
    /**
     * Selected filter tab: 0 means none, 1 the flavor tab, 2 sort order and 3 delivery fee; the
     * number picks both the highlight in changeState and the popup in showFilterPopup.
     */
    private int currentPage = 0;
    /**
     * True while a filter popup is showing; changePage sets it and only the popup's dismiss
     * listener clears it, so repeated taps do not open a second popup.
     */
    private boolean isMenuPopup = false;
    /**
     * Next page number to request; refresh, tab changes and address reloads reset it to 1,
     * load-more raises it, and requestData steps it back by one when a later page returns a
     * nonzero code.
     */
    private int pageNo = 1;
    Loading loading = null;
    PersonAddrData addrData = null;
    /**
     * Empty unless the launching intent carried adv_id; a non-empty value hides the top bar and
     * switches requestData to the advId endpoint, which ignores the filter maps.
     */
    String advId = "";
    /**
     * defaultMap holds the base query parameters; each of the other three maps holds exactly one
     * key that loadData lays over it, so a chosen filter value replaces the default.
     */
    HashMap<String, String> defaultMap, kwMap, pxMap, psMap;
    /**
     * Option lists for the three popups, each entry a map with name and value keys; init fixes the
     * sort and delivery lists, and the flavor list is filled from the server.
     */
    ArrayList<HashMap<String, String>> flavorDatas, pxDatas, psDatas;
    /**
     * Address returned by the address service, possibly null; toDc refuses to open a business
     * while it is null, and the location callback shows it in place of the located address.
     */
    AddressData defaultAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wm_home_layout);
        // Views and parameter maps must exist before the location listener or any network callback
        // can write to them.
        init();
        mLocationManagerProxy = LocationManagerProxy.getInstance(this);
        // Starts location updates; locationListener stores each good fix in SystemUtil, and
        // loadData reads the coordinates on every request, so later requests use the newer
        // position.
        mLocationManagerProxy.requestLocationData(
                "lbs", -1, 15, locationListener);
        // Flavor options arrive asynchronously; until then flavorDatas is empty, so opening the
        // flavor tab early shows no options.
        loadFlavor();
        currentPage = 0;
        // The first list request is made from the address callback, not here, so the list loads
        // after the default address is known.
        initAddress();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-applies login visibility and reloads the address, so returning from login or the
        // address editor refreshes the bar and reloads the list at page 1.
        changeAddress();
        initAddress();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener before the proxy is destroyed, and both happen before
        // super.onDestroy.
        mLocationManagerProxy.removeUpdates(locationListener);
        mLocationManagerProxy.destory();
        super.onDestroy();
    }

    /**
     * 加载地址
     */
    private void initAddress() {
        // The shared Loading is created lazily, here or in requestData, whichever runs first.
        if (loading == null) {
            loading = new Loading(this);
        }
        loading.show(extra, "加载中...");
        new AddressService() {
            @Override
            public void onDataResponse(AddressData addressData) {
                // Assigned even when null, which clears a previously loaded address so toDc asks
                // for one again.
                defaultAddress = addressData;
                if (defaultAddress != null) {
                    addressText.setText(defaultAddress.contactAddress);
                }
                if (loading != null) {
                    loading.hide();
                }
                // With no filter tab chosen, changePage(0) resets the tab highlight and loads page
                // 1; with a tab chosen, the list reloads at page 1 with that filter without
                // reopening its popup.
                if (currentPage == 0) {
                    changePage(currentPage);
                } else {
                    pageNo = 1;
                    loadData(currentPage, pageNo);
                }
            }
        }.updateAddress();
    }

    private void init() {
        // getStringExtra returns null when the extra is absent, so the value is normalised to an
        // empty string for the isEmpty checks here and in requestData.
        advId = getIntent().getStringExtra("adv_id");
        if (advId == null) {
            advId = "";
        }
        if (!advId.isEmpty()) {
            findViewById(R.id.wm_home_topbar).setVisibility(View.GONE);
        }
        addressLayout = (LinearLayout) findViewById(R.id.address_layout);
        addressText = (TextView) findViewById(R.id.address_name);
        Button button = (Button) findViewById(R.id.back);
        button.setOnClickListener(onBack);

        kwBtn = (Button) findViewById(R.id.order_zhyd);
        kwSel = (ImageView) findViewById(R.id.order_zhyd_sel);
        pxBtn = (Button) findViewById(R.id.order_dc);
        pxSel = (ImageView) findViewById(R.id.order_dc_sel);
        psBtn = (Button) findViewById(R.id.order_sx);
        psSel = (ImageView) findViewById(R.id.order_sx_sel);
        findViewById(R.id.search).setOnClickListener(onSearch);
        listView = (PullDownListView) findViewById(R.id.list);
        listView.setOnRefreshListener(onRefresh);
        listView.setOnLoadListener(onLoadMore);
        listView.setOnItemClickListener(onItemClickListener);
        // Load-more stays off until the first reply arrives; requestData turns it off again for
        // every page-1 request.
        listView.setCanLoadMore(false);
        listView.onLoadMoreComplete();
        listView.setDividerHeight(0);

        extra = (RelativeLayout) findViewById(R.id.extra);
        // 添加事件
        kwBtn.setOnClickListener(onKw);
        pxBtn.setOnClickListener(onPx);
        psBtn.setOnClickListener(onPs);

        wmspRows = new ArrayList<>();
        adapter = new WmAdapter(this, wmspRows);
        listView.setAdapter(adapter);

        //筛选条件
        defaultMap = new HashMap<>();
        kwMap = new HashMap<>();
        pxMap = new HashMap<>();
        psMap = new HashMap<>();
        flavorDatas = new ArrayList<>();
        pxDatas = new ArrayList<>();
        psDatas = new ArrayList<>();
        // Sort options; the value strings are the ordeType codes sent to the server, and 0 is the
        // default.
        HashMap<String, String> pxMap1 = new HashMap<>();
        pxMap1.put("name", "距离最近");
        pxMap1.put("value", "0");
        pxDatas.add(pxMap1);
        HashMap<String, String> pxMap2 = new HashMap<>();
        pxMap2.put("name", "销量最高");
        pxMap2.put("value", "1");
        pxDatas.add(pxMap2);
        HashMap<String, String> pxMap3 = new HashMap<>();
        pxMap3.put("name", "起送价最低");
        pxMap3.put("value", "2");
        pxDatas.add(pxMap3);
        // Delivery fee options; the values become sendCost, and 0 is the default.
        HashMap<String, String> psMap1 = new HashMap<>();
        psMap1.put("name", "配送费不限");
        psMap1.put("value", "0");
        psDatas.add(psMap1);
        HashMap<String, String> psMap2 = new HashMap<>();
        psMap2.put("name", "免配送费");
        psMap2.put("value", "1");
        psDatas.add(psMap2);
        // With a known position the base query carries its coordinates; otherwise longitude and
        // latitude are stored as null, and loadData fills them in once SystemUtil.hasWz() returns
        // true.
        if (SystemUtil.hasWz()) {
            defaultMap.put("cookStyle", "0");
            defaultMap.put("ordeType", "0");
            defaultMap.put("sendCost", "0");
            defaultMap.put("pageNo", "1");
            defaultMap.put("longitude", String.valueOf(SystemUtil.getLongitude()));
            defaultMap.put("latitude", String.valueOf(SystemUtil.getLatitude()));
        } else {
            defaultMap.put("cookStyle", "0");
            defaultMap.put("ordeType", "0");
            defaultMap.put("sendCost", "0");
            defaultMap.put("pageNo", "1");
            defaultMap.put("longitude", null);
            defaultMap.put("latitude", null);
        }

        // Each filter map starts from the default value, so each popup is first given 0 as its
        // current value.
        kwMap.put("cookStyle", defaultMap.get("cookStyle"));
        pxMap.put("ordeType", defaultMap.get("ordeType"));
        psMap.put("sendCost", defaultMap.get("sendCost"));
        // This visibility is replaced by changeAddress at the end of init, which decides it from
        // the login state instead.
        if ("1".equals(AccountService.getUserId())) {
            addressLayout.setVisibility(View.VISIBLE);
        } else {
            addressLayout.setVisibility(View.GONE);
        }
        addressLayout.setOnClickListener(onAddress);
        changeAddress();
    }

    /**
     * 根据登录状态显示地址栏
     */
    private void changeAddress() {
        // A state of "1" counts as logged in, the same test checkLogin uses; otherwise the address
        // bar is hidden.
        if ("1".equals(AccountService.getState())) {
            addressLayout.setVisibility(View.VISIBLE);
        } else {
            addressLayout.setVisibility(View.GONE);
        }
    }

    View.OnClickListener onAddress = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(WmHome.this, PersonAddrEditHome.class);
            startActivity(intent);
        }
    };
    /**
     * 搜索
     */
    View.OnClickListener onSearch = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(WmHome.this, GolSearchHome.class);
            intent.putExtra("page", 1);
            startActivity(intent);
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Adapter positions are offset by one from wmspRows, so position 0 is ignored and
            // position 1 opens the first row, index 0.
            if (position - 1 >= 0) {
                toDc(position - 1);
            }
        }
    };


    /**
     * 地点发生变化时触发
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        // The plain Location callback and the provider callbacks do nothing; only the AMapLocation
        // overload below acts.
        @Override
        public void onLocationChanged(Location location) {
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }

        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // A result is used only when present with error code 0; a failed fix leaves both the
            // text and the stored coordinates unchanged.
            if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                // A loaded default address takes precedence in the bar over the located street
                // address.
                if (defaultAddress != null) {
                    addressText.setText(defaultAddress.contactAddress);
                } else {
                    addressText.setText(aMapLocation.getAddress());
                }
                // loadData and the advId request read these stored coordinates back through
                // SystemUtil.
                SystemUtil.setLatitude(aMapLocation.getLatitude(), aMapLocation.getStreet());
                SystemUtil.setLongitude(aMapLocation.getLongitude(), aMapLocation.getStreet());
            }
        }
    };

    /**
     * The three filter tabs map to page numbers 1, 2 and 3, matching the cases in changeState and
     * showFilterPopup.
     */
    View.OnClickListener onKw = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            changePage(1);
        }
    };

    View.OnClickListener onPx = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            changePage(2);
        }
    };

    View.OnClickListener onPs = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changePage(3);
        }
    };

    PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Pull-down restarts at page 1, which makes requestData clear the list when the reply
            // arrives.
            pageNo = 1;
            loadData(currentPage, pageNo);
        }
    };

    PullDownListView.OnLoadMoreListener onLoadMore = new PullDownListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The counter is raised before the request; if the reply carries a nonzero code,
            // requestData lowers it again, so the next load-more asks for the same page.
            pageNo += 1;
            loadData(currentPage, pageNo);
        }
    };
    /**
     * 回退
     */
    View.OnClickListener onBack = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };


    /**
     * 切换状态
     */
    private void changePage(int page) {
        // The page counter and selected tab are updated before the highlight and any load, so both
        // use the new tab.
        pageNo = 1;
        currentPage = page;
        changeState(page);
        if (currentPage == 0) {
            // 加载列表
            loadData(page, pageNo);
        } else {
            // A tap while a popup is already open only changes the highlight and the current tab;
            // no second popup is built.
            if (!isMenuPopup) {
                isMenuPopup = true;
                // 弹出菜单
                showFilterPopup(page);
            }
        }
    }

    /**
     * 弹出筛选框
     */
    private void showFilterPopup(final int page) {
        // Each case builds a popup from one option list and gives it the current value of its
        // single-key map; on a choice it writes the value back and reloads. Every popup is
        // anchored to kwBtn.
        switch (page) {
            case 1: {
                WmSxPopup.builder(WmHome.this)
                        .setInitMap(flavorDatas)
                        .setHoverValue(kwMap, "cookStyle")
                        .setOnResultListener(new WmSxPopup.OnResult() {
                            @Override
                            public void onFinish(String value) {
                                // Storing the choice in kwMap makes it part of every later
                                // request, since loadData merges all three maps.
                                kwMap.put("cookStyle", value);
                                // This case resets pageNo itself before reloading; the sort and
                                // delivery cases pass the field as it stands.
                                pageNo = 1;
                                loadData(page, pageNo);
                            }
                        })
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Clearing the flag on dismiss lets changePage open a popup again.
                                isMenuPopup = false;
                            }
                        })
                        .show(kwBtn);
            }
            break;
            case 2: {
                WmSxPopup.builder(WmHome.this)
                        .setInitMap(pxDatas)
                        .setHoverValue(pxMap, "ordeType")
                        .setOnResultListener(new WmSxPopup.OnResult() {
                            @Override
                            public void onFinish(String value) {
                                pxMap.put("ordeType", value);
                                loadData(page, pageNo);
                            }
                        })
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                isMenuPopup = false;
                            }
                        })
                        .show(kwBtn);
            }
            break;
            case 3: {
                WmSxPopup.builder(WmHome.this)
                        .setInitMap(psDatas)
                        .setHoverValue(psMap, "sendCost")
                        .setOnResultListener(new WmSxPopup.OnResult() {
                            @Override
                            public void onFinish(String value) {
                                psMap.put("sendCost", value);
                                loadData(page, pageNo);
                            }
                        })
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                isMenuPopup = false;
                            }
                        })
                        .show(kwBtn);
            }
            break;
        }

    }

    private void loadData(int page, int pageNo) {
        // A fresh map for each request, so the merge never alters the stored maps.
        HashMap<String, String> hashMap = new HashMap<>();
        // Refreshes the stored coordinates when a position is known; otherwise defaultMap keeps
        // what it holds, which is null at first.
        if (SystemUtil.hasWz()) {
            defaultMap.put("longitude", String.valueOf(SystemUtil.getLongitude()));
            defaultMap.put("latitude", String.valueOf(SystemUtil.getLatitude()));
        }
        // Merge order matters because later putAll calls overwrite earlier keys, so the filter
        // maps override cookStyle, ordeType and sendCost from defaultMap. Example: after choosing
        // sort 1, ordeType is sent as 1 while cookStyle and sendCost stay 0.
        hashMap.putAll(defaultMap);
        hashMap.putAll(kwMap);
        hashMap.putAll(pxMap);
        hashMap.putAll(psMap);
        requestData(hashMap, pageNo);
    }

    /**
     * 加载数据
     */
    private void requestData(HashMap<String, String> map, final int pageNo) {
        // A first page shows the loading overlay and blocks load-more until the reply; any other
        // page hides the overlay instead.
        if (pageNo == 1) {
            listView.setCanLoadMore(false);
            if (loading == null) {
                loading = new Loading(WmHome.this);
            }
            loading.show(extra, "加载中...");
        } else {
            if (loading != null) {
                loading.hide();
            }
        }
        HashMap<String, String> params = new HashMap<>();
        String url;
        // Without advId the merged filter map is sent; with advId only advId and the stored
        // coordinates are sent, so filters have no effect on that endpoint.
        if (advId.isEmpty()) {
            url = "/homeController.do?searchOuterBusiness";
            params = map;
        } else {
            url = "/v2/client.do?getBusinessListByAdvId";
            params.put("advId", advId);
            params.put("longitude", String.valueOf(SystemUtil.getLongitude()));
            params.put("latitude", String.valueOf(SystemUtil.getLatitude()));
        }
        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage msg) {
                // Load-more is re-enabled on every reply, including one with no data.
                listView.setCanLoadMore(true);
                // A reply with null data leaves the list, the pull state and pageNo untouched;
                // only the overlay is hidden below.
                if (msg.getData() != null) {
                    // Here pageNo is the parameter, the page actually requested, not the field;
                    // page 1 replaces the list and later pages append to it.
                    if (pageNo == 1) {
                        wmspRows.clear();
                    }
                    // On page 1 the list is cleared even when the code is nonzero, so a failed
                    // refresh shows an empty list along with the message.
                    if (msg.getCode() == 0) {
                        writeData(msg.getData());
                    } else {
                        Toast.makeText(WmHome.this, msg.getMsg(), 1000).show();
                    }
                    adapter.notifyDataSetChanged();
                    if (pageNo == 1) {
                        listView.onRefreshComplete();
                    } else {
                        listView.onLoadMoreComplete();
                    }
                    // Rolls the field back on failure: if load-more raised it from 2 to 3 and page
                    // 3 fails, it returns to 2, so the next load-more requests 3 again. It is
                    // never lowered below 1.
                    if (msg.getCode() != 0 && WmHome.this.pageNo > 1) WmHome.this.pageNo--;
                }
                // Hidden whether or not data came back.
                if (loading != null) {
                    loading.hide();
                }
            }
        }.setUrl(url)
                .addParams(params)
                .addParam("pageNo", String.valueOf(pageNo))
                .commit();
    }

    /**
     * 解析数据
     */
    private void writeData(String data) {
        try {
            JSONObject jData = new JSONObject(data);
            // Rows are appended only when the reply's success flag is true, and the business array
            // is read in order, so rows keep the server's order.
            if (jData.optBoolean("success")) {
                JSONArray jsonArray = jData.optJSONArray("business");
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws on an entry that is not an object; the catch below then
                    // ends the loop, and rows already appended stay in the list.
                    JSONObject json = jsonArray.getJSONObject(i);
                    convertData(json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void convertData(JSONObject json) {
        if (json != null) {
            // The row keeps the raw JSON as well, which toDc later passes on as businessInfo.
            WmspRow data = new WmspRow(json);
            data.setId(json.optString("ID"));
            double dis = json.optDouble("DISTANCE", 0);
            // A missing or non-numeric DISTANCE reads as 0 and shows nothing, as does a negative
            // one. Values under 1000 are truncated to whole metres: 850.7 gives 850m. Larger
            // values are divided by 1000, shown with at most one decimal and grouping: 12345 gives
            // 12.3km and 1500000 gives 1,500km.
            if (dis <= 0) {
                data.setDistance("");
            } else if (dis < 1000) {
                data.setDistance(String.valueOf((int) dis) + "m");
            } else {
                DecimalFormat format = new DecimalFormat("###,###.#");
                data.setDistance(format.format(dis / 1000) + "km");
            }
            data.setCookLabel(json.optString("COOK_LABEL"));
            data.setcAddress(json.optString("CADDRESS1"));
            data.setcLongitude(json.optString("CLONGITUDE"));
            data.setcLatitude(json.optString("CLATITUDE"));
            data.setNoutorder(json.optInt("NOUTORDER"));
            data.setNlaudAmout(json.optInt("NLAUD_AMOUNT"));
            data.setCcookingStyle(json.optString("CCOOKING_STYLE"));
            data.setPicId(json.optString("PIC_ID"));
            data.setcName(json.optString("CNAME"));
            data.setRowNum(json.optInt("ROWNUM_"));
            data.setNreserve(json.optInt("NRESERVE"));
            data.setNorder(json.optInt("NORDER"));
            data.setnPay(json.optString("NPAY"));
            // Row setters do not always match the JSON keys: setDisCount reads NASSESSMENT_AMOUNT
            // and setNodeCount reads NORDER_AMOUNT.
            data.setDisCount(json.optInt("NASSESSMENT_AMOUNT"));
            // optDouble without a fallback yields NaN when SEND_COST is missing or not numeric.
            data.setSendCost(json.optDouble("SEND_COST"));
            data.setSendTime(json.optString("SEND_TIME"));
            data.setSendMaxPrice(json.optInt("SEND_MAX_PRICE"));
            data.setSendMinPrice(json.optInt("SEND_MIN_PRICE"));
            data.setNodeCount(json.optString("NORDER_AMOUNT"));
            // Appended to the shared list; requestData notifies the adapter once, after the whole
            // batch.
            wmspRows.add(data);
        }
    }

    /**
     * 改变页面选中状态
     */
    private void changeState(int page) {
        // For pages 1 to 3 exactly one tab is marked selected and shows its indicator; page 0
        // clears all three, and any other number leaves them as they were.
        switch (page) {
            case 0: {
                kwBtn.setSelected(false);
                kwSel.setVisibility(View.GONE);
                pxBtn.setSelected(false);
                pxSel.setVisibility(View.GONE);
                psBtn.setSelected(false);
                psSel.setVisibility(View.GONE);
            }
            break;
            case 1: {
                kwBtn.setSelected(true);
                kwSel.setVisibility(View.VISIBLE);
                pxBtn.setSelected(false);
                pxSel.setVisibility(View.GONE);
                psBtn.setSelected(false);
                psSel.setVisibility(View.GONE);
            }
            break;
            case 2: {
                kwBtn.setSelected(false);
                kwSel.setVisibility(View.GONE);
                pxBtn.setSelected(true);
                pxSel.setVisibility(View.VISIBLE);
                psBtn.setSelected(false);
                psSel.setVisibility(View.GONE);
            }
            break;
            case 3: {
                kwBtn.setSelected(false);
                kwSel.setVisibility(View.GONE);
                pxBtn.setSelected(false);
                pxSel.setVisibility(View.GONE);
                psBtn.setSelected(true);
                psSel.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    /**
     * 加载筛选条件
     */
    private void loadFlavor() {
        // No parameters are sent; a reply without data is ignored, so flavorDatas stays empty.
        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage msg) {
                if (msg.getData() != null) {
                    readFlavor(msg.getData());
                }
            }
        }
                .setUrl("/homeController.do?getFlavor")
                .commit();
    }

    /**
     * 读取筛选条件数据
     */
    private void readFlavor(String data) {
        // An empty or null body adds no options.
        if (data == null || data.length() == 0) {
            return;
        }
        try {
            JSONObject jData = new JSONObject(data);
            if (jData.optBoolean("success")) {
                JSONArray jArray = jData.optJSONArray("flavor");
                // The null check in the loop condition skips a missing flavor array; each entry
                // adds a name/value option whose value becomes cookStyle when chosen.
                for (int i = 0; jArray != null && i < jArray.length(); i++) {
                    JSONObject json = jArray.optJSONObject(i);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", json.optString("TYPENAME"));
                    map.put("value", json.optString("TYPECODE"));
                    flavorDatas.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 去到店里点餐
     */
    private void toDc(int index) {
        // checkLogin opens the login screen itself when it returns false, so nothing else happens
        // here in that case.
        if (checkLogin(null, null)) {
            // A business can only be opened once a default address exists; otherwise a dialog
            // offers the address editor, and onRestart reloads the address afterwards.
            if (defaultAddress != null) {
                WmspRow data = wmspRows.get(index);
                String res = convertToDcJSon(data);
                Intent intent = new Intent(this, StoreDcHome.class);
                intent.putExtra("title", data.getcName());
                // The store screen receives fixed takeAway and businessType values, the empty
                // order skeleton as orderInfo, and the row's raw server JSON as businessInfo.
                intent.putExtra("takeAway", "1");
                intent.putExtra("businessId", data.getId());
                intent.putExtra("orderInfo", res);
                intent.putExtra("businessType", 2);
                intent.putExtra("businessInfo", data.getJSON().toString());
                startActivity(intent);
            } else {
                // The positive button is labelled cancel and does nothing; the negative button,
                // labelled set, opens the address editor.
                new AlertDialog.Builder(this)
                        .setTitle("地址设置")
                        .setMessage("是否设置地址？")
                        .setPositiveButton("取消",
                                new android.content.DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {

                                    }

                                })
                        .setNegativeButton("设置",
                                new android.content.DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface arg0,
                                                        int arg1) {
                                        Intent intent = new Intent(WmHome.this, PersonAddrEditHome.class);
                                        startActivity(intent);

                                    }

                                }).create().show();
            }
        }
    }

    /**
     * 商家转成json
     */
    private String convertToDcJSon(WmspRow data) {
        // Starts as the empty string and is returned unchanged if building the object throws.
        String res = "";
        JSONObject jOrder = new JSONObject();
        try {
            // Fills every order field with a placeholder; only userId, businessId and businessName
            // come from the account and the chosen row, and norderType is fixed at 2.
            jOrder.put("orderPay", 0);
            jOrder.put("orderDate", "");
            jOrder.put("mealsTime", "");
            jOrder.put("mealsDeskMoney", "");
            jOrder.put("orderPhone", "");
            jOrder.put("norderType", "2");
            jOrder.put("orderComment", "");
            jOrder.put("userId", AccountService.getUserId());
            jOrder.put("orderStatus", "1");
            jOrder.put("businessId", data.getId());
            jOrder.put("mealsDeskName", "");
            jOrder.put("outerAddressId", "");
            jOrder.put("outerComeEndTime", "");
            jOrder.put("orderPaytype", "1");
            jOrder.put("businessName", data.getcName());
            jOrder.put("orderCount", "0");
            jOrder.put("mealsType", "");
            jOrder.put("orderState", "0");
            jOrder.put("address", "");
            jOrder.put("norderSource", "0");
            jOrder.put("outerAddress", "");
            jOrder.put("outerComeDate", "");
            jOrder.put("outerComeBeginTime", "");
            jOrder.put("mealsNum", "");
            jOrder.put("orderName", "");
            jOrder.put("mealsRealTime", "");
            jOrder.put("mealsDeskId", "");
            res = jOrder.toString();
        } catch (Exception e) {
        }
        return res;
    }


    /**
     * 验证登录
     */
    private Boolean checkLogin(Class<?> nextClass, Bundle bundle) {
        Boolean res;
        // Logged in means a state of "1"; otherwise the login screen opens with the given next
        // class and bundle, both null when called from toDc, and false is returned.
        if ("1".equals(AccountService.getState())) {
            res = true;
        } else {
            res = false;
            SystemUtil.openLogin(WmHome.this, "0", nextClass, bundle);
        }
        return res;
    }

    /**
     * Draws wmspRows through the same list object the activity clears and fills, so calling
     * notifyDataSetChanged is enough to show new data.
     */
    private class WmAdapter extends BaseAdapter {

        private Context mContext;
        private List<WmspRow> lists;

        public WmAdapter(Context mContext, List<WmspRow> lists) {
            this.mContext = mContext;
            this.lists = lists;
        }

        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public Object getItem(int i) {
            return lists.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Ids are list positions, not business ids.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            OrdMakeCelView draw;
            // A row view is inflated only when no recycled view is offered; its child views are
            // looked up once and kept in an OrdMakeCelView stored as the tag, which later reuses
            // read back.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.wm_row_view, null);
                draw = new OrdMakeCelView();
                draw.head = (ImageView) convertView.findViewById(R.id.dt);
                draw.dm = (TextView) convertView.findViewById(R.id.dm);
                draw.ydState = (ImageView) convertView.findViewById(R.id.yd_state);
                draw.dcState = (ImageView) convertView.findViewById(R.id.dc_state);
                draw.wmState = (ImageView) convertView.findViewById(R.id.wm_state);
                draw.jl = (TextView) convertView.findViewById(R.id.jl);
                draw.xl = (TextView) convertView.findViewById(R.id.xl);
                draw.yf = (TextView) convertView.findViewById(R.id.yf);
                draw.scsj = (TextView) convertView.findViewById(R.id.scsj);
                draw.rjjg = (TextView) convertView.findViewById(R.id.rjjg);
                draw.myLayout = (LinearLayout) convertView.findViewById(R.id.my_layout);
                draw.myf = (TextView) convertView.findViewById(R.id.myf);
                convertView.setTag(draw);
            } else {
                draw = (OrdMakeCelView) convertView.getTag();
            }
            // Each row fills the holder's views itself through setView.
            lists.get(position).setView(draw);
            return convertView;
        }
    }
}
