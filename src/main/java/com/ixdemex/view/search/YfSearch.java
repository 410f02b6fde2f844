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
import com.ixdemex.service.AccountService;
import com.ixdemex.view.person.other.PersonOtherHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户搜索: nicknames matching the typed keyword; a row opens that user's home.
 */
public class YfSearch extends SearchFragment {
	private View parentView;
	LinearLayout progressLayout;
	PullDownListView searchList;
	SearchAdapter adapter;
	ArrayList<UserData> mUserArray = new ArrayList<UserData>();
	int pageNo = 1;
	String search = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.search_child_layout, container, false);
		init();
		return parentView;
	}

	private void init() {
		mUserArray.clear();
		adapter = new SearchAdapter(mUserArray);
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
		updateFromService(search);
	}

	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 is the list's pull header.
			if (position - 1 >= 0 && position - 1 < mUserArray.size()) {
				UserData user = mUserArray.get(position - 1);
				Intent intent = new Intent(getActivity(), PersonOtherHome.class);
				intent.putExtra("userId", user.id);
				intent.putExtra("headId", user.headId);
				startActivity(intent);
			}
		}
	};

	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			pageNo++;
			updateFromService(search);
		}
	};

	private void updateFromService(String key) {
		if (key != null) {
			requestByKey(key);
		}
	}

	private void requestByKey(String key) {
		if (pageNo == 1) {
			mUserArray.clear();
			searchList.setCanLoadMore(false);
		}
		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				if (msg.getData() != null) {
					if (msg.getCode() == 0)
						readData(msg.getData());
				}
				adapter.notifyDataSetChanged();
				if (pageNo == 1) {
					searchList.onRefreshComplete();
					searchList.setCanLoadMore(true);
				} else {
					searchList.onLoadMoreComplete();
				}
			}
		}.setUrl("/socialContactController.do?getUserBasicInfoByNickName")
		 .addParam("nickName", key)
		 .addParam("page", String.valueOf(pageNo))
		 .addParam("row", String.valueOf(20))
		 .addParam("userId", AccountService.getUserId()).commit();
	}

	private void readData(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject jData = new JSONObject(data);
			if (jData.optBoolean("success")) {
				JSONArray jsonArray = jData.optJSONArray("users");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					UserData user = new UserData();
					user.id = json.optString("id");
					user.name = json.optString("cnickname");
					user.headId = json.optString("cimageUrl");
					mUserArray.add(user);
				}
			}
		} catch (Exception e) {

		}
	}

	private class SearchAdapter extends BaseAdapter {
		ArrayList<UserData> mArray;

		public SearchAdapter(ArrayList<UserData> array) {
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

	private class UserData {
		String id;
		String name;
		String headId;
	}

	@Override
	public void onSearch(String search) {
		if (search == null || search.length() == 0)
			search = "";
		pageNo = 1;
		this.search = search;
		updateFromService(search);
	}

}
