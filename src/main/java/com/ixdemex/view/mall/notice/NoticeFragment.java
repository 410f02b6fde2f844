/*
 * Shows a paged list of notifications for the current user, fetched from the getNotifyList
 * endpoint 20 rows at a time. Each response entry's pushContent string is parsed into a
 * JSONObject, given the entry's createTimeStr, appended to dataList and drawn by NoticeAdapter.
 * Opening the view loads page 1 with a loading dialog; pull-down reloads page 1, and load-more
 * asks for the next page. While the fragment is started, a receiver for the CircleNotify action
 * reloads page 1 whenever that broadcast arrives.
 */
package com.ixdemex.view.mall.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.service.BorderData;
import com.ixdemex.service.MsgService;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.view.bulletin.WebActivity;
import com.ixdemex.view.person.other.PersonOtherHome;
import com.ixdemex.view.thumb.ThumbDetailEdit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeFragment extends Fragment {

	View rootView;
	XetBaseActivity notice;
	
	PullDownListView pullList;
	/**
	 * One-based page number of the last page requested; updateDataFromService sends it as the page
	 * parameter, and the response handler compares against it.
	 */
	int mPageNo;
	/**
	 * Each element is the parsed pushContent object of one notification with createTimeStr copied
	 * in; load-more appends and a page-1 response clears it first.
	 */
	ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
	NoticeAdapter mAdapter = new NoticeAdapter();
	
	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener(){
		@Override public void onRefresh() { refreshData(); }};
	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener(){
		@Override public void onLoadMore() { loadData(); }};
	AdapterView.OnItemClickListener onItemClick =  new AdapterView.OnItemClickListener() {
		@Override public void onItemClick(AdapterView<?> parent, View view,int position, long id) { }};
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.circle_self_mail_layout, container, false);
		init();
		return rootView;
	}
	MsgBroadcast msgBroadcast;
	
	@Override
	public void onStart() {
		// A new receiver is registered on every onStart and unregistered in onStop, so
		// registration and unregistration stay paired across restarts.
		msgBroadcast = new MsgBroadcast();
		IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction("com.ixdemex.view.circle.CircleNotify");
        getActivity().registerReceiver(msgBroadcast, homeFilter);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Sends a BorderData naming the CircleNotify action under the notifyBorderInfo key; onStop
        // sends the same action with a null value in its place.
        bundle.putSerializable("notifyBorderInfo", new BorderData(4,"com.ixdemex.view.circle.CircleNotify",null));
        intent.putExtra("notifyBorderBundle", bundle);
        intent.setAction("com.igexin.sdk.action.3lLOAaqT8a7C2nEPW8GWT7");
        getActivity().sendBroadcast(intent);
		super.onStart();
	}
	@Override
	public void onStop() {
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("notifyBorderInfo", null);
        intent.putExtra("notifyBorderBundle", bundle);
        intent.setAction("com.igexin.sdk.action.3lLOAaqT8a7C2nEPW8GWT7");
        getActivity().sendBroadcast(intent);
		getActivity().unregisterReceiver(msgBroadcast);
		super.onStop();
	}
	
	private void init(){
		notice = (XetBaseActivity)getActivity();
		pullList = (PullDownListView)rootView.findViewById(R.id.pull_list);
		pullList.setDividerHeight(0);
		pullList.setCanRefresh(true);
		pullList.setCanLoadMore(true);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoad);
		pullList.setAdapter(mAdapter);
		pullList.setOnItemClickListener(onItemClick);
		// Resets the mail notification flag to "0", then sends the HallHome action with no extras.
		MsgService.setNotifyMail("0");
		Intent intent = new Intent();
        intent.setAction("com.ixdemex.view.hall.HallHome");
        getActivity().sendBroadcast(intent);
		initData();
	}
	
	//初始化
	private void initData(){
		mPageNo = 1;
		updateDataFromService(true);
	}
	//刷新
	private void refreshData(){
		mPageNo = 1;
		updateDataFromService(false);
	}
	//加载
	private void loadData(){
		mPageNo++;
		updateDataFromService(false);
	}
	//刷新列表
	private void updateDataFromService(Boolean needLoadShow){
		// Only initData passes true, so refresh and load-more never show the loading dialog.
		if(needLoadShow) notice.showLoading("正在加载...");
		else notice.showNoLoading();
		notice.showNoneLayout(false);
		// The page is captured per request: if page 3 is pending when a refresh sets mPageNo to 1,
		// its reply has reqPage 3 > 1 and is dropped.
		final int reqPage = mPageNo;
		new AsyHttpReqPackage(){
			public void onResponse(AsyHttpMessage msg) {
				notice.hiddenLoading();
				// A later page answered after a refresh reset mPageNo is dropped.
				if(reqPage > mPageNo){ pullList.onLoadMoreComplete(); return; }
				// The list is cleared before the result code is checked, so a failed page-1 reply
				// leaves the list empty and shows the empty layout.
				if(mPageNo == 1) dataList.clear();
				if(msg.getCode() == 0){
					//数据解析
					updateView(msg.getData());
				}
				if(dataList.size() == 0)notice.showNoneLayout(true);
				mAdapter.notifyDataSetChanged();
				// Ends whichever indicator matches the request: the refresh header for page 1, the
				// load-more footer for later pages.
				if(mPageNo == 1) pullList.onRefreshComplete();else pullList.onLoadMoreComplete();
				// A failed load-more steps back so the same page is requested again.
				if(msg.getCode() != 0 && mPageNo > 1) mPageNo--;
			}
		}.setUrl("/pushToolController.do?getNotifyList")
		.addParam("userId", AccountService.getUserId())
		.addParam("page", String.valueOf(mPageNo))
		.addParam("row", "20")
		.addParam("chatType", "0")
		.commit();
	}
		
	/**
	 * Does nothing unless the reply has success true and a notifies array. Any exception stops the
	 * loop, for example a pushContent that is not a JSON object, yet rows already added stay in
	 * dataList.
	 */
	private void updateView(String data){
		if(data == null || data.length() == 0) return;
		try {
			JSONObject jRoot = new JSONObject(data);
			JSONArray jChatArray = jRoot.optJSONArray("notifies");
			if(!jRoot.optBoolean("success") || jChatArray == null)return;
			for(int i = 0;i<jChatArray.length();i++){
				JSONObject item = jChatArray.optJSONObject(i);
				JSONObject value = new JSONObject(item.optString("pushContent"));
				value.put("createTimeStr", item.optString("createTimeStr"));
				dataList.add(value);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Only forwards to the superclass and adds no handling of its own.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class NoticeAdapter extends BaseAdapter{

		@Override
		public int getCount() { return dataList.size();}

		@Override
		public Object getItem(int position) { return dataList.get(position); }

		@Override
		public long getItemId(int position) {return position;}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			NotifylView cell;
			if(view == null){
				cell = new NotifylView();
				// Rows are inflated once and then reused through the NotifylView holder stored as
				// the view's tag.
				view = LayoutInflater.from(getActivity()).inflate(R.layout.cell_notice, null);
				cell.head = (ImageView)view.findViewById(R.id.head);
				cell.title = (TextView)view.findViewById(R.id.title);
				cell.time = (TextView)view.findViewById(R.id.time);
				cell.img = (ImageView)view.findViewById(R.id.img);
				view.setTag(cell);
			}else cell = (NotifylView)view.getTag();
			final JSONObject item = (JSONObject)getItem(position);
			cell.item = item;
			// Recycled rows are reset to the default head before any load, so a row without
			// userPicId never shows the previous user's picture.
			cell.head.setImageResource(R.drawable.an_user_head);
			String userPicId = item.optString("userPicId");
			// This keyed tag is separate from the plain tag set below, which holds the userId that
			// openUser reads.
			cell.head.setTag(R.id.pic_id, userPicId);
			if(userPicId != null && !userPicId.isEmpty())XetApplication.getInstance().loadImageDP(cell.head, userPicId, 30, 30);
			
			// Reads the user id from the clicked view's plain tag and opens that user's home only
			// when the id is not empty.
			View.OnClickListener openUser = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String uid = (String)v.getTag();
					if(uid != null && !uid.isEmpty()){
						Intent intent = new Intent(getActivity(), PersonOtherHome.class);
						intent.putExtra("userId", uid);
						intent.putExtra("headId", "");
						startActivity(intent);
					}
				}};
			cell.head.setTag(item.optString("userId"));
			cell.head.setOnClickListener(openUser);
			cell.title.setText(item.optString("content"));
			cell.time.setText(item.optString("createTimeStr"));
			String picId = item.optString("picId");
			if(picId != null && !picId.isEmpty()){
				cell.img.setImageResource(R.drawable.an_global_hs_bg_2);
				XetApplication.getInstance().loadImageDP(cell.img, picId, 60, 60);
				cell.img.setVisibility(View.VISIBLE);
			}else cell.img.setVisibility(View.GONE);
			
			// The listener reads cell.item through the row's tag. getView rebinds that field on
			// every call, so a recycled row acts on its current notification. Type 2 opens msgUrl
			// in a web page. Types 7 and 8 open the subject detail without input. Type 9 opens the
			// user, as a tap on the head does. Any other type does nothing.
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					NotifylView cell = (NotifylView)v.getTag();
					int type = cell.item.optInt("type");
					switch (type) {
					case 2:
						Intent intent =new Intent(getActivity(),WebActivity.class);
						intent.putExtra("url", cell.item.optString("msgUrl"));
						startActivity(intent);
						break;
					case 7:
					case 8:
						String sid = cell.item.optString("subjectId");
						if(sid != null && !sid.isEmpty()){
							intent = new Intent(getActivity(),ThumbDetailEdit.class);
							intent.putExtra("thumbId", sid);
							intent.putExtra("openInput", false);
							startActivity(intent);
						}
						break;
					case 9:
						openUser.onClick(cell.head);
						break;
					}
				}});
			return view;
		}
		
	}
	
	/**
	 * Holds one row's views plus the notification currently bound to that row.
	 */
	private class NotifylView{
		ImageView head;
		TextView title,time;
		ImageView img;
		JSONObject item;
	}
	
	/**
	 * Each CircleNotify broadcast reloads from page 1 and shows the loading dialog.
	 */
	public class MsgBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	}
	
	
	
	
	
}
