/*
 * Lists the thumbnails of posts that carry one tag, as a single grid inside a pull-to-refresh
 * list. The host activity must be a TagHome, which supplies the tag name and the loading and
 * empty-state views. Pages of 20 are requested from the server. The first load and each pull-down
 * ask for page 1, each load-more asks for the next page, and the reply is parsed into TagCase
 * entries that are handed to the grid. The empty layout is shown whenever the grid holds no
 * entries after a reply.
 */
package com.ixdemex.view.found.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.view.found.TagCase;
import com.ixdemex.view.found.ThumbGridView;
import com.ixdemex.view.found.master.SubThumb;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThumbnailFragment extends TagFragment {
	private View parentView;

	PullDownListView pullList;

	ThumbGridView thumbGridView;

	TagHome tagHome;
 
	String tagName;

	/**
	 * One-based page counter, moved back after a failed load-more.
	 */
	int pageNo;
	int pageRow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		parentView = inflater.inflate(R.layout.tag_thumbnail_layout, null);

		tagHome = (TagHome) getActivity();
		tagName = tagHome.tagName;

		pageNo = 1;
		pageRow = 20;

		tagHome.showNoneLayout(false);
		init();
		initData();
		return parentView;
	}

	private void init() {
		pullList = (PullDownListView) parentView.findViewById(R.id.pull_list);
		thumbGridView = new ThumbGridView(getActivity());
		pullList.setAdapter(new ThumbAdapter());
		pullList.setCanLoadMore(true);
		pullList.setCanRefresh(true);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoad);
		pullList.setDividerHeight(0);
	}

	private void initData() {
		pageNo = 1;
		requestData(true);
	}

	private void refreshData() {
		pageNo = 1;
		requestData(true);
	}

	private void loadData() {
		pageNo++;
		requestData(false);
	}

	private void requestData(Boolean load) {
		// true shows the "loading" message; false calls showNoLoading instead, which is the case
		// for load-more.
		if (load) {
			tagHome.showLoading("加载中...");
		} else {
			tagHome.showNoLoading();
		}
		tagHome.showNoneLayout(false);
		// The page is copied so the callback knows what this request asked for, even if pageNo
		// changes before the reply arrives.
		final int reqPage = pageNo;
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				tagHome.hiddenLoading();
				if (msg.getCode() == 0) {
					updateViewData(msg.getData(), reqPage);
				}

				if (thumbGridView.caseArray.size() == 0) {
					tagHome.showNoneLayout(true);
				}

				// The page this request asked for decides which pull indicator is stopped.
				if (reqPage == 1) {
					pullList.onRefreshComplete();
				} else {
					pullList.onLoadMoreComplete();
					// Example: a load-more from page 2 asks for page 3 and fails, so pageNo drops
					// back to 2 and the next load-more asks for 3 again. pageNo is left alone if
					// another request has changed it in the meantime.
					if (msg.getCode() != 0 && pageNo == reqPage) {
						pageNo--;
					}
				}
			}
		}.setUrl("/socialContactController.do?getSubjectsByTagName")
				.addParam("tagName", tagName)
				.addParam("myId", AccountService.getUserId())
				.addParam("pageNum", String.valueOf(pageNo))
				.addParam("pageRow", String.valueOf(pageRow)).commit();
	}

	private void updateViewData(String data, int page) {
		// Missing data, a false success flag or a missing "subjects" array all end here without
		// touching the grid.
		if (data == null || data.length() == 0)
			return;

		ArrayList<TagCase> caseArray = new ArrayList<TagCase>();
		try {
			JSONObject json = new JSONObject(data);
			if (!json.optBoolean("success"))
				return;
			JSONArray jArray = json.optJSONArray("subjects");
			if (jArray == null)
				return;

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jThumb = jArray.optJSONObject(i);
				SubThumb subThumb = new SubThumb();
				subThumb.id = jThumb.optString("id");
				subThumb.picId = jThumb.optString("picId");

				// Only id and picId are read from each subject.
				caseArray.add(new TagCase(subThumb));
			}

		} catch (Exception e) {
		}
		// Entries parsed before an exception are still passed on here. Page 1 goes to
		// addNewThumbCase and later pages to loadThumbCase.
		if (page == 1)
			thumbGridView.addNewThumbCase(caseArray);
		else
			thumbGridView.loadThumbCase(caseArray);
	}

	// single-row adapter whose only row is the whole thumbnail grid
	private class ThumbAdapter extends BaseAdapter {

		ArrayList<String> arrayList;

		public ThumbAdapter() {
			arrayList = new ArrayList<String>();
			// The single placeholder entry gives the list exactly one row, which getView fills
			// with the grid.
			arrayList.add(new String("ddd"));
		}

		@Override
		public int getCount() {
			return arrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return arrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView == null ? thumbGridView : convertView;
		}

	}

	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refreshData();
		}
	};

	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			loadData();
		}
	};

}
