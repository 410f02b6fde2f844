/*
 * Searches the server by keyword and lists the matches in a pull-down list, one page at a time.
 * onSearch resets to page 1 and stores the keyword, and the list's load-more gesture raises
 * pageNo. Both go through requestByKey, which builds the query with the request hook, reads each
 * answer row with readRow into mShopArray, and lets a tap call open. A subclass changes only those
 * hooks and listName, while the paging, the stale-answer check and the adapter are shared. Nothing
 * is sent before the first onSearch, because the keyword starts out as null.
 */
package com.ixdemex.view.search;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.view.mall.sj.ShJiaHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商家搜索: shop names matching the typed keyword; a row opens the shop. YfSearch asks for users
 * instead, through the request, readRow and open hooks.
 */
public class SfSearch extends SearchFragment {
	private View parentView;
	LinearLayout progressLayout;
	PullDownListView searchList;
	SearchAdapter adapter;
	/**
	 * Rows shown by the list. The adapter holds this same list, so it is cleared and filled in
	 * place and is never replaced.
	 */
	ArrayList<RowData> mShopArray = new ArrayList<RowData>();
	int pageNo = 1;
	String search = null;
	/**
	 * Counts the requests sent. An answer is applied only if its number is still the latest.
	 */
	int requestSeq = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.search_child_layout, container, false);
		init();
		return parentView;
	}

	private void init() {
		mShopArray.clear();
		adapter = new SearchAdapter(mShopArray);
		progressLayout = (LinearLayout) parentView.findViewById(R.id.progress_layout);
		searchList = (PullDownListView) parentView.findViewById(R.id.search_List);
		progressLayout.setVisibility(View.GONE);
		searchList.setAdapter(adapter);
		searchList.setCanRefresh(false);
		searchList.setOnItemClickListener(onItemClick);
		searchList.setDividerHeight(0);
		searchList.setOnLoadListener(onLoad);
		pageNo = 1;
		search = null;
		// search is null at this point, so updateFromService sends nothing and the first request
		// waits for onSearch.
		updateFromService(search);
	}

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the list's pull header.
			if (position - 1 >= 0 && position - 1 < mShopArray.size()) {
				open(mShopArray.get(position - 1));
			}
		}
	};

	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Raised before the request is sent. If the server reports a failure, the answer
			// lowers it again so the same page is asked for next time.
			pageNo++;
			updateFromService(search);
		}
	};

	private void updateFromService(String key) {
		if (key != null) {
			requestByKey(key);
		}
	}

	/** Opens the row's shop. */
	void open(RowData shop) {
		Intent intent = new Intent(getActivity(), ShJiaHome.class);
		intent.putExtra("id", shop.id);
		intent.putExtra("name", shop.name);
		startActivity(intent);
	}

	/** Asks for the page pageNo of the shops matching key. */
	AsyHttpReqPackage request(AsyHttpReqPackage req, String key) {
		return req.setUrl("/homeController.do?getBusinessByKeyword")
		 .addParam("keyword", key)
		 .addParam("pageNo", String.valueOf(pageNo));
	}

	/** The list of the answer, and one row of it. */
	String listName() {
		return "business";
	}

	RowData readRow(JSONObject json) {
		RowData shop = new RowData();
		shop.id = json.optString("ID");
		shop.name = json.optString("CNAME");
		return shop;
	}

	private void requestByKey(String key) {
		// page and seq are copied for the callback, because pageNo and requestSeq may have moved
		// on by the time the answer runs.
		final int page = pageNo;
		final int seq = ++requestSeq;
		// A first page starts a new search. The old rows are removed at once, and load-more stays
		// off until this page's answer arrives.
		if (pageNo == 1) {
			mShopArray.clear();
			adapter.notifyDataSetChanged();
			searchList.setCanLoadMore(false);
			searchList.onLoadMoreComplete();
		}
		request(new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				// Example: typing "a" and then "ab" sends seq 1 and then seq 2. If the answer to 1
				// arrives last it is dropped, so the list holds only the "ab" rows.
				if (seq != requestSeq) {
					return;
				}
				if (msg.getData() != null) {
					if (msg.getCode() == 0)
						readData(msg.getData());
				}
				adapter.notifyDataSetChanged();
				if (page == 1) {
					searchList.onRefreshComplete();
					searchList.setCanLoadMore(true);
				} else {
					searchList.onLoadMoreComplete();
				}
				// A failed later page steps pageNo back. If page 3 fails, pageNo returns to 2, so
				// the next load-more asks for page 3 again.
				if (msg.getCode() != 0 && pageNo > 1) pageNo--;
			}
		}, key).commit();
	}

	private void readData(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject jData = new JSONObject(data);
			// Rows are added only when the answer's success flag is true. If parsing throws, the
			// rows already added from this answer stay in the list.
			if (jData.optBoolean("success")) {
				JSONArray jsonArray = jData.optJSONArray(listName());
				for (int i = 0; i < jsonArray.length(); i++) {
					mShopArray.add(readRow(jsonArray.getJSONObject(i)));
				}
			}
		} catch (Exception e) {

		}
	}

	private class SearchAdapter extends BaseAdapter {
		ArrayList<RowData> mArray;

		public SearchAdapter(ArrayList<RowData> array) {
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
			DrawCell mCell;
			if (convertView == null) {
				mCell = new DrawCell();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.tag_search_cell, null);
				mCell.textView = (TextView) convertView.findViewById(R.id.text);
				mCell.textView.setTextColor(Color.parseColor("#333333"));
				convertView.setTag(mCell);
			} else {
				mCell = (DrawCell) convertView.getTag();
			}
			mCell.textView.setText(mArray.get(position).name);
			return convertView;
		}

		class DrawCell {
			TextView textView;
		}
	}

	static class RowData {
		String id;
		String name;
		/**
		 * Only YfSearch's readRow fills this field, and its open passes the value on when it opens
		 * a user.
		 */
		String headId;
	}

	@Override
	public void onSearch(String search) {
		// A null or empty keyword becomes an empty string, so it is still sent as a search instead
		// of being skipped the way null is.
		if (search == null || search.length() == 0)
			search = "";
		pageNo = 1;
		this.search = search;
		updateFromService(search);
	}

}
