/*
 * Shows a paged, pull-to-refresh list of subjects fetched for the current account from
 * getSubjectsOfCaredUsers, ten rows per page. When the fragment's data load starts, init wires the
 * list, its two pull listeners and an adapter over mThumbArray, then requests page 1. The first
 * load, refresh and load-more all set or step the shared pageNo and then call
 * updateDataFromService. Its response callback parses the JSON into ThumbData objects and appends
 * them to the list the adapter reads. It then tells the list view which pull action finished.
 */
package com.ixdemex.view.circle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixdemex.R;
import com.ixdemex.common.ui.custom.CustomFragment;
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

public class CircleAttend extends CustomFragment {	
	/**
	 * Backing list shared with the adapter; items are only added or cleared in place, so the
	 * adapter shows the changes after notifyDataSetChanged.
	 */
	ArrayList<ThumbData> mThumbArray;
	
	ThumbListAdapter adapter;
	
	PullDownListView pullList;	
	
	View rootView;
	
	/**
	 * 1-based page last requested; the response callback reads it when the response arrives, not
	 * the value captured when the request was built.
	 */
	int pageNo;	
	// 下拉刷新
	PullDownListView.OnRefreshListener  onRefresh = new PullDownListView.OnRefreshListener() {
		public void onRefresh() { refreshData(); }
	};
	// 上拉加载更多
	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
		public void onLoadMore() { loadMoreData(); }
	};
	
	@Override
	protected RelativeLayout initView(LayoutInflater inflater, ViewGroup container) {		
		return (RelativeLayout)inflater.inflate(R.layout.dd_case_home_layout, container, false);		
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Copies the view held by the superclass into this field so init can find the list inside
		// it.
		rootView = super.rootView;	
		((XetBaseActivity)getActivity()).hiddenLoading();
		
		init();
		
	}
	
	private void init() {
		pullList = (PullDownListView)rootView.findViewById(R.id.pull_list);
        pullList.setDividerHeight(0);
        pullList.setCanLoadMore(true);
        pullList.setCanRefresh(true);
        pullList.setOnRefreshListener(onRefresh);
        pullList.setOnLoadListener(onLoad);
		
		mThumbArray = new ArrayList<ThumbData>();		
		adapter = new ThumbListAdapter(mThumbArray, getActivity());
		pullList.setAdapter(adapter);
		
		// Only the first load shows the progress text; refresh and load-more use the list's own
		// pull indicator instead.
		loadFirstPage();		
	}
	
	private void loadFirstPage() {
		pageNo = 1;
		updateDataFromService(true);	
	}
	
	private void refreshData() {
		pageNo = 1;
		updateDataFromService(false);
	}
	
	private void loadMoreData() {
		// Incremented before the request; if the response code is non-zero the callback steps it
		// back, e.g. 2 becomes 3 and returns to 2, so the next pull asks for page 3 again.
		pageNo++;
		updateDataFromService(false);
	}
	
	private void updateDataFromService(Boolean needLoadShow) {	
		// True only from loadFirstPage; otherwise the activity's loading overlay is hidden instead
		// of showing progress.
		if(needLoadShow) {
			showProgress("正在加载...");
		} else {
			((XetBaseActivity)getActivity()).hiddenLoading();
		}
		
		new AsyHttpReqPackage() {
			public void onResponse(AsyHttpMessage msg) {
				// Clearing before the code check means page 1 results replace the list while later
				// pages append; a non-zero code on page 1 leaves the list empty.
				if(pageNo == 1) {
					mThumbArray.clear();
				}
				
				if(msg.getCode() == 0) {
					updateViewData(msg.getData());	
				}	
				
				// Runs for every response, success or not, so the list redraws and the progress
				// indicator is dismissed either way.
				adapter.notifyDataSetChanged();
				hideProgress();
				
				// Page 1 ends a refresh or the first load; any other page ends a load-more.
				if(pageNo == 1) {					
					pullList.onRefreshComplete();
		        } else {
		        	pullList.onLoadMoreComplete();
		        	if(msg.getCode() != 0) {
		        		pageNo--;
		        	}
		        }
			}
			
		}.setUrl("/socialContactController.do?getSubjectsOfCaredUsers")
		.addParam("userId", AccountService.getUserId())
		.addParam("page", String.valueOf(pageNo))
		.addParam("row", String.valueOf(10))
		.commit();
		
	}
	
	private void updateViewData(String data) {		
		// An empty or null body adds nothing; by then the page-1 clear has already happened.
		if( data == null || data.length() == 0 ) {
			return;
		}
		
		// Any exception stops parsing at that item; items already added stay in the list and the
		// caller still notifies the adapter.
		try {
			JSONObject json = new JSONObject(data);
			// Items are parsed only when success is true and allSubjects is an array; absent
			// fields take the opt defaults of empty string, 0 or false.
			if(json.optBoolean("success")) {
				JSONArray jArray = json.optJSONArray("allSubjects");
				if(jArray != null) {
					for(int i=0; i<jArray.length(); i++) {
						JSONObject jThumb = jArray.optJSONObject(i);
						// Each item is built with the activity, the current user id and the shared
						// adapter.
						ThumbData thumbData = new ThumbData(
								getActivity(), 
								AccountService.getUserId(), 
								adapter);
						
						thumbData.createTime = jThumb.optString("createTime");
						thumbData.laudCount = jThumb.optInt("laudCount");
						thumbData.sort = jThumb.optString("sort");
						thumbData.sharedPicId = jThumb.optString("sharedPicId");
						thumbData.myLauded = jThumb.optBoolean("myLauded");
						thumbData.authorHeadPicId = jThumb.optString("authorHeadPicId");
						thumbData.authorNickName = jThumb.optString("authorNickName");
						thumbData.commentsCount = jThumb.optInt("commentsCount");
						thumbData.picId = jThumb.optString("picId");
						thumbData.type = jThumb.optInt("type");
						thumbData.recommendType = jThumb.optString("recommendType");
						thumbData.authorId = jThumb.optString("authorId");
						thumbData.thumbId = jThumb.optString("id");
						thumbData.title = jThumb.optString("title");
						thumbData.content = jThumb.optString("content");
						thumbData.linkId = jThumb.optString("linkId");
						thumbData.customerId = jThumb.optString("customerId");
						thumbData.authorV = jThumb.optBoolean("authorV");
						thumbData.address = jThumb.optString("address");
						thumbData.linkName = jThumb.optString("linkName");
						thumbData.followAuthor = jThumb.optBoolean("followAuthor");	
						
						// Nested arrays are converted into the item's own collections; a missing
						// array leaves that collection untouched.
						convertToThumbTag(jThumb.optJSONArray("tags"), thumbData.mTagArray);
											
						convertToThumbComm(jThumb.optJSONArray("cc"), thumbData.mCommArray);	
											
						convertToLaudUser(jThumb.optJSONArray("laudUsers"), thumbData.mHeadArray);	
						
						mThumbArray.add(thumbData);
					}		
					
				}
			}			
		} catch (Exception e) {
		}			
	}	
	
	private void convertToLaudUser(JSONArray jUserArray, ArrayList<ThumbLaudUser> userArray) {
		if(jUserArray == null || userArray == null) {
			return;
		}
		
		// Cleared first so the target holds exactly the users from this array.
		userArray.clear();
		for(int x=0; x<jUserArray.length(); x++) {
			JSONObject jUser = jUserArray.optJSONObject(x);
			ThumbLaudUser user = new ThumbLaudUser();
			user.userId = jUser.optString("id");
			user.headId = jUser.optString("headPicId");
			userArray.add(user);
		}			
	}
	
	private void convertToThumbComm(JSONArray jCommArray, ArrayList<ThumbComment> commArray) {
		if(jCommArray == null || commArray == null) {
			return;
		}		
		
		// Same clear-then-fill pattern as convertToLaudUser, mapping each comment object field by
		// field.
		commArray.clear();
		for(int x=0; x<jCommArray.length(); x++) {
			JSONObject jComm = jCommArray.optJSONObject(x);	
			ThumbComment comm = new ThumbComment();						
			comm.id = jComm.optString("id");
			comm.content = jComm.optString("content");
			comm.createTime = jComm.optString("createTime");
			comm.validFlag = jComm.optString("validFlag");
			comm.toCustomerName = jComm.optString("toCustomerName");
			comm.subjectId = jComm.optString("subjectId");
			comm.fromCustomerHeadPicId = jComm.optString("fromCustomerHeadPicId");
			comm.type = jComm.optString("type");
			comm.fromCustomerName = jComm.optString("fromCustomerName");
			comm.toCustomerHeadPicId =jComm.optString("toCustomerHeadPicId");
			commArray.add(comm);
		}			
	}
	
	private void convertToThumbTag(JSONArray jTagArray, ArrayList<ThumbTag> tagArray) {
		if(jTagArray == null || tagArray == null) {
			return;
		}		
		
		// Clear-then-fill again; coordinateX and coordinateY are read as ints, and missing ones
		// become 0.
		tagArray.clear();
		for(int x=0; x<jTagArray.length(); x++) {
			JSONObject jTag = jTagArray.optJSONObject(x);	
			ThumbTag tag = new ThumbTag();				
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
}
