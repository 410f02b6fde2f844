/*
 * Shows the user's notification list in a pull-to-refresh list that is filled by a paged HTTP
 * request. onCreateView builds the list and issues the first request. Pulling down reloads page 1
 * and pulling up fetches the next page, both through updateDataFromService, whose response handler
 * clears the list on page 1, appends the parsed NotifyData entries and notifies the adapter.
 * NotifyAdapter and the click handler share mNotifyArray, and each row's label comes from the type
 * parsed out of pushContent. Between onStart and onStop a receiver reloads from page 1 on a
 * broadcast whose action is this class's name.
 */
package com.ixdemex.view.circle;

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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.service.BorderData;
import com.ixdemex.service.MsgService;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.PullDownListView.OnLoadMoreListener;
import com.ixdemex.utils.PullDownListView.OnRefreshListener;
import com.ixdemex.view.dd.DdHome;
import com.ixdemex.view.person.other.PersonOtherHome;
import com.ixdemex.view.thumb.ThumbDetailEdit;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 邻里通知
 * 
 */
public class CircleNotify extends Fragment {

	/**
	 * Set in init from getActivity(), then used for the loading and empty-state views and as the
	 * Context of every launched intent.
	 */
	XetBaseActivity hostActivity;

	/**
	 * Shared with the adapter and the click handler; element i is shown at list position i + 1 in
	 * onItemClick.
	 */
	ArrayList<NotifyData> mNotifyArray;
	NotifyAdapter mAdapter;
	PullDownListView pullList;
	MsgBroadcast msgBroadcast;

