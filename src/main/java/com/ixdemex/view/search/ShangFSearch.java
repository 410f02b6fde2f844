/*
 * Shows, in its own screen, the shops matching the keyword from the "content" extra, and uses that
 * keyword as the title. initData asks for page 1, pull-to-refresh resets pageNo to 1, and
 * load-more raises it by one. Each answer's rows are added to shopArray, which the adapter reads
 * directly. A tap opens the shop using the ID and CNAME fields of its row.
 */
package com.ixdemex.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.view.mall.order.OrdMakeCelView;
import com.ixdemex.view.mall.order.OrderMakeData;
import com.ixdemex.view.mall.sj.ShJiaHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家搜索结果: the shops whose name matches the "content" extra, paged; a row opens the shop.
 */
public class ShangFSearch extends XetBaseActivity {
	PullDownListView pullList;
	ShopAdapter adapter = new ShopAdapter();
	ArrayList<JSONObject> shopArray = new ArrayList<JSONObject>();
	/**
	 * The page to ask for. The answer callback reads this field rather than a copy, so it also
	 * decides whether an answer replaces the rows or adds to them.
	 */
	private int pageNo;
	String searchContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shang_f_search);
		searchContent = this.getIntent().getStringExtra("content");
		init();
		initData();
	}

	private void init() {
		this.findViewById(R.id.back).setOnClickListener(onBack);
		((TextView) this.findViewById(R.id.title)).setText(searchContent);
		pullList = (PullDownListView) this.findViewById(R.id.pull_list);
		pullList.setCanLoadMore(true);
		pullList.setCanRefresh(true);
		pullList.setOnLoadListener(onLoad);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnItemClickListener(onItemClick);
		pullList.setAdapter(adapter);
		pullList.setDividerHeight(0);
	}

	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			pageNo++;
			updateDataFromService(false);
		}
	};

	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			pageNo = 1;
			updateDataFromService(false);
		}
	};

	private void initData() {
		pageNo = 1;
		updateDataFromService(true);
	}

	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ShangFSearch.this.finish();
		}
	};

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the list's pull header.
			if (position - 1 >= 0 && position - 1 < shopArray.size()) {
				JSONObject shop = shopArray.get(position - 1);
				Intent intent = new Intent(ShangFSearch.this, ShJiaHome.class);
				intent.putExtra("id", shop.optString("ID"));
				intent.putExtra("name", shop.optString("CNAME"));
				startActivity(intent);
			}
		}
	};

	private void updateDataFromService(Boolean isNeedLoadShow) {
		// Only initData passes true, so only the first load shows the loading text.
		if (isNeedLoadShow)
			showLoading("加载中...");
		else
			showNoLoading();
		showNoneLayout(false);
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				// A page-1 answer replaces the rows, so a refresh keeps the old list on screen
				// until the new answer arrives.
				if (pageNo == 1)
					shopArray.clear();
				if (msg.getCode() == 0) {
					readData(msg.getData());
				}
				// The empty-state layout appears whenever no rows remain after this answer,
				// whether the request failed or the result was empty.
				if (shopArray.size() == 0)
					showNoneLayout(true);
				adapter.notifyDataSetChanged();
				if (pageNo == 1)
					pullList.onRefreshComplete();
				else
					pullList.onLoadMoreComplete();
				// A failed load-more steps pageNo back. If page 2 fails, pageNo returns to 1, and
				// the next load-more asks for page 2 again.
				if (msg.getCode() != 0 && pageNo > 1) pageNo--;
			}
		}.setUrl("/homeController.do?getBusinessByKeyword")
		 .addParam("keyword", searchContent)
		 .addParam("pageNo", String.valueOf(pageNo)).commit();
	}

	private void readData(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			JSONArray jArray = json.optJSONArray("business");
			// Rows are kept as the raw JSON objects, and both the list cell and the tap read their
			// fields straight from them.
			if (json.optBoolean("success") && jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					shopArray.add(jArray.getJSONObject(i));
				}
			}
		} catch (Exception e) {
		}
	}

	class ShopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return shopArray.size();
		}

		@Override
		public Object getItem(int i) {
			return shopArray.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (view == null) {
				// A new cell comes from OrderMakeData.newCell. Its tag is expected to hold the
				// OrdMakeCelView that setView fills, and reused cells are filled the same way.
				view = OrderMakeData.newCell(ShangFSearch.this);
			}
			OrderMakeData.of(shopArray.get(i)).setView((OrdMakeCelView) view.getTag());
			return view;
		}
	}
}
