/*
 * Shows a paged, pull-to-refresh list of posts for the tag name held by the hosting TagHome
 * activity. The initial load and a refresh ask for page 1, while load-more advances pageNo.
 * requestData then sends the tag name, user id, page number and a page size of 20 to the server.
 * Each reply is parsed by updateViewData into ThumbData rows, whose nested tags, comments and laud
 * users are filled by the three convert methods, and the rows are appended to mThumbArray, which
 * the adapter shares. The reply handler then restores pageNo on failure, shows the empty layout
 * when no rows remain and stops the matching pull indicator.
 */
package com.ixdemex.view.found.tag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdemex.R;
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

public class ListFragment extends TagFragment {
	private View parentView;
	PullDownListView pullList;
	ThumbListAdapter thumbAdapter;
	/**
	 * Backing list shared with thumbAdapter; rows are only added or cleared in the reply path, and
	 * the adapter is notified after each reply.
	 */
	ArrayList<ThumbData> mThumbArray;
	/**
	 * The hosting activity, cast in onCreateView; it supplies the tag name and the loading and
	 * empty-state views, and the cast fails inside any other activity.
	 */
	TagHome tagHome;
	
	String tagName;
	/**
	 * 1-based page number of the current or next request; every request sends its value at the
	 * moment it is built.
	 */
	int pageNo;
	int pageRow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		parentView = inflater.inflate(R.layout.tag_list_layout, null);
		// The cast has to come before initData, whose request reads tagName and drives tagHome's
		// loading views.
		tagHome = (TagHome)getActivity();
		tagName = tagHome.tagName;
		pageNo = 1;
		pageRow = 20;
		tagHome.showNoneLayout(false);
		
