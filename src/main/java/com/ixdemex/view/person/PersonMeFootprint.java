/*
 * Shows the current user's own posts in a pull-down list that pages through the server's results.
 * onCreate starts on page 1 with 10 rows, wires the list's refresh and load-more listeners, then
 * initData fetches the first page behind a loading overlay. Refresh resets the page to 1 and
 * load-more moves to the next page, and both go through requestData. Its response callback parses
 * each entry of "subjects" into a ThumbData appended to the list the adapter renders. It then
 * tells the list whether a refresh or a load-more has finished, and steps the page back if a later
 * page brought no data.
 */
package com.ixdemex.view.person;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.thumb.ThumbComment;
import com.ixdemex.view.thumb.ThumbData;
import com.ixdemex.view.thumb.ThumbLaudUser;
import com.ixdemex.view.thumb.ThumbListAdapter;
import com.ixdemex.view.thumb.ThumbTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonMeFootprint extends Activity {
	/**
	 * Created lazily by the first request that asks for the overlay, then reused for later
	 * requests.
	 */
	Loading loading = null;
	
	PullDownListView pullList;
	ThumbListAdapter adapter;
	/**
	 * The same list instance is handed to the adapter; readData appends to it and requestData
	 * clears it, and each change is followed by notifyDataSetChanged so the list redraws.
	 */
	ArrayList<ThumbData> mThumbArray;
	
	private RelativeLayout loadLayout;
	/**
	 * One-based page number sent as "page"; it also decides whether a response completes a refresh
	 * (page 1) or a load-more (any later page).
	 */
	private int pageNo;
	private int pageRow;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_me_foot_print_layout);
		
		// Set before init and initData because requestData reads both values.
		pageNo = 1;
		pageRow= 10;
		
		init();
		initData();
	}
	
	private void init(){
		loadLayout = (RelativeLayout) findViewById(R.id.load_layout);
		
		Button button = (Button) findViewById(R.id.back);
		button.setOnClickListener(onBack);
		
		pullList = (PullDownListView) findViewById(R.id.pull_list);
		mThumbArray  = new ArrayList<ThumbData>();
		adapter = new ThumbListAdapter(mThumbArray,this);
		
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoad);
		pullList.setCanLoadMore(true);
		pullList.setCanRefresh(true);
		pullList.setAdapter(adapter);
		pullList.setDividerHeight(0);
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
	
	private void loadData(){
		// Example: after the first page, pageNo goes from 1 to 2 and page 2 is requested; if the
		// response has no data, onResponse steps back to 1, so the next load-more asks for page 2
		// again.
		pageNo += 1;
		requestData(false);
	}
	
	private void refreshData(){
		pageNo = 1;
		// Passes false, so no overlay is shown; the list is still cleared in requestData because
		// pageNo is 1.
		requestData(false);
	}
	
	private void initData(){
		pageNo = 1;
		// The only caller that passes true and shows the loading overlay.
		requestData(true);
	}
	
	View.OnClickListener onBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Appends nothing unless "success" is true; each element of "subjects" becomes one ThumbData
	 * added at the end, and absent fields fall back to the opt defaults ("", 0, false). An
	 * exception stops the loop, and entries already added stay in the list.
	 */
	private void readData(String data){
		if(data == null || data.length() == 0){
			return;
		}
		
		try {
			JSONObject json = new JSONObject(data);
			if(json.optBoolean("success")){
				JSONArray jArray = json.optJSONArray("subjects");
				if(jArray != null){
					for(int i = 0;i<jArray.length();i++){
						JSONObject jThumb = jArray.optJSONObject(i);
						// Each item is bound to this activity, the current user id and the shared
						// adapter.
						ThumbData thumbData = new ThumbData(this,
								AccountService.getUserId(), adapter);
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
						
						// The nested arrays replace the contents of the item's own lists; a
						// missing array leaves that list as the constructor made it.
						convertToThumbTag(jThumb.optJSONArray("tags"), thumbData.mTagArray);
						convertToThumbComm(jThumb.optJSONArray("cc"), thumbData.mCommArray);
						convertToLaudUser(jThumb.optJSONArray("laudUsers"), thumbData.mHeadArray);
	        			mThumbArray.add(thumbData);
					}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Returns without touching the target if either argument is null; otherwise clears it and adds
	 * one entry per JSON element. The two converters below follow the same rule.
	 */
	private void convertToLaudUser(JSONArray jUserArray,ArrayList<ThumbLaudUser> userArray){
		if(jUserArray == null || userArray == null){
			return;
		}
		
		userArray.clear();
		for(int i = 0;i<jUserArray.length();i++){
			JSONObject jUser = jUserArray.optJSONObject(i);
			ThumbLaudUser user = new ThumbLaudUser();
			
			user.userId = jUser.optString("id");
			user.headId = jUser.optString("headPicId");
			userArray.add(user);
		}
	}
	
	private void convertToThumbComm(JSONArray jCommArray,ArrayList<ThumbComment> commArray){
		if(jCommArray == null || commArray == null){
			return;
		}
		
		commArray.clear();
		for(int i = 0;i<jCommArray.length();i++){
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
	
	private void convertToThumbTag(JSONArray jTagArray,ArrayList<ThumbTag> tagArray){
		if(jTagArray == null || tagArray == null){
			return;
		}
		
		tagArray.clear();
		for(int i = 0;i<jTagArray.length();i++){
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
	
	private void requestData(Boolean load){
		if(load){
			if(loading == null){
				loading = new Loading(this);
			}
			loading.show(loadLayout, "加载中...");
		}
		
		// The list is emptied as soon as page 1 is requested, and the adapter is notified at once.
		if(pageNo == 1){
			mThumbArray.clear();
			adapter.notifyDataSetChanged();
		}
		
		AsyHttpReqPackage reqMaker = new AsyHttpReqPackage() {

            @Override
            public void onResponse(AsyHttpMessage msg) {
                // When no data came back, the message carried by the response is shown instead.
                if (msg.getData() != null) {
                    readData(msg.getData());
                } else {
                    Toast.makeText(PersonMeFootprint.this,
                            msg.getMsg(), 1000).show();
                }
                
                if(loading != null){
                	loading.hide();
                }
                
                // Runs on failure too, so a list cleared for page 1 is redrawn empty rather than
                // left stale.
                adapter.notifyDataSetChanged();
                if(pageNo == 1){
					pullList.onRefreshComplete();
				}
				else{
					pullList.onLoadMoreComplete();
				}
				if(msg.getData() == null && pageNo > 1) pageNo--;
            }
        };

		// The current user's id is sent both as the profile being viewed and as the viewer.
		reqMaker
				.setUrl("/socialContactController.do?getUserFullInfoById")
				.addParam("userId", AccountService.getUserId())
				.addParam("myId", AccountService.getUserId())
				.addParam("page", String.valueOf(pageNo))
				.addParam("row", String.valueOf(pageRow))
				.commit();
	}

	
}
