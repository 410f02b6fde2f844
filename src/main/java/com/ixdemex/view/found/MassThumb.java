/*
 * Shows one pull-to-refresh, paged list of posts loaded from a different endpoint, with no tabs.
 * onCreate sets up the views and loads page 1. The pull listeners move pageNo and call
 * requestData, and each async response appends parsed ThumbData objects to the list the adapter
 * shows. Load-more opens only after a page-1 response, and a failed later page lowers pageNo so
 * that it is asked for again.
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

public class MassThumb extends XetBaseActivity {

	PullDownListView pullList;

	/**
	 * One-based number of the page last requested. The load-more listener increases it, refresh
	 * resets it, and the response handler lowers it after a failed later page.
	 */
	private int pageNo;
	private final int rowCount = 10;
	ThumbListAdapter adapter;
	/**
	 * This list is shared with the adapter by reference; readData appends to it, and each change
	 * needs notifyDataSetChanged.
	 */
	ArrayList<ThumbData> mThumbArray;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mass_thumb_layout);

		init();
		initData();
	}
	
	private void init(){
		
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("精华");
		
		Button backButton = (Button)findViewById(R.id.back);
		backButton.setOnClickListener(onBack);
		
		pullList = (PullDownListView) findViewById(R.id.pull_list);
		mThumbArray = new ArrayList<ThumbData>();
		adapter = new ThumbListAdapter(mThumbArray, this);
		pullList.setAdapter(adapter);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoadMore);
		// This stays off until the response handler sees a page-1 reply.
		pullList.setCanLoadMore(false);
		pullList.setCanRefresh(true);
		pullList.setDividerHeight(0);
	}
	
	/**
	 * The list is not cleared here, because requestData empties it whenever pageNo is 1.
	 */
	private void initData(){
		pageNo = 1;
		requestData(true);
	}

	/**
	 * True shows the loading message; the pull listeners pass false.
	 */
	private void requestData(Boolean load) {
		if (load)
			showLoading("加载中...");
		else
			showNoLoading();
		// At page 1 the items are dropped right away, so a refresh replaces the list instead of
		// adding to it.
		if (pageNo == 1) {
			mThumbArray.clear();
			adapter.notifyDataSetChanged();
		}
		showNoneLayout(false);
		(new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				// Any code other than 0 skips parsing but still hides the loading state and
				// finishes the pull gesture.
				if (msg.getCode() == 0)
					readData(msg.getData());
				// The empty layout is shown if nothing is in the list after this response, which
				// covers a failed or empty first page.
				if (mThumbArray.size() == 0)
					showNoneLayout(true);
				adapter.notifyDataSetChanged();
				if (pageNo == 1) {
					pullList.onRefreshComplete();
					pullList.setCanLoadMore(true);
				} else {
					// For example, if a load-more raised pageNo to 4 and the request failed,
					// pageNo goes back to 3 so the next load-more asks for 4 again.
					if (msg.getCode() != 0)
						pageNo--;
					pullList.onLoadMoreComplete();
				}
			}

		}).setUrl("/socialContactController.do?findMostLaudSubject")
				.addParam("page", String.valueOf(pageNo))
				.addParam("row", String.valueOf(rowCount))
				.addParam("myId", AccountService.getUserId()).commit();
	}

	/**
	 * Reads the "subjects" array of a JSON object whose "success" flag is true and appends one
	 * ThumbData for each element. A parse exception is ignored, and items added before it are
	 * kept.
	 */
	private void readData(String data) {
		if (data == null || data.length() == 0)
			return;
		try {
			JSONObject json = new JSONObject(data);
			if (json.optBoolean("success")) {
				JSONArray jArray = json.optJSONArray("subjects");
				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jThumb = jArray.optJSONObject(i);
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
						thumbData.commentsCount = jThumb
								.optInt("commentsCount");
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

						// When a nested array is missing, that list in the ThumbData is left
						// untouched.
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
	 * The target is cleared and then filled from the array; a null array or list returns with the
	 * target unchanged.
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
	 * One ThumbComment is built for each element of "cc", replacing whatever the target held.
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
	 * Each tag keeps its integer coordinates, which are 0 when the key is absent.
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
	 * The page is moved forward before the request, and the response handler moves it back if the
	 * request fails.
	 */
	PullDownListView.OnLoadMoreListener onLoadMore = new PullDownListView.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			pageNo++;
			requestData(false);
		}
	};

	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {

		// This restarts from page 1; requestData then clears the list before sending the request.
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