	View rootView;;
	/**
	 * 1-based page requested by updateDataFromService and read again in its response handler to
	 * decide whether to clear the list and which completion callback to call.
	 */
	int mPageNo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.circle_self_mail_layout, container, false);
		init();
		return rootView;
	}

	@Override
	public void onStart() {
		// A fresh receiver is created on every start and unregistered in onStop, so the two
		// callbacks must stay paired.
		msgBroadcast = new MsgBroadcast();
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction("com.ixdemex.view.circle.CircleNotify");
		getActivity().registerReceiver(msgBroadcast, intFilter);

		Intent serviceIntent = new Intent();

		Bundle bd = new Bundle();
		// BorderData with 4 and this class's action name goes into the bundle, and onStop later
		// sends the same key with null.
		bd.putSerializable("notifyBorderInfo", new BorderData(4, "com.ixdemex.view.circle.CircleNotify", null));
		serviceIntent.putExtra("notifyBorderBundle", bd);
		serviceIntent.setAction("com.igexin.sdk.action.3lLOAaqT8a7C2nEPW8GWT7");
		getActivity().sendBroadcast(serviceIntent);
		super.onStart();
	}

	@Override
	public void onStop() {
		Intent serviceIntent = new Intent();

		Bundle bd = new Bundle();
		bd.putSerializable("notifyBorderInfo", null);
		serviceIntent.putExtra("notifyBorderBundle", bd);
		serviceIntent.setAction("com.igexin.sdk.action.3lLOAaqT8a7C2nEPW8GWT7");
		getActivity().sendBroadcast(serviceIntent);
		// Unregistering after the null bundle is sent undoes the registration made in onStart.
		getActivity().unregisterReceiver(msgBroadcast);
		super.onStop();
	}

	private void init() {
		hostActivity = (XetBaseActivity) getActivity();
		mNotifyArray = new ArrayList<CircleNotify.NotifyData>();
		mAdapter = new NotifyAdapter(mNotifyArray);

		pullList = (PullDownListView) rootView.findViewById(R.id.pull_list);
		pullList.setDividerHeight(0);
		pullList.setCanRefresh(true);
		pullList.setCanLoadMore(true);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoad);
		pullList.setAdapter(mAdapter);
		pullList.setOnItemClickListener(onItemClick);
		
		// The stored value is set to "0" before the HallHome broadcast is sent.
		MsgService.setNotifyMail("0");
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.ixdemex.view.hall.HallHome");
		getActivity().sendBroadcast(serviceIntent);
		
		// Only this first load shows the loading indicator; pull gestures use showNoLoading
		// instead.
		initData();
	}

	private void initData() {
		mPageNo = 1;
		updateDataFromService(true);
	}

	private void refreshData() {
		mPageNo = 1;
		updateDataFromService(false);
	}

	private void loadData() {
		mPageNo++;
		updateDataFromService(false);
	}

	/**
	 * needLoadShow picks showLoading or showNoLoading, and the empty layout stays hidden until the
	 * response decides.
	 */
	private void updateDataFromService(Boolean needLoadShow) {
		if (needLoadShow) {
			hostActivity.showLoading("正在加载...");
		} else {
			hostActivity.showNoLoading();
		}
		hostActivity.showNoneLayout(false);
		// Requests 20 rows per page, and the handler reads mPageNo when the response arrives, not
		// when the request was sent.
		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				hostActivity.hiddenLoading();
				// Clearing only on page 1 makes a refresh replace the list and a load-more append
				// to it.
				if (mPageNo == 1)
					mNotifyArray.clear();
				if (msg.getCode() == 0) {
					updateView(msg.getData());
				}
				// The empty layout appears whenever the list is still empty, including after a
				// failed first page.
				if (mNotifyArray.size() == 0)
					hostActivity.showNoneLayout(true);
				mAdapter.notifyDataSetChanged();

				if (mPageNo == 1) {
					pullList.onRefreshComplete();
				} else {
					pullList.onLoadMoreComplete();
					// A failed load-more rolls the page back: if page 3 fails, mPageNo returns to
					// 2 and the next pull asks for page 3 again.
					if (msg.getCode() != 0)
						mPageNo--;
				}
			}
		}.setUrl("/pushToolController.do?getNotifyList").addParam("userId", AccountService.getUserId()).addParam("page", String.valueOf(mPageNo)).addParam("row", "20")
				.addParam("chatType", "0").commit();
	}

	/**
	 * Appends one NotifyData per element of notifies, and only when success is true; a parse error
	 * stops silently and keeps the rows already added.
	 */
	private void updateView(String data) {
		if (data == null || data.length() == 0)
			return;
		try {
			JSONObject jRoot = new JSONObject(data);
			JSONArray jNotifyArray = jRoot.optJSONArray("notifies");
			boolean success = jRoot.optBoolean("success");
			if (success && jNotifyArray != null) {
				for (int i = 0; i < jNotifyArray.length(); i++) {
					mNotifyArray.add(new NotifyData(jNotifyArray.optJSONObject(i)));
				}
			}
		} catch (Exception e) {

		}
	}

	OnRefreshListener onRefresh = new OnRefreshListener() {

		@Override
		public void onRefresh() {
			refreshData();
		}
	};
	OnLoadMoreListener onLoad = new OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			loadData();
		}
	};

	OnItemClickListener onItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List position is one ahead of the array index, so position 1 opens element 0.
			NotifyData data = mNotifyArray.get(position - 1);
			Intent intent;
			// Types 3 to 6 open DdHome with orderType 4, 3, 2 and 1. Comment and like open
			// ThumbDetailEdit on subjectId only when pushContent parsed. Type 9 opens
			// PersonOtherHome. Types 1, 2 and unknown values do nothing.
			switch (data.mType) {
			case NotifyData.Type_Order:
				intent = new Intent(hostActivity, DdHome.class);
				intent.putExtra("orderType", 4);
				startActivity(intent);
				break;
			case NotifyData.Type_Group:
				intent = new Intent(hostActivity, DdHome.class);
				intent.putExtra("orderType", 3);
				startActivity(intent);
				break;
			case NotifyData.Type_Restaurant:
				intent = new Intent(hostActivity, DdHome.class);
				intent.putExtra("orderType", 2);
				startActivity(intent);
				break;
			case NotifyData.Type_Market:
				intent = new Intent(hostActivity, DdHome.class);
				intent.putExtra("orderType", 1);
				startActivity(intent);
				break;
			case NotifyData.Type_Comment:
				if (data.mPushJson != null) {
					intent = new Intent(hostActivity, ThumbDetailEdit.class);
					intent.putExtra("thumbId", data.mPushJson.optString("subjectId"));
					intent.putExtra("openInput", false);
					startActivity(intent);
				}
				break;
			case NotifyData.Type_Zan:
				if (data.mPushJson != null) {
					intent = new Intent(hostActivity, ThumbDetailEdit.class);
					intent.putExtra("thumbId", data.mPushJson.optString("subjectId"));
					intent.putExtra("openInput", false);
					startActivity(intent);
				}
				break;
			case NotifyData.Type_Personal:
				intent = new Intent(hostActivity, PersonOtherHome.class);
				intent.putExtra("userId", data.mPushJson.optString("subjectId"));
				intent.putExtra("headId", "");
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Any broadcast on this fragment's action reloads from page 1 with the loading indicator.
	 */
	public class MsgBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
		}
	}

	/**
	 * Holds the same list object as mNotifyArray, so calling notifyDataSetChanged after edits
	 * there is enough.
	 */
	class NotifyAdapter extends BaseAdapter {
		ArrayList<NotifyData> mArray;

		public NotifyAdapter(ArrayList<NotifyData> array) {
			mArray = array;
		}

		@Override
		public int getCount() {
			return mArray.size();
		}

		@Override
		public Object getItem(int position) {
			return mArray.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new convertView gets a holder stored as its tag, a reused one
			// returns that holder, and the data then rebinds it.
			NotifylView mNotifylView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.circle_notify_cell_layout, null);
				mNotifylView = new NotifylView();
				mNotifylView.typeNameView = (TextView) convertView.findViewById(R.id.type_name);
				mNotifylView.timeView = (TextView) convertView.findViewById(R.id.time);
				mNotifylView.contentView = (TextView) convertView.findViewById(R.id.notify_content);
				mNotifylView.countView = (TextView) convertView.findViewById(R.id.notify_count);
				convertView.setTag(mNotifylView);
			} else {
				mNotifylView = (NotifylView) convertView.getTag();
			}
			mArray.get(position).setView(mNotifylView);
			return convertView;
		}
	}

	/**
	 * Row holder; setData links the holder and the data both ways.
	 */
	private class NotifylView {
		NotifyData mData;
		TextView typeNameView;
		TextView timeView;
		TextView contentView;
		TextView countView;

		public void setData(NotifyData mData) {
			this.mData = mData;
			this.mData.mView = this;
		}
	};

	/**
	 * Built from one list element; the type, text and subject id come from a JSON string nested in
	 * its pushContent field.
	 */
	class NotifyData {
		private int mType;

		final static int Type_Message = 1;
		final static int Type_Broadcast = 2;
		final static int Type_Order = 3;
		final static int Type_Group = 4;
		final static int Type_Restaurant = 5;
		final static int Type_Market = 6;
		final static int Type_Comment = 7;
		final static int Type_Zan = 8;
		final static int Type_Personal = 9;

		JSONObject mJSon;
		private NotifylView mView;
		private String mContent;
		private String mId;
		JSONObject mPushJson;

		/**
		 * If pushContent is not valid JSON, mPushJson becomes null and mType stays 0, so the row
		 * gets the default label and no content text.
		 */
		public NotifyData(JSONObject json) {
			mJSon = json;
			String content = json.optString("pushContent");
			try {
				mPushJson = new JSONObject(content);
				mType = mPushJson.optInt("type");
				mContent = mPushJson.optString("content");
				mId = mPushJson.optString("subjectId");
			} catch (Exception e) {
				mPushJson = null;
			}
			
		}

		private void setView(NotifylView view) {
			view.setData(this);
			// Types 1 to 9 each pick their own label, while 0 or any other value falls to the
			// default, which has the same text as Type_Broadcast.
			switch (mType) {
			case Type_Message:
				view.typeNameView.setText("聊天");
				break;
			case Type_Broadcast:
				view.typeNameView.setText("广播");
				break;
			case Type_Order:
				view.typeNameView.setText("外卖订单");
				break;
			case Type_Group:
				view.typeNameView.setText("预定订单");
				break;
			case Type_Restaurant:
				view.typeNameView.setText("点菜订单");
				break;
			case Type_Market:
				view.typeNameView.setText("商城订单");
				break;
			case Type_Comment:
				view.typeNameView.setText("主题回复");
				break;
			case Type_Zan:
				view.typeNameView.setText("主题点赞");
				break;
			case Type_Personal:
				view.typeNameView.setText("关注");
				break;
			default:
				view.typeNameView.setText("广播");
			}
			view.timeView.setText(mJSon.optString("createTimeStr"));
			view.contentView.setText(mContent);
			// The count badge is hidden for every notification row.
			view.countView.setVisibility(View.GONE);
		}

	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
