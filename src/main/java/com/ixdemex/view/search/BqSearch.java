/*
 * A tag-search result fragment. Its list shows one row whose text is the current keyword. init()
 * resets the state and shows an empty-keyword row. onSearch() and the load-more listener both go
 * through updateFromService, which rebuilds that single row and refreshes the adapter. Tapping a
 * row opens TagHome with that row's tag name.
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
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.found.tag.TagHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * <p/>
 * 描述：标签搜索结果页面
 * <p/>
 */
public class BqSearch extends SearchFragment {

	// 主界面view
	private View parentView;
	// 主界面ListView
	PullDownListView searchList;
	/**
	 * Built on the same list object as mTagNameArray, so changing that list and calling
	 * notifyDataSetChanged updates the view.
	 */
	SearchAdapter adapter;
	// 加载中layout，包括加载中和重新加载
	LinearLayout progressLayout;
	// 当前页
	int pageNo = 1;
	// 搜索的关键字
	String search = null;
	// 经纬度
	double latitude = 0;
	double longitude = 0;
	// 上拉，加载更多
	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Moves to the next page and requests again with the current keyword.
			pageNo++;
			updateFromService(search, pageNo);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.search_child_layout, container,
				false);
		init();
		return parentView;
	}

	/**
	 * Function: 一些变量的初始化<br>
	 * Preconditions: 在创建的时候就调用<br>
	 * Postconditions: 状态同上
	 */
	private void init() {

		// Cleared first because the list is a field of the fragment and may still hold rows from
		// an earlier view.
		mTagNameArray.clear();
		adapter = new SearchAdapter(mTagNameArray);
		
		progressLayout = (LinearLayout) parentView
				.findViewById(R.id.progress_layout);
		searchList = (PullDownListView) parentView.findViewById(R.id.search_List);
		progressLayout.setVisibility(View.GONE);
		searchList.setAdapter(adapter);
		searchList.setCanRefresh(false);// 不能下拉刷新
		// Pull-to-refresh and load-more are both off, so onLoad is not triggered from the list as
		// set up here.
		searchList.setCanLoadMore(false);// 不能上拉加载更多
		searchList.setOnItemClickListener(onItemClick);
		searchList.setDividerHeight(0);

		pageNo = 1;
		search = null;

		latitude = SystemUtil.getLatitude();
		longitude = SystemUtil.getLongitude();

		// With search null, this first request shows a single row with an empty tag name.
		updateFromService(search, pageNo);
	}

	/**
	 * 按关键字更新列表
	 * 
	 * @param key
	 *            关键字，null 按空串处理
	 * @param pageNo
	 *            当前页
	 */
	private void updateFromService(String key, int pageNo) {
		// A null key becomes the empty string before the request.
		requestByKey(key == null ? "" : key, pageNo);
	}

	/**
	 * 以关键字作为唯一的标签显示在列表中
	 * 
	 * @param key
	 *            关键字
	 * @param pageNo
	 *            当前页
	 */
	private void requestByKey(String key, int pageNo) {
		// The list is replaced rather than appended to, so it always holds exactly one row after
		// this call.
		mTagNameArray.clear();
		TagName mTagName = new TagName();
		mTagName.tagName = key;
		mTagNameArray.add(mTagName);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Function: 解析获得的数据<br>
	 * Preconditions: 获得数据<br>
	 * Postconditions: 数据解析<br>
	 */
	private void readData(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject jData = new JSONObject(data);
			boolean success = jData.optBoolean("success");
			if (success) {
				JSONArray jsonArray = jData.optJSONArray("business");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jInfo = jsonArray.getJSONObject(i);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onSearch(String search) {
		// An empty keyword is stored as null, so onSearch("") and onSearch(null) behave the same
		// and both show an empty row.
		if (search == null || search.length() == 0)
			search = null;
		// A new search always restarts from the first page.
		pageNo = 1;
		this.search = search;
		updateFromService(search, pageNo);
	}
	/** 列表点击事件 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			Intent sintent = new Intent(getActivity(), TagHome.class);
			// The tag name is passed to TagHome under the extra key "tagName".
			sintent.putExtra("tagName", mTagNameArray.get(pos-1).tagName);
			startActivity(sintent);
		}
	};
	/**
	 * Shared by the adapter and the click listener, so both see the same rows.
	 */
	ArrayList<TagName> mTagNameArray = new ArrayList<TagName>();
	class TagName {
		/** 标签名字 */
		String tagName;
	}
	
	private class SearchAdapter extends BaseAdapter {
		ArrayList<TagName> mArray;

		public SearchAdapter(ArrayList<TagName> array) {
			this.mArray = array;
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
			// Holder pattern: a new row inflates the layout and caches its TextView in the tag,
			// and a recycled row reads the holder back instead of looking the view up again.
			DrawCell cell = null;
			if (convertView == null) {
				cell = new DrawCell();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.tag_search_cell, null);
				cell.textView = (TextView) convertView.findViewById(R.id.text);
				// The text colour is set only when the row is created, since recycled rows keep
				// it.
				cell.textView.setTextColor(Color.parseColor("#333333"));
				convertView.setTag(cell);
			} else {
				cell = (DrawCell) convertView.getTag();
			}
			cell.textView.setText(mArray.get(position).tagName);

			return convertView;
		}

		class DrawCell {
			TextView textView;
		}
	}
}
