/*
 * Shows a paged list of activities fetched from the findActivities endpoint, with pull-to-refresh
 * and load-more on a PullDownListView. Refresh and the first load both reset pageNo to 1, and
 * load-more increments it. All of them funnel into updateDataFromService, which empties the list
 * for page 1, sends page and row, and on response appends parsed rows through updateViewData.
 * mArray is shared with the adapter and is changed in place. A page that returns no new rows rolls
 * pageNo back.
 */
package com.ixdemex.view.found;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.domain.TagIntroduction;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.PullDownListView.OnLoadMoreListener;
import com.ixdemex.utils.PullDownListView.OnRefreshListener;
import com.ixdemex.view.found.action.ActionSimpleAdapter;
import com.ixdemex.view.found.action.ActionSimpleData;
import com.ixdemex.view.loading.Loading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoundAction extends Activity {
	
	ActionSimpleAdapter adapter;
	ArrayList<ActionSimpleData> mArray;
	PullDownListView pullList;
	/**
	 * Page to request, counted from 1; set to 1 by refresh and the first load, raised by load-more
	 * and lowered again when a load-more adds nothing.
	 */
	int pageNo;
	/**
	 * Sent as the row parameter on every request; fixed at 20 in onCreate.
	 */
	int pageRow;
	/**
	 * Created on the first request that asks for the overlay and reused afterwards.
	 */
	Loading loading = null;
	private RelativeLayout loadLayout;
	OnLoadMoreListener onLoad = new OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			loadData();
		}
	};
	OnRefreshListener onRefresh = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			refreshData();
		}
	};
	
	OnClickListener onBack = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FoundAction.this.finish();
		}
	};
	
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_list_layout);
		pageRow=20;
		// init must run first: it creates mArray and the adapter, which updateDataFromService clears
		// and the response fills.
		init();
		initData();
	}
	

	private void init(){
		loadLayout = (RelativeLayout) FoundAction.this.findViewById(R.id.load_layout);
		Button button = (Button)findViewById(R.id.back);
		button.setOnClickListener(onBack);
		pullList = (PullDownListView)findViewById(R.id.pull_list);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoad);
		pullList.setCanLoadMore(true);
		pullList.setCanRefresh(true);
		mArray = new ArrayList<ActionSimpleData>();
		adapter = new ActionSimpleAdapter(mArray,FoundAction.this);
		pullList.setAdapter(adapter);
		pullList.setDividerHeight(0);
	}
	
	private void refreshData(){
		pageNo=1;
		updateDataFromService(false);
	}
	
	private void initData(){
		pageNo=1;
		updateDataFromService(true);
	}
	
	private void loadData(){
		pageNo++;
		updateDataFromService(false);
	}
	
	/**
	 * needLoadShow is true only for the first load from onCreate; pull gestures rely on the list's
	 * own indicator. A page-1 request empties mArray before sending and tells the adapter at once,
	 * so old rows vanish while the request is pending.
	 */
	private void updateDataFromService(Boolean needLoadShow){
		if(needLoadShow){
			if (loading == null){
				loading = new Loading(FoundAction.this);
			}
			loading.show(loadLayout, "加载中...");
		}
		if(pageNo==1){
			mArray.clear();
			adapter.notifyDataSetChanged();
		}
		new AsyHttpReqPackage(){
			@Override
			public void onResponse(AsyHttpMessage msg) {
				// Captured before parsing so the response handler can tell whether this page added
				// any rows.
				int sizeBefore = mArray.size();
				if(msg.getData()!= null){
					updateViewData(msg.getData());
				}else{
					Toast.makeText(FoundAction.this,msg.getMsg(), 1000).show();
				}
				if(loading!=null){
				loading.hide();
				}
				adapter.notifyDataSetChanged();
				// Completes whichever gesture matches the request kind. Example: pageNo is 3, the
				// response adds no rows, pageNo returns to 2, so the next load-more asks for page
				// 3 again.
				if(pageNo==1){
					pullList.onRefreshComplete();
				}else{
				pullList.onLoadMoreComplete();
				if(mArray.size()==sizeBefore){
					pageNo--;
				}
				}
			}
		}.setUrl("/socialContactController.do?findActivities")
		.addParam("page", String.valueOf(pageNo))
		.addParam("row", String.valueOf(pageRow))
		.commit();
	}
	
	/**
	 * Appends one row per entry of the activities array and never clears mArray itself. Any
	 * exception ends parsing silently and keeps the rows added before it.
	 */
	private void updateViewData(String data){
		if(data==null || data.length()==0) return ;
		try{
			JSONObject jObject = new JSONObject(data);
			JSONArray jActivityArray = jObject.optJSONArray("activities");
			if(jActivityArray!=null){
				for(int i=0;i<jActivityArray.length();i++){
					JSONObject jTag = jActivityArray.optJSONObject(i);
					TagIntroduction tag = new TagIntroduction();
					tag.createTime = jTag.optString("createTime");
					tag.previewPicId = jTag.optString("previewPicId");
					tag.sort = jTag.optString("sort");
					tag.picId = jTag.optString("picId");
					tag.type = jTag.optString("type");
					tag.endTime = jTag.optString("endTime");
					tag.tagId = jTag.optString("tagId");
					tag.endTimeStr = jTag.optString("endTimeStr");
					tag.id = jTag.optString("id");
					tag.startTime = jTag.optString("startTime");
					tag.startTimeStr = jTag.optString("startTimeStr");
					tag.description = jTag.optString("description");
					tag.tagName = jTag.optString("tagName");
					tag.tagCount = jTag.optString("tagCount");
					tag.canJoin = jTag.optBoolean("canJoin");
					ActionSimpleData action = new ActionSimpleData(tag,this);
					mArray.add(action);
				}
			}
		}catch(Exception e){
			
		}
	}
}