		// init must run before initData, because the reply writes into mThumbArray and notifies
		// thumbAdapter, both of which are created in init.
		init();
		initData();
		return parentView;
	}

	private void init(){
		pullList = (PullDownListView)parentView.findViewById(R.id.pull_list);
		
		mThumbArray = new ArrayList<ThumbData>();
		thumbAdapter = new ThumbListAdapter(mThumbArray, getActivity());
		pullList.setAdapter(thumbAdapter);
		// Both gestures are enabled: a pull-down refresh goes through refreshData, and load-more
		// goes through loadData.
		pullList.setCanLoadMore(true);
		pullList.setCanRefresh(true);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoad);
		pullList.setDividerHeight(0);
	}

	private void initData(){
	    // Same steps as refreshData, so the first load and a refresh behave identically.
	    pageNo = 1;
	    requestData(true);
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

    private void refreshData(){
	    pageNo = 1;
	    requestData(true);
	}

	private void loadData(){
	    // pageNo advances before the request and steps back only after a failed reply, not after
	    // an empty one, so after an empty page the next load-more asks for the page after it.
	    pageNo++;
	    requestData(false);
	}

	/**
	 * load is true for page-1 requests (the initial load and a refresh), which show the loading
	 * overlay with a message; load-more passes false and gets showNoLoading instead.
	 */
	private void requestData(Boolean load){
	    final int reqPage = pageNo;
	    if (load)
			tagHome.showLoading("加载中...");
	    else
	        tagHome.showNoLoading();
	    
        // The empty layout stays hidden while a request runs and is shown again only if the reply
        // leaves the list empty.
        tagHome.showNoneLayout(false);
		// The request is built and committed at once, so the pageNum parameter below carries the
		// same value as reqPage.
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
			    // The list is cleared when the reply arrives, not when the request is sent, so the
			    // old rows stay visible until then. The page number is taken when the request is
			    // sent, so each reply is handled for the gesture that started it.
			    if (reqPage == 1)
			        mThumbArray.clear();
			    
				tagHome.hiddenLoading();
				// Code 0 means the reply arrived; otherwise a failed load-more gives its page
				// back, but only while no later gesture has changed pageNo. Example: pageNo goes
				// from 2 to 3, page 3 fails, and pageNo returns to 2, so the next load-more asks
				// for 3 again; if a refresh had reset pageNo to 1 in the meantime, it stays 1.
				if (msg.getCode() == 0)
					updateViewData(msg.getData());
				else if (reqPage > 1 && pageNo == reqPage)
					pageNo--;
				
				// Checked after parsing, so a refresh that returns no rows, or that fails after
				// the clear, shows the empty layout.
				if (mThumbArray.size() == 0)
				    tagHome.showNoneLayout(true);
				    
				thumbAdapter.notifyDataSetChanged();
				
				// Picks the indicator to stop from the page that was requested, not from pageNo,
				// which may have moved since.
				if (reqPage == 1)
				    pullList.onRefreshComplete();
				else
				    pullList.onLoadMoreComplete();
			}
		}
		.setUrl("/socialContactController.do?getSubjectsByTagName")
		.addParam("tagName", tagName)
		.addParam("myId", AccountService.getUserId())
		.addParam("pageNum", String.valueOf(pageNo))
		.addParam("pageRow", String.valueOf(pageRow))
		.commit();
	}
	
	/**
	 * Appends one ThumbData for each element of the subjects array when success is true; it never
	 * clears the list, so page 2 rows follow page 1 rows. Any exception, for example from an
	 * element that is not an object, ends parsing without notice and keeps the rows already added.
	 */
	private void updateViewData(String data) {
		// Null or empty data adds nothing, and the caller's size check then decides whether the
		// empty layout appears.
		if (data == null || data.length() == 0)
			return;
		
		try {
			JSONObject json = new JSONObject(data);
			if (json.optBoolean("success") == true){
				JSONArray jArray = json.optJSONArray("subjects");
				if (jArray != null) {
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jThumb = jArray.optJSONObject(i);
						ThumbData thumbData = new ThumbData(getActivity(), AccountService.getUserId(), thumbAdapter);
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
						// The post's own id is read from the key id.
						thumbData.thumbId = jThumb.optString("id");
						thumbData.title = jThumb.optString("title");
						thumbData.content = jThumb.optString("content");
						thumbData.linkId = jThumb.optString("linkId");
						thumbData.customerId = jThumb.optString("customerId");
						thumbData.authorV = jThumb.optBoolean("authorV");
						thumbData.address = jThumb.optString("address");
						thumbData.linkName = jThumb.optString("linkName");
						thumbData.followAuthor = jThumb.optBoolean("followAuthor");
	
						// The nested arrays fill lists that the ThumbData already owns; a missing
						// array leaves that list as the constructor made it.
						convertToThumbTag(jThumb.optJSONArray("tags"), thumbData.mTagArray);
						convertToThumbComm(jThumb.optJSONArray("cc"), thumbData.mCommArray);
						convertToLaudUser(jThumb.optJSONArray("laudUsers"), thumbData.mHeadArray);
						
						mThumbArray.add(thumbData);
					}
				}
			}
		}catch (Exception e) {
		}
	}
	
	/**
	 * Replaces the contents of userArray with one entry per element, keeping only id as userId and
	 * headPicId as headId; a null argument on either side leaves the list unchanged.
	 */
	private void convertToLaudUser(JSONArray jUserArray, ArrayList<ThumbLaudUser> userArray){
		if (jUserArray == null || userArray == null)
			return;
		
		userArray.clear();
        for (int i = 0; i < jUserArray.length(); i++){	            	
        	JSONObject jUser = jUserArray.optJSONObject(i);
        	ThumbLaudUser user = new ThumbLaudUser();
        	user.userId = jUser.optString("id");
        	user.headId = jUser.optString("headPicId");
        	userArray.add(user);
        }
	}

	/**
	 * Same clear-then-fill pattern for comments, which the caller reads from the key cc; each
	 * element becomes one ThumbComment with ten string fields.
	 */
	private void convertToThumbComm(JSONArray jCommArray, ArrayList<ThumbComment> commArray){
		if (jCommArray == null || commArray == null)
			return;
		
		commArray.clear();
        for (int i = 0; i < jCommArray.length(); i++){	            	
        	JSONObject jComm = jCommArray.optJSONObject(i);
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
        	comm.toCustomerHeadPicId = jComm.optString("toCustomerHeadPicId");
        	commArray.add(comm);
        }
	}
	
	/**
	 * Same clear-then-fill pattern for tags; coordinateX and coordinateY are read as ints and
	 * become 0 when absent.
	 */
	private void convertToThumbTag(JSONArray jTagArray, ArrayList<ThumbTag> tagArray){
		if (jTagArray == null || tagArray == null)
			return;
		
		tagArray.clear();
        for (int i = 0; i < jTagArray.length(); i++){	            	
        	JSONObject jTag = jTagArray.optJSONObject(i);
        	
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
