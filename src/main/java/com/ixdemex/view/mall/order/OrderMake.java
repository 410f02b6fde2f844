/*
 * Lists restaurants page by page from the searchBusiness endpoint. initView reads the search point
 * and the near flag, wires the list and the filter button, loads the cuisine choices and requests
 * page 1. Each request copies the filter map sxMap and adds the position and page number. Its
 * response replaces the list on page 1 and appends to it otherwise. pageNo is the shared cursor:
 * load-more advances it and a failed later page winds it back. The filter panel edits sxMap in
 * place, and finishing it restarts at page 1.
 */
package com.ixdemex.view.mall.order;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.sj.ShJiaHome;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近餐厅: restaurants around a point (the extras "latitude"/"longitude", else the user's fix),
 * paged, and filtered by distance, price, cuisine and sort through OrderScreening.
 */
public class OrderMake extends XetBaseActivity {

	PullDownListView listView;
	RelativeLayout extra;
	OrderAdapter adapter = new OrderAdapter();
	/**
	 * Rows of the current result in server order; the adapter and the click handler both index
	 * into this list.
	 */
	ArrayList<JSONObject> businessList = new ArrayList<JSONObject>();

	boolean isNear;
	double latitude;
	double longitude;
	/**
	 * Page to request next, starting at 1; the response handler also uses it to decide between
	 * replacing and appending.
	 */
	int pageNo = 1;

	/** The screening's current values; OrderScreening writes the user's choice back into it. */
	HashMap<String, String> sxMap = new HashMap<String, String>();
	/**
	 * Cuisine choices as name/value maps, filled by loadFlavor and handed to the filter panel.
	 */
	ArrayList<HashMap<String, String>> flavorDatas = new ArrayList<HashMap<String, String>>();

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.order_make);
		Intent intent = getIntent();
		isNear = intent.getBooleanExtra("isNear", false);
		// Without extras the stored fix is used, which stays 0 until a location has been reported.
		latitude = intent.getDoubleExtra("latitude", SystemUtil.getLatitude());
		longitude = intent.getDoubleExtra("longitude", SystemUtil.getLongitude());
		init();
		loadFlavor();
		refreshData(true);
	}

	private void init() {
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.sx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSxView();
			}
		});
		extra = (RelativeLayout) findViewById(R.id.extra);
		listView = (PullDownListView) findViewById(R.id.list);
		listView.setDividerHeight(0);
		listView.setCanRefresh(true);
		// Load more stays off until a page with rows arrives; readData switches it on.
		listView.setCanLoadMore(false);
		listView.setOnRefreshListener(onRefresh);
		listView.setOnLoadListener(onLoadMore);
		listView.setOnItemClickListener(onItemClick);
		listView.setAdapter(adapter);

		// Defaults sent until the user filters: this distance limit, a price range of 0 to 500,
		// flavor 0 and orderType 2.
		sxMap.put("distance", "100000000");
		sxMap.put("minPrice", "0");
		sxMap.put("maxPrice", "500");
		sxMap.put("flavor", "0");
		sxMap.put("orderType", "2");
	}

	private void openSxView() {
		new OrderScreening(this) {
			@Override
			public void onComplex(HashMap<String, String> map) {
				// The panel has already written the choice into sxMap, so the page-1 reload sends
				// the new filter.
				refreshData(true);
			}
		}.setScreen(sxMap).setCuisine(flavorDatas).show(extra);
	}

	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refreshData(false);
		}
	};

	PullDownListView.OnLoadMoreListener onLoadMore = new PullDownListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			// Advanced before the request goes out; the response handler steps it back if that
			// page fails.
			pageNo++;
			requestData(false);
		}
	};

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the list's pull header.
			if (position - 1 >= 0 && position - 1 < businessList.size()) {
				JSONObject business = businessList.get(position - 1);
				Intent intent = new Intent(OrderMake.this, ShJiaHome.class);
				intent.putExtra("id", business.optString("ID"));
				intent.putExtra("name", business.optString("CNAME"));
				startActivity(intent);
			}
		}
	};

	private void refreshData(Boolean needLoadShow) {
		pageNo = 1;
		requestData(needLoadShow);
	}

	private void loadFlavor() {
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				// Without response data the cuisine list simply stays empty.
				if (msg.getData() != null) {
					readFlavor(msg.getData());
				}
			}
		}.setUrl("/homeController.do?getFlavor").commit();
	}

	private void readFlavor(String data) {
		try {
			JSONObject jData = new JSONObject(data);
			if (jData.optBoolean("success")) {
				JSONArray jArray = jData.optJSONArray("flavor");
				// A missing array adds nothing, and neither does a success flag of false.
				for (int i = 0; jArray != null && i < jArray.length(); i++) {
					JSONObject json = jArray.optJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("name", json.optString("TYPENAME"));
					map.put("value", json.optString("TYPECODE"));
					flavorDatas.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void requestData(Boolean needLoadShow) {
		if (needLoadShow) {
			showLoading("正在加载...");
		} else {
			showNoLoading();
		}
		showNoneLayout(false);
		// A copy, so the position and page keys never enter the sxMap that the filter panel edits.
		HashMap<String, String> ps = new HashMap<String, String>(sxMap);
		// A position of exactly 0 counts as unknown, and the distance is then not used.
		if (isNear && latitude != 0 && longitude != 0) {
			ps.put("needDistince", "1");
		} else {
			ps.put("needDistince", "0");
		}
		ps.put("longitude", String.valueOf(longitude));
		ps.put("latitude", String.valueOf(latitude));
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				// The rows are cleared only when the answer arrives, so the old list stays visible
				// during a refresh.
				if (pageNo == 1) {
					businessList.clear();
				}
				if (msg.getCode() == 0) {
					readData(msg.getData());
				}
				if (businessList.size() == 0) {
					showNoneLayout(true);
				}
				adapter.notifyDataSetChanged();
				if (pageNo == 1) {
					listView.onRefreshComplete();
				} else {
					listView.onLoadMoreComplete();
				}
				// If page 3 fails, pageNo returns to 2, so the next load-more asks for page 3
				// again.
				if (msg.getCode() != 0 && pageNo > 1) pageNo--;
			}
		}.setUrl("/homeController.do?searchBusiness")
				.addParams(ps)
				.addParam("pageNo", String.valueOf(pageNo))
				.commit();
	}

	private void readData(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject jData = new JSONObject(data);
			JSONArray jArray = jData.optJSONArray("business");
			if (!jData.optBoolean("success") || jArray == null) {
				return;
			}
			// Rows are appended; for page 1 the list was already emptied in onResponse.
			for (int i = 0; i < jArray.length(); i++) {
				businessList.add(jArray.getJSONObject(i));
			}
			// An empty page is the last one.
			listView.setCanLoadMore(jArray.length() > 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return businessList.size();
		}

		@Override
		public Object getItem(int i) {
			return businessList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				view = OrderMakeData.newCell(OrderMake.this);
			}
			// The row's tag holds its OrdMakeCelView, so a recycled row is only rebound with the
			// item's data.
			OrderMakeData.of(businessList.get(i)).setView((OrdMakeCelView) view.getTag());
			return view;
		}
	}
}
