/*
 * Shows a pull-to-refresh, load-more list of location-based posts fetched from the server for the
 * device's longitude and latitude, switchable between two tabs. Tab taps, pull-down and
 * scroll-to-end all lead to requestData, which sends a request tagged with the shared pageNo and
 * pageType after the caller has reset or advanced pageNo. The response handler parses the JSON
 * into ThumbData objects and appends them to mThumbArray, the same list the adapter renders, then
 * tells the list which gesture finished. pageNo and pageType are read again when the response
 * arrives, so their values at that moment decide how it is parsed and completed.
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
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.thumb.ThumbComment;
import com.ixdemex.view.thumb.ThumbData;
import com.ixdemex.view.thumb.ThumbLaudUser;
import com.ixdemex.view.thumb.ThumbListAdapter;
import com.ixdemex.view.thumb.ThumbTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearThumb extends XetBaseActivity{
	
	public TextView jxText;
	public TextView allText;
	
	ThumbListAdapter adapter;
	
	PullDownListView pullList;
	ArrayList<ThumbData> mThumbArray;
	/**
	 * Page counter sent with each request; 1 means the list starts over, and anything higher means
	 * the results are appended.
	 */
	int pageNo = 1;
	int pageRow = 20;
	/**
	 * 2 selects the recommended tab (jxText) and the localRecommandSubjects array; 1 selects the
	 * all tab and the localAllSubjects array.
	 */
	int pageType = 2;
	
	/**
	 * Pulling down restarts the list from page 1.
	 */
	PullDownListView.OnRefreshListener onRefresh = new  PullDownListView.OnRefreshListener() {
		public void onRefresh() {
			refreshData();
		}
	};
	
	/**
	 * Reaching the end of the list fetches the next page.
	 */
	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
		public void onLoadMore() {
			loadData();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_thumb_layout);
		
		init();
		
		// The recommended tab is selected when the screen opens.
		jxText.setSelected(true);
		allText.setSelected(false);
		pageType = 2;
		
		// Only this first load shows the blocking loading indicator; later gestures pass false.
		initData();
	}
	
	private void init(){
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(onBack);
		
		jxText= (TextView) findViewById(R.id.action_head_jx_text);
		allText= (TextView) findViewById(R.id.action_head_all_text);
		// pageType is changed before refreshData so that the request and the parsing of its
		// response both use the new tab.
		findViewById(R.id.action_head_jx).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jxText.setSelected(true);
				allText.setSelected(false);
				pageType = 2;
				refreshData();
			}
		});
		findViewById(R.id.action_head_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jxText.setSelected(false);
				allText.setSelected(true);
				pageType = 1;
				refreshData();
			}
		});
		
		pullList = (PullDownListView) findViewById(R.id.pull_list);
		mThumbArray = new ArrayList<ThumbData>();
		// The adapter holds this list instance, so every later change clears or adds to it in
		// place instead of replacing it.
		adapter = new ThumbListAdapter(mThumbArray,this);
		pullList.setAdapter(adapter);
		
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoad);
		pullList.setCanRefresh(true);
		pullList.setCanLoadMore(true);
		pullList.setDividerHeight(0);
	}
	
	private void initData(){
		mThumbArray.clear();
		pageNo = 1;
		requestData(true);
	}
	private void refreshData() {
		mThumbArray.clear();
		pageNo = 1;
		requestData(false);
	}

	/**
	 * The counter is advanced before the request; the response handler steps it back if that page
	 * fails.
	 */
	private void loadData() {
		pageNo++;
		requestData(false);
	}
	
	/**
	 * load true shows the loading dialog with the given text; false calls showNoLoading instead,
	 * for requests started by a list gesture.
	 */
	private void requestData(Boolean load) {
		
		if(load){
			showLoading("加载中...");
		}else{
			showNoLoading();
		}
		
		// Clearing and notifying here empties the visible list as soon as a page-1 request starts,
		// so rows from the previous tab are not shown while the response is pending.
		if(pageNo == 1){
			mThumbArray.clear();
			adapter.notifyDataSetChanged();
		}
		
		showNoneLayout(false);
		AsyHttpReqPackage httpPackage = new AsyHttpReqPackage(){
			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				// Only code 0 is parsed; on failure the list keeps what it had and shows the empty
				// layout if it holds nothing.
				if(msg.getCode() == 0){
					readData(msg.getData());
				}
				if(mThumbArray.size() == 0){
					showNoneLayout(true);
				}
				adapter.notifyDataSetChanged();
				
				// pageNo decides which completion to signal: page 1 ends a refresh, and any higher
				// page ends a load-more.
				if(pageNo == 1){
					pullList.onRefreshComplete();
				}else{
					pullList.onLoadMoreComplete();
					// A failed load-more rolls the counter back: a failed page 3 leaves pageNo at
					// 2, so the next scroll requests page 3 again.
					if(msg.getCode() != 0){
						pageNo--;
					}
				}
			}
		};
		
		httpPackage.setUrl("/v2/client.do?getLocalSubjectsByTagName")
		.addParam("longitudeStr", String.valueOf(SystemUtil.getLongitude()))
		.addParam("latitudeStr", String.valueOf(SystemUtil.getLatitude()))
		.addParam("myId", AccountService.getUserId())
		.addParam("pageNo", String.valueOf(pageNo))
		.addParam("pageCount", String.valueOf(pageRow))
		.addParam("pageType", String.valueOf(pageType))
		.commit();
		
	}
	
	/**
	 * Parses a response body and appends one ThumbData per array entry to mThumbArray; null or
	 * empty input, or a body without success true, adds nothing.
	 */
	private void readData(String data) {
		if(data == null || data.length() == 0){
			return ;
		}
		try{
			JSONObject json = new JSONObject(data);
			if(json.optBoolean("success")){
				JSONArray jArray;
				// The array is chosen from pageType as it stands when the response is parsed.
				if(pageType == 2 ){
					jArray = json.optJSONArray("localRecommandSubjects");
				}else{
					jArray = json.optJSONArray("localAllSubjects");
				}
				if(jArray != null){
					for(int i=0; i<jArray.length(); i++){
						JSONObject jThumb = jArray.optJSONObject(i);
						ThumbData thumbData = new ThumbData(this,AccountService.getUserId(),adapter);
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
						thumbData.linkName  = jThumb.optString("linkName");
						thumbData.followAuthor  = jThumb.optBoolean("followAuthor");
						
						// Nested arrays fill lists that the ThumbData already owns; a missing
						// array leaves that list untouched.
						convertToThumbTag(jThumb.optJSONArray("tags"),thumbData.mTagArray);
						convertToThumbComm(jThumb.optJSONArray("cc"),thumbData.mCommArray);
						convertToLaudUser(jThumb.optJSONArray("laudUsers"),thumbData.mHeadArray);
						mThumbArray.add(thumbData);
					}
				}
			}
		}catch(Exception e){
		}
	}
	/**
	 * Replaces the contents of userArray with one entry per JSON object; if either argument is
	 * null the list stays as it was. The comment and tag converters below follow the same rule.
	 */
	private void convertToLaudUser(JSONArray jUserArray,ArrayList<ThumbLaudUser> userArray){
		if(jUserArray != null && userArray != null){
			userArray.clear();
			for(int i=0; i<jUserArray.length(); i++){
				JSONObject jUser = jUserArray.optJSONObject(i);
				ThumbLaudUser user = new ThumbLaudUser();
				user.userId = jUser.optString("id");
				user.headId = jUser.optString("headPicId");
				userArray.add(user);
			}
		}
	} 
	private void convertToThumbComm(JSONArray jCommArray,ArrayList<ThumbComment> commArray){
		if(jCommArray != null && commArray != null){
			commArray.clear();
			for(int i=0; i<jCommArray.length(); i++){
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
	}
	private void convertToThumbTag(JSONArray jTagArray,ArrayList<ThumbTag> tagArray){
		if(jTagArray != null && tagArray != null){
			tagArray.clear();
			for(int i=0; i<jTagArray.length(); i++){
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

	
	/**
	 * The back button closes this screen.
	 */
	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

}
