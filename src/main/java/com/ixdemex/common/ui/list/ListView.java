/*
 * Wraps an inflated CustomListView in a paged list whose rows are built by delegates that
 * subclasses supply. Row objects live in listData: addItem, setData and the other mutators change
 * that list, and reload() pushes the change to the inner adapter, which also shows the EmptyView
 * when the list is empty. With drag on and a url, pull-to-refresh and load-more send HTTP requests
 * that replace or append a page and then reload. With drag on and no url, they call the onLoadHead
 * and onLoadFoot hooks instead. Both row taps and delegate clicks arrive at onItemClick, which
 * subclasses override.
 */
package com.ixdemex.common.ui.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.ixdemex.R;
import com.ixdemex.common.NetResponse;
import com.ixdemex.common.ui.custom.CustomListView;
import com.ixdemex.common.ui.view.EmptyView;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class ListView implements ListViewItemClickListener {

    public static final String CLICK_NAME_CELL = "cell";

    /**
     * Position 0 gets its own view type so that its specially padded view is only ever recycled
     * for position 0 and never for other rows.
     */
    private static final int TYPE_IMEM_FIRST = 0;
    private static final int TYPE_IMEM = 1;
    private static final int TYPE_COUNT = 2;

    private RelativeLayout rootView;
    private EmptyView emptyView;
    private LayoutInflater inflater;
    private CustomListView listView;
    private ListAdapter listAdapter;
    /**
     * Opaque map handed to every delegate's init and show and to every click callback; it stays
     * null until setCBData is called.
     */
    private HashMap cbData;

    protected ArrayList listData = new ArrayList();

    /**
     * Rows per request. A value of 0 or less makes requests ask for pageSizeMax rows and turns
     * load-more off after every response.
     */
    private int pageSize = 20;
    private int pageSizeMax = 100;
    /**
     * 1-based page number sent as pageNo; loadHead resets it to 1 and loadFoot advances it.
     */
    private int pageIndex = 1;
    private String urlAction;
    private HashMap<String, String> urlParams;
    private String urlKey;

    /**
     * Applied in pixels to the first row only when its view is created, and only if at least one
     * of the two is non-zero; setting both to 0 keeps the layout's own padding.
     */
    private int firstItemPaddingTop = 38;
    private int firstItemPaddingBottom = 0;

    /**
     * Runs first in the constructor, before inflater and the views are set; in a subclass it also
     * runs before that subclass's own field initializers.
     */
    protected void onInit() {
    }

    protected void onShowTip(String msg) {
    }

    /**
     * Hook run for each item as it is added, for one item in updateItem, and for every item in
     * updateData.
     */
    protected void onItemData(Object data) {
    }

    protected void onLoadHead() {
    }

    protected void onLoadFoot() {
    }

    protected int onItemViewTypeCount() {
        return TYPE_COUNT;
    }

    protected int onItemViewType(int position) {
        return position == 0 ? TYPE_IMEM_FIRST : TYPE_IMEM;
    }

    @Override
    public void onItemClick(String name, Object param, Object data, HashMap cbData) {
    }

    @SuppressWarnings("rawtypes")
    protected ListViewItemDelegate initItemDelegate(int position) {
        return null;
    }

    public ListView(LayoutInflater inflater, RelativeLayout parent, boolean drag) {
        this(inflater, parent, drag, null, null, null);
    }

    @SuppressWarnings("rawtypes")
    public ListView(LayoutInflater inflater, RelativeLayout parent, boolean drag, String url,
            HashMap<String, String> urlParams, String urlKey) {
        // Defaults the page size to 20.
        this(inflater, parent, drag, url, urlParams, urlKey, 20);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public ListView(LayoutInflater inflater, RelativeLayout parent, boolean drag, String url,
            HashMap<String, String> urlParams, String urlKey, int pageSize) {
        onInit();
        this.inflater = inflater;
        emptyView = new EmptyView(inflater, parent);
        rootView = (RelativeLayout) inflater.inflate(R.layout.view_list, parent, false);
        listView = (CustomListView) rootView.findViewById(R.id.list);
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        // The list is attached to parent here, and the EmptyView is built against the same parent.
        parent.addView(rootView);
        urlAction = url;
        this.urlParams = urlParams;
        this.urlKey = urlKey;
        this.pageSize = pageSize;
        // When drag is false, no refresh or load-more listener is attached at all.
        if (drag) {
            if (urlAction == null) {
                listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        onLoadHead();
                    }
                });
                listView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        onLoadFoot();
                    }
                });
            } else {
                listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadHead();
                    }
                });
                listView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {
                        loadFoot();
                    }
                });
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object data = parent.getAdapter().getItem(position);
                // Row taps are reported with the name "cell" and a null param, which tells them
                // apart from clicks a delegate reports through click().
                ListView.this.onItemClick(CLICK_NAME_CELL, null, data, cbData);
            }
        });
    }

    public void setFirstItemPaddingTop(int firstItemPaddingTop) {
        this.firstItemPaddingTop = firstItemPaddingTop;
    }

    public void setFirstItemPaddingBottom(int firstItemPaddingBottom) {
        this.firstItemPaddingBottom = firstItemPaddingBottom;
    }

    public void setCBData(HashMap cbData) {
        this.cbData = cbData;
    }

    protected boolean isReadonly = false;

    public void setIsReadonly(boolean isReadonly) {
        this.isReadonly = isReadonly;
    }

    /**
     * Requests page 1 at "/v2/business.do?" followed by urlAction, with urlParams plus pageNo,
     * rows and pagecount. On success it replaces the list with the array found under urlKey.
     * Load-more stays on only when a full page came back: with pageSize 20, a reply of 20 rows
     * allows another page, while 13 rows stops it. A JSONException leaves the old rows in place.
     */
    private void loadHead() {
        pageIndex = 1;
        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage msg) {
                NetResponse ns = new NetResponse(msg);
                if (ns.isValid()) {
                    if (ns.isSucceed()) {
                        try {
                            JSONArray array = ns.getRes().getJSONArray(ListView.this.urlKey);
                            ListView.this.setData(array);
                            listView.setCanLoadMore(pageSize > 0 ? array.length() >= pageSize : false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        onShowTip(ns.serverMsg());
                    }
                } else {
                    onShowTip(ns.getMsg());
                }
                // Runs on every branch, so the refresh and load-more indicators end even when the
                // request or the server fails.
                ListView.this.reload();
            }
        }.setUrl(String.format("/v2/business.do?%s", urlAction)).addParams(urlParams).addParam("pageNo", pageIndex)
                .addParam("rows", pageSize > 0 ? pageSize : pageSizeMax)
                .addParam("pagecount", pageSize > 0 ? pageSize : pageSizeMax).commit();
    }

    /**
     * Appends the next page. pageNo is read after the increment, so after page 1 has loaded the
     * request asks for pageNo 2.
     */
    private void loadFoot() {
        // pageIndex is advanced before the request and stepped back if the request or the server
        // reply fails.
        pageIndex++;
        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage msg) {
                NetResponse ns = new NetResponse(msg);
                if (ns.isValid()) {
                    if (ns.isSucceed()) {
                        try {
                            JSONArray array = ns.getRes().getJSONArray(ListView.this.urlKey);
                            ListView.this.addData(array);
                            listView.setCanLoadMore(pageSize > 0 ? array.length() >= pageSize : false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        pageIndex--;
                        onShowTip(ns.serverMsg());
                    }
                } else {
                    pageIndex--;
                    onShowTip(ns.getMsg());
                }
                ListView.this.reload();
            }
        }.setUrl(String.format("/v2/business.do?%s", urlAction)).addParams(urlParams).addParam("pageNo", pageIndex)
                .addParam("rows", pageSize > 0 ? pageSize : pageSizeMax)
                .addParam("pagecount", pageSize > 0 ? pageSize : pageSizeMax).commit();
    }

    @SuppressWarnings("unchecked")
    public Object addItem(Object data) {
        onItemData(data);
        listData.add(data);
        return data;
    }

    @SuppressWarnings("unchecked")
    public void setItem(Object data) {
        clearData();
        addItem(data);
    }

    @SuppressWarnings("unchecked")
    public void removeItem(Object data) {
        listData.remove(data);
    }

    /**
     * Reruns onItemData on the given item, whether or not it is in the list, and then redraws.
     */
    public void updateItem(Object item) {
        onItemData(item);
        reload();
    }

    public void setData(ArrayList data) {
        clearData();
        addData(data);
    }

    /**
     * A null list adds nothing, so setData(null) just clears the rows.
     */
    public void addData(ArrayList data) {
        if (data != null) {
            for (Object d : data) {
                addItem(d);
            }
        }
    }

    /**
     * A null array gives null, which addData and setData treat as nothing to add. An element whose
     * get fails is logged and skipped, so the result can be shorter than the array.
     */
    public ArrayList jsonArray2List(JSONArray array) {
        ArrayList list = null;
        if (array != null) {
            list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                try {
                    list.add(array.get(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public void setData(JSONArray array) {
        setData(jsonArray2List(array));
    }

    public void addData(JSONArray array) {
        addData(jsonArray2List(array));
    }

    @SuppressWarnings("unchecked")
    public void clearData() {
        listData.clear();
    }

    public void updateData() {
        for (Object data : listData) {
            onItemData(data);
        }
        reload();
    }

    public void refresh() {
        listView.refresh();
    }

    /**
     * Ends both pull indicators and notifies the adapter, whose override then shows or hides the
     * EmptyView.
     */
    public void reload() {
        listView.onRefreshComplete();
        listView.onLoadMoreComplete();
        listAdapter.notifyDataSetChanged();
    }

    public RelativeLayout getView() {
        return rootView;
    }

    public void show() {
        rootView.setVisibility(View.VISIBLE);
        reload();
    }

    public void hide() {
        // Also hides the EmptyView so that it is not left showing in the parent while the list is
        // gone.
        rootView.setVisibility(View.GONE);
        emptyView.show(false);
    }

    /**
     * Reads listData directly, so list changes become visible only after notifyDataSetChanged.
     */
    private class ListAdapter extends BaseAdapter {
        public ListAdapter() {
        }

        @Override
        public int getViewTypeCount() {
            return onItemViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return onItemViewType(position);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewItemDelegate delegate = null;
            if (convertView == null) {
                delegate = initItemDelegate(position);
                if (delegate != null) {
                    convertView = delegate.init(position, inflater, cbData);
                }
                if (convertView != null) {
                    if (position == 0) {
                        if (firstItemPaddingTop != 0 || firstItemPaddingBottom != 0) {
                            convertView.setPadding(convertView.getPaddingLeft(), firstItemPaddingTop,
                                    convertView.getPaddingRight(), firstItemPaddingBottom);
                        }
                    }
                    convertView.setTag(delegate);
                }
            } else {
                delegate = (ListViewItemDelegate) convertView.getTag();
            }
            if (delegate != null && convertView != null) {
                Object data = listData.get(position);
                delegate.setListener(data, cbData, ListView.this);
                delegate.show(position, data, cbData);
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The EmptyView follows every data change, including calls made through reload().
            emptyView.show(this.isEmpty());
        }
    }
}
