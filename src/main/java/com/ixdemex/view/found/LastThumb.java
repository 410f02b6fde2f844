/*
 * Shows a pull-to-refresh, paged list of recent posts with two tabs that switch the request's
 * pageType between featured (2) and all (1). Tab clicks and onCreate go through initData, which
 * resets to page 1 and calls requestData. Pull gestures change pageNo and call requestData
 * directly. Each async response parses the JSON into ThumbData objects and appends them to
 * mThumbArray, which the adapter displays. Load-more stays off until a first-page response
 * arrives, and pageNo is rolled back when a later page fails.
 */
package com.ixdemex.view.found;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.view.thumb.ThumbComment;
import com.ixdemex.view.thumb.ThumbData;
import com.ixdemex.view.thumb.ThumbLaudUser;
import com.ixdemex.view.thumb.ThumbListAdapter;
import com.ixdemex.view.thumb.ThumbTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastThumb extends XetBaseActivity {

	PullDownListView pullList;

	/**
	 * One-based number of the page last requested; it is shared by the request, the response
	 * handler and both pull listeners.
	 */
	private int pageNo;
	/**
	 * Sent as the "row" parameter on every request.
	 */
	private final int rowCount = 10;
	ThumbListAdapter adapter;
	/**
	 * The same list instance is given to the adapter, so any change to it must be followed by
	 * notifyDataSetChanged before the list view sees it.
	 */
	ArrayList<ThumbData> mThumbArray;

	// 1 代表“全部”  2代表“精选”
	int pageType = 2;

	public TextView jxText;
	public TextView allText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mass_thumb_layout);

		init();
		// The featured tab is marked selected before the first load, so the highlight matches
		// pageType 2.
		jxText.setSelected(true);
		allText.setSelected(false);
		pageType = 2;
		initData();
	}

	private void init() {

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("最新");

		Button backButton = (Button) findViewById(R.id.back);
		backButton.setOnClickListener(onBack);

		jxText = (TextView) findViewById(R.id.action_head_jx_text);
		allText = (TextView) findViewById(R.id.action_head_all_text);

		findViewById(R.id.action_head_jx).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jxText.setSelected(true);
						allText.setSelected(false);
						pageType = 2;
						initData();
					}
				});

		findViewById(R.id.action_head_all).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jxText.setSelected(false);
						allText.setSelected(true);
						pageType = 1;
						initData();
					}
				});

		pullList = (PullDownListView) findViewById(R.id.pull_list);
		mThumbArray = new ArrayList<ThumbData>();
		adapter = new ThumbListAdapter(mThumbArray, this);
		pullList.setAdapter(adapter);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoadMore);
		// Load-more is enabled only once a page-1 response arrives, so a load-more cannot fire
		// before there is a first page to follow.
		pullList.setCanLoadMore(false);
		pullList.setCanRefresh(true);
		pullList.setDividerHeight(0);
	}

	/**
	 * Used on start and on each tab click, so a tab switch always reloads the list from page 1.
	 */
	private void initData() {
		mThumbArray.clear();
		pageNo = 1;
		requestData(true);
	}

	/**
	 * A true load shows the loading indicator with a message; pull gestures pass false and call
	 * showNoLoading instead.
	 */
	private void requestData(Boolean load) {
		if (load)
			showLoading("正在加载...");
		else
			showNoLoading();
		// On page 1 the list is emptied and the view is told at once, so a refresh replaces the
		// old items instead of appending to them.
		if (pageNo == 1) {
			mThumbArray.clear();
			adapter.notifyDataSetChanged();
		}
		showNoneLayout(false);
		(new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				// Only a code of 0 has its data parsed; any other code adds nothing but still runs
				// the steps below.
				if (msg.getCode() == 0)
					readData(msg.getData());
				// The empty layout appears whenever the list is still empty after this response,
				// for example when page 1 fails.
				if (mThumbArray.size() == 0)
					showNoneLayout(true);
				adapter.notifyDataSetChanged();
				// pageNo is read when the response arrives, not when the request was sent.
				if (pageNo == 1) {
					pullList.onRefreshComplete();
					pullList.setCanLoadMore(true);
				} else {
					pullList.onLoadMoreComplete();
					// A failed later page is asked for again on the next load-more.
					if (msg.getCode() != 0)
						pageNo--;
				}
			}

		}).setUrl("/v2/client.do?recentSubjects")
				.addParam("pageNo", String.valueOf(pageNo))
				.addParam("row", String.valueOf(rowCount))
				.addParam("myId", AccountService.getUserId())
				.addParam("pageType", String.valueOf(pageType)).commit();
	}

	/**
	 * Expects a JSON object with a true "success" flag and reads "recentRecommandSubjects" for
	 * pageType 2, or "recentAllSubjects" otherwise. Items are appended, not replaced. An exception
	 * while parsing ends the loop quietly, and any items added before it stay in the list.
	 */
	private void readData(String data) {
		if (data == null || data.length() == 0)
			return;
		try {
			JSONObject json = new JSONObject(data);
			if (json.optBoolean("success")) {
				JSONArray jArray;
				if (pageType == 2) {
					jArray = json.optJSONArray("recentRecommandSubjects");
				} else {
					jArray = json.optJSONArray("recentAllSubjects");
				}
				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jThumb = jArray.optJSONObject(i);
						// Each item gets the current user id and the shared adapter.
						ThumbData thumbData = new ThumbData(this,
								AccountService.getUserId(), adapter);
						thumbData.createTime = jThumb.optString("createTime");
						thumbData.laudCount = jThumb.optInt("laudCount");
						thumbData.sort = jThumb.optString("sort");
						thumbData.sharedPicId = jThumb
								.optString("sharedPicId");
						thumbData.myLauded = jThumb.optBoolean("myLauded");
						thumbData.authorHeadPicId = jThumb
								.optString("authorHeadPicId");
						thumbData.authorNickName = jThumb
								.optString("authorNickName");
						thumbData.commentsCount = jThumb.optInt("commentsCount");
						thumbData.picId = jThumb.optString("picId");
						thumbData.type = jThumb.optInt("type");
						thumbData.recommendType = jThumb
								.optString("recommendType");
						thumbData.authorId = jThumb.optString("authorId");
						thumbData.thumbId = jThumb.optString("id");
						thumbData.title = jThumb.optString("title");
						thumbData.content = jThumb.optString("content");
						thumbData.linkId = jThumb.optString("linkId");
						thumbData.customerId = jThumb.optString("customerId");
						thumbData.authorV = jThumb.optBoolean("authorV");
						thumbData.address = jThumb.optString("address");
						thumbData.linkName = jThumb.optString("linkName");
						thumbData.followAuthor = jThumb
								.optBoolean("followAuthor");

						// The nested arrays fill the lists already held by the new ThumbData. When
						// a key is missing, optJSONArray gives null and that list is left as it
						// is.
						convertToThumbTag(jThumb.optJSONArray("tags"),
								thumbData.mTagArray);
						convertToThumbComm(jThumb.optJSONArray("cc"),
								thumbData.mCommArray);
						convertToLaudUser(jThumb.optJSONArray("laudUsers"),
								thumbData.mHeadArray);
						mThumbArray.add(thumbData);
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Clears the target and then adds one ThumbLaudUser for each element. A null source or target
	 * returns before clearing, so the target keeps its contents.
	 */
	private void convertToLaudUser(JSONArray jUserArray,
			ArrayList<ThumbLaudUser> userArray) {
		if (jUserArray == null || userArray == null)
			return;
		JSONObject jUser;
		ThumbLaudUser user;
		userArray.clear();
		for (int i = 0; i < jUserArray.length(); i++) {
			jUser = jUserArray.optJSONObject(i);
			user = new ThumbLaudUser();
			user.userId = jUser.optString("id");
			user.headId = jUser.optString("headPicId");
			userArray.add(user);
		}
	}

	/**
	 * Works the same way as convertToLaudUser: one ThumbComment for each element of the "cc"
	 * array, after clearing the target.
	 */
	private void convertToThumbComm(JSONArray jCommArray,
			ArrayList<ThumbComment> commArray) {
		if (jCommArray == null || commArray == null)
			return;

		JSONObject jComm;
		ThumbComment comm;
		commArray.clear();
		for (int i = 0; i < jCommArray.length(); i++) {
			jComm = jCommArray.optJSONObject(i);
			comm = new ThumbComment();
			comm.id = jComm.optString("id");
			comm.content = jComm.optString("content");
			comm.createTime = jComm.optString("createTime");
			comm.validFlag = jComm.optString("validFlag");
			comm.toCustomerName = jComm.optString("toCustomerName");
			comm.subjectId = jComm.optString("subjectId");
			comm.fromCustomerHeadPicId = jComm
					.optString("fromCustomerHeadPicId");
			comm.type = jComm.optString("type");
			comm.fromCustomerName = jComm.optString("fromCustomerName");
			comm.toCustomerHeadPicId = jComm.optString("toCustomerHeadPicId");
			commArray.add(comm);
		}
	}

	/**
	 * Maps "tags" to ThumbTag objects. Missing coordinates become 0 through optInt.
	 */
	private void convertToThumbTag(JSONArray jTagArray,
			ArrayList<ThumbTag> tagArray) {
		if (jTagArray == null || tagArray == null)
			return;

		JSONObject jTag;
		ThumbTag tag;
		tagArray.clear();
		for (int i = 0; i < jTagArray.length(); i++) {
			jTag = jTagArray.optJSONObject(i);
			tag = new ThumbTag();
			tag.id = jTag.optString("id");
			tag.createTime = jTag.optString("createTime");
			tag.customerId = jTag.optString("customerId");
			tag.coordinateX = jTag.optInt("coordinateX");
			tag.coordinateY = jTag.optInt("coordinateY");
			tag.subjectId = jTag.optString("subjectId");
			tag.name = jTag.optString("name");
			tag.picId = jTag.optString("picId");
			tag.type = jTag.optString("type");
			tagArray.add(tag);
		}
	}

	/**
	 * The page number is increased before the request. For example, from page 2 this asks for page
	 * 3, and if that fails the handler sets pageNo back to 2, so the next load-more asks for page
	 * 3 again.
	 */
	PullDownListView.OnLoadMoreListener onLoadMore = new PullDownListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			pageNo++;
			requestData(false);
		}
	};

	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {

		// Goes back to page 1 with the current pageType. Unlike initData, it does not change the
		// tab.
		@Override
		public void onRefresh() {
			pageNo = 1;
			requestData(false);
		}
	};

	// 点击后退
	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};
}
