/*
 * Shows the subjects posted under one tag as a pull-down list with a header, fetching them page by
 * page from the server and turning each JSON record into a ThumbData row. A refresh (header tab
 * click or pull gesture) resets to page 1, bumps refreshSeq and clears the list, while load-more
 * advances pageNo. requestData sends the request, and its callback drops responses sent before the
 * latest refresh. Otherwise the callback parses through updateViewData and the convertTo helpers,
 * notifies the adapter and ends the list's refresh or load-more indicator. mThumbArray is shared
 * with thumbAdapter, and each change to it is followed by notifyDataSetChanged.
 */
package com.ixdemex.view.found.action;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.domain.TagIntroduction;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.ActionPullDownList;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.thumb.ThumbComment;
import com.ixdemex.view.thumb.ThumbData;
import com.ixdemex.view.thumb.ThumbLaudUser;
import com.ixdemex.view.thumb.ThumbListAdapter;
import com.ixdemex.view.thumb.ThumbTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionListFragment extends Fragment {
	private View parentView;
	
	ActionPullDownList pullList;
	ActionHead actionHead;
	
	Loading loading = null;
	
	RelativeLayout loadLayout;
	
	ArrayList<ThumbData> mThumbArray;
	ThumbListAdapter thumbAdapter;
	
	TagIntroduction introduction;
	
	// 2: recommended subjects, 1: all subjects
	int pageType = 2;
	/**
	 * Page that requestData sends as pageNum; starts at 1 and goes back to 1 on every refresh.
	 */
	int pageNo;
	/**
	 * Rows asked for per page.
	 */
	int pageRow;
	/**
	 * Advanced on every refresh. A response whose request started before the latest refresh is
	 * ignored apart from ending its own indicator.
	 */
	int refreshSeq;
	
	/**
	 * The framework rebuilds the fragment with this one after a rotation or a restart; the
	 * arguments give the tag back.
	 */
	public ActionListFragment(){
		this(null);
	}

	public ActionListFragment(TagIntroduction introduction){
		this.introduction = introduction;
		// Paging starts at page 1 with 20 rows; the no-argument constructor gets the same values
		// through this(null).
		this.pageNo = 1;
		this.pageRow = 20;
		Bundle args = new Bundle();
		args.putSerializable("action", introduction);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		parentView = inflater.inflate(R.layout.action_fragment_layout, null);
		// init and every request depend on this value; requestData reads introduction.tagName, so
		// it must be non-null by then.
		introduction = (TagIntroduction) getArguments().getSerializable("action");
		
		init();
		
		return parentView;
	}

	private void init() {
		loadLayout = (RelativeLayout)parentView.findViewById(R.id.load_layout);
		
		actionHead = new ActionHead(getActivity());
		actionHead.updateData(this.introduction);
		// The header's three click hooks are the listeners below: jxClick and allClick switch
		// pageType and refresh, and arrowClick resizes the list header.
		actionHead.jxClick = onJXClick;
		actionHead.allClick = onAllClick;
		actionHead.arrowClick = onArrowClick;
		mThumbArray = new ArrayList<ThumbData>();
		// The adapter wraps mThumbArray itself, so rows added to that list appear after
		// notifyDataSetChanged.
		thumbAdapter = new ThumbListAdapter(mThumbArray, getActivity());
		
		pullList = (ActionPullDownList)parentView.findViewById(R.id.pull_list);
		pullList.addActionHead(actionHead);
		pullList.setAdapter(thumbAdapter);
		pullList.setCanLoadMore(true);
		pullList.setCanRefresh(true);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoad);
		pullList.setDividerHeight(0);
		actionHead.showJX();
	}
	
	private void loadPic() {
		
	}
	
	private void initData(){
		
		pageNo = 1;
		
		actionHead.infoLayout.postDelayed(new Runnable() {
			public void run() {
				requestData(true);
			}
		}, 29);
	}
	
	/**
	 * Bumping refreshSeq before sending marks every request still in flight as stale. Clearing the
	 * list first keeps the new page 1 from being appended after old rows.
	 */
	private void refreshData(){
		pageNo = 1;
		refreshSeq ++;
		mThumbArray.clear();
		thumbAdapter.notifyDataSetChanged();
		requestData(true);
	}
	
	/**
	 * pageNo is advanced before the request, and lowered again when a load-more fails.
	 */
	private void loadData(){
		pageNo ++;
		// Passing false skips the loading overlay; the callback ends the list's load-more state
		// instead.
		requestData(false);
	}
	
	/**
	 * Sends one page request for the current tag, pageType, pageNo and pageRow. When load is true
	 * it shows the full-area loading overlay, which is created once and then reused. reqPageNo and
	 * reqSeq capture the page and refresh generation at send time, because the callback runs
	 * later, after pageNo or refreshSeq may have changed.
	 */
	private void requestData(Boolean load){
		if (load){
			if (loading == null){
				loading = new Loading(getActivity());
			}
			loading.show(loadLayout, "加载中...");
		}
		
		final int reqPageNo = pageNo;
		final int reqSeq = refreshSeq;
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				// A refresh happened after this request was sent. Only the indicator this request
				// started is ended and nothing is parsed, because updateViewData reads the current
				// pageType and would mix old rows into the new list.
				if (reqSeq != refreshSeq){
					if (reqPageNo == 1){
						pullList.onRefreshComplete();
					}else{
						pullList.onLoadMoreComplete();
					}
					return;
				}
				// A null body means the request failed; its message text is shown and no rows are
				// added.
				if (msg.getData() != null){
					updateViewData(msg.getData());
				}else{
					Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
				}
				if (loading != null){
					loading.hide();
				}
				
				thumbAdapter.notifyDataSetChanged();
				
				// Page 1 only comes from a refresh and higher pages only from load-more, so
				// reqPageNo picks which indicator to end.
				if (reqPageNo == 1){
					pullList.onRefreshComplete();
				}else{
					pullList.onLoadMoreComplete();
					// A failed load-more undoes the advance made in loadData. Example: pageNo is
					// 2, load-more makes it 3, the request fails and pageNo returns to 2, so the
					// next pull asks for page 3 again.
					if (msg.getData() == null){
						pageNo --;
					}
				}
			}
		}.setUrl("/v2/client.do?getSubjectsByTagName")
		 .addParam("tagName", introduction.tagName)
		 .addParam("myId", AccountService.getUserId())
		 .addParam("pageNum", String.valueOf(pageNo))
		 .addParam("pageRow", String.valueOf(pageRow))
		 .addParam("pageType", String.valueOf(pageType))
		 .commit();
	}
	
	/**
	 * Appends one ThumbData per element of the subject array to mThumbArray and leaves notifying
	 * the adapter to the caller. Nothing is added when the body is empty, success is false or the
	 * array is absent. An exception during parsing ends the loop and keeps the rows already added.
	 */
	private void updateViewData(String data){
		if ((data != null) && (data.length() != 0)){
		    try {
		    	JSONObject json = new JSONObject(data);
		    	if (json.optBoolean("success")){
		    		JSONArray jArray;
		    		// The key follows pageType at parse time; the refreshSeq check in the callback
		    		// keeps responses meant for the other type from reaching here.
		    		if (pageType == 2){
		    			jArray = json.optJSONArray("recommandSubjects");
		    		}else{
		    			jArray = json.optJSONArray("allSubjects");
		    		}
		    		if (jArray != null){
		    			for (int i = 0; i < jArray.length(); i ++){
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
		    				thumbData.thumbId = jThumb.optString("id");
		    				thumbData.title = jThumb.optString("title");
		    				thumbData.content = jThumb.optString("content");
		    				thumbData.linkId = jThumb.optString("linkId");
		    				thumbData.customerId = jThumb.optString("customerId");
		    				thumbData.authorV = jThumb.optBoolean("authorV");
		    				thumbData.address = jThumb.optString("address");
		    				thumbData.linkName = jThumb.optString("linkName");
		    				thumbData.followAuthor = jThumb.optBoolean("followAuthor");
		    				
		    				// Nested arrays fill lists that the ThumbData already holds; a missing
		    				// key leaves that list unchanged.
		    				convertToThumbTag(jThumb.optJSONArray("tags"), thumbData.mTagArray);
		    				convertToThumbComm(jThumb.optJSONArray("cc"), thumbData.mCommArray);
		    				convertToLaudUser(jThumb.optJSONArray("laudUsers"), thumbData.mHeadArray);
		    				
		    				mThumbArray.add(thumbData);
		    			}
		    		}
		    	}
		    } catch (Exception ex) {

		    }
		}
	}
	
	/**
	 * Clears userArray and refills it from the JSON list, so repeated calls replace entries rather
	 * than append them. If either argument is null, nothing changes.
	 */
	private void convertToLaudUser(JSONArray jUserArray, ArrayList<ThumbLaudUser> userArray){
		if ((jUserArray != null) && (userArray != null)){
			userArray.clear();
			for (int i = 0; i < jUserArray.length(); i ++){
				JSONObject jUser = jUserArray.optJSONObject(i);
				ThumbLaudUser user = new ThumbLaudUser();
				user.userId = jUser.optString("id");
				user.headId = jUser.optString("headPicId");
				userArray.add(user);
			}
		}
	}
	
	/**
	 * Same clear-and-refill rule as convertToLaudUser, copying each comment object field by field.
	 */
	private void convertToThumbComm(JSONArray jCommArray, ArrayList<ThumbComment> commArray){
		if ((jCommArray != null) && (commArray != null)){
			commArray.clear();
			for (int i = 0; i < jCommArray.length(); i ++){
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
	
	/**
	 * Same rule for tags. coordinateX and coordinateY are read with optInt, so a missing value
	 * becomes 0.
	 */
	private void convertToThumbTag(JSONArray jTagArray, ArrayList<ThumbTag> tagArray){
		if ((jTagArray != null) && (tagArray != null)){
			tagArray.clear();
			for (int i = 0; i < jTagArray.length(); i ++){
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
	 * Requires the host activity to be an ActionDetail, whose changeGridFragment it calls.
	 */
	android.view.View.OnClickListener onGridClick = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			((ActionDetail)getActivity()).changeGridFragment();
		}
	};
	
	/**
	 * Both tab listeners set pageType before refreshData, so the new request and the parsing of
	 * its response both use the chosen type.
	 */
	android.view.View.OnClickListener onJXClick = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			pageType = 2;
			refreshData();
		}
	};
	
	android.view.View.OnClickListener onAllClick = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			pageType = 1;
			refreshData();
		}
	};
	
	/**
	 * Only resizes the list header; no data is requested.
	 */
	android.view.View.OnClickListener onArrowClick = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			pullList.updateHeadSize();
		}
	};

	/**
	 * Pull-to-refresh and load-more from the list map onto refreshData and loadData, the same
	 * paths the header tabs use.
	 */
	ActionPullDownList.OnRefreshListener onRefresh = new ActionPullDownList.OnRefreshListener() {
        public void onRefresh() {
        	refreshData();
        }
    };
    
    ActionPullDownList.OnLoadMoreListener onLoad = new ActionPullDownList.OnLoadMoreListener() {
    	public void onLoadMore() {
    		loadData();
        }
    };
}
