/*
 * Lists the user's chat sessions, one row per conversation, and opens a chat screen with the other
 * party on tap. init fills the list through updateDataFromService, which clears mSelfMailArray,
 * parses the chats array into SelfMailData and notifies SelfMailAdapter. The same reload runs when
 * a broadcast with this class's name as action arrives between onStart and onStop, and when the
 * chat screen started with request code 10087 returns. Each row shows the other party's avatar,
 * read from a local cache or downloaded into it.
 */
package com.ixdemex.view.circle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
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
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.service.BorderData;
import com.ixdemex.service.MsgService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.person.SendMsg;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleSelfMail extends Fragment {

	/**
	 * Shared with the adapter; element i is shown at list position i + 1 in onItemClick.
	 */
	ArrayList<SelfMailData> mSelfMailArray;
	SelfMailAdapter mAdapter;
	PullDownListView pullList;
	MsgBroadcast msgBroadcast;

	View rootView;;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.circle_self_mail_layout, container, false);
		init();
		return rootView;
	}

	@Override
	public void onStart() {
		msgBroadcast = new MsgBroadcast();
		IntentFilter intFilter = new IntentFilter();
		intFilter.addAction("com.ixdemex.view.circle.CircleSelfMail");
		getActivity().registerReceiver(msgBroadcast, intFilter);

		Intent serviceIntent = new Intent();

		Bundle bd = new Bundle();
		// BorderData with 2 and this class's name goes under borderInfo, and onStop sends the same
		// key with null.
		bd.putSerializable("borderInfo", new BorderData(2, "com.ixdemex.view.circle.CircleSelfMail", null));
		serviceIntent.putExtra("borderBundle", bd);
		serviceIntent.setAction("com.igexin.sdk.action.3lLOAaqT8a7C2nEPW8GWT7");
		getActivity().sendBroadcast(serviceIntent);
		super.onStart();
	}

	@Override
	public void onStop() {
		Intent serviceIntent = new Intent();

		Bundle bd = new Bundle();
		bd.putSerializable("borderInfo", null);
		serviceIntent.putExtra("borderBundle", bd);
		serviceIntent.setAction("com.igexin.sdk.action.3lLOAaqT8a7C2nEPW8GWT7");
		getActivity().sendBroadcast(serviceIntent);
		// Undoes the registerReceiver made in onStart, where each start creates a fresh receiver.
		getActivity().unregisterReceiver(msgBroadcast);
		super.onStop();
	}

	private void init() {
		mSelfMailArray = new ArrayList<CircleSelfMail.SelfMailData>();
		mAdapter = new SelfMailAdapter(mSelfMailArray);

		pullList = (PullDownListView) rootView.findViewById(R.id.pull_list);
		pullList.setDividerHeight(0);
		// Pull gestures are off, so reloads come only from init, the broadcast and
		// onActivityResult.
		pullList.setCanRefresh(false);
		pullList.setCanLoadMore(false);
		pullList.setAdapter(mAdapter);
		pullList.setOnItemClickListener(onItemClick);
		// The stored value is set to "0" before the HallHome broadcast is sent.
		MsgService.setSelfMail("0");
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("com.ixdemex.view.hall.HallHome");
		getActivity().sendBroadcast(serviceIntent);
		updateDataFromService(true);
	}

	private void updateDataFromService(Boolean needLoadShow) {
		if (needLoadShow) {
			((XetBaseActivity) getActivity()).showLoading("正在加载...");
		} else {
			((XetBaseActivity) getActivity()).showNoLoading();
		}
		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				// getActivity() returns null once the fragment is detached, so the hide step is
				// skipped in that case.
				if (needLoadShow && getActivity() != null) {
					((XetBaseActivity) getActivity()).hiddenLoading();
				}
				// Every response replaces the whole list, so a failed or empty response leaves it
				// empty.
				mSelfMailArray.clear();
				if (msg.getCode() == 0) {
					updateView(msg.getData());
				}
				mAdapter.notifyDataSetChanged();
			}
		}.setUrl("/socialChatController.do?getChatSesssions").addParam("userId", AccountService.getUserId()).addParam("chatType", "0").commit();
	}

	/**
	 * Appends one SelfMailData per chats element when success is true; a parse error stops
	 * silently and keeps the rows already added.
	 */
	private void updateView(String data) {
		if (data == null || data.length() == 0)
			return;
		try {
			JSONObject jRoot = new JSONObject(data);
			JSONArray jChatArray = jRoot.optJSONArray("chats");
			boolean success = jRoot.optBoolean("success");
			if (success && jChatArray != null) {
				for (int i = 0; i < jChatArray.length(); i++) {
					mSelfMailArray.add(new SelfMailData(jChatArray.optJSONObject(i)));
				}
			}
		} catch (Exception e) {

		}
	}

	OnItemClickListener onItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position is one ahead of the array index. Request code 10087 is matched in
			// onActivityResult so the sessions reload when the chat screen returns.
			SelfMailData data = mSelfMailArray.get(position - 1);
			Intent intent = new Intent(getActivity(), SendMsg.class);
			intent.putExtra("userId", data.userId);
			intent.putExtra("headId", data.userHeadId);
			intent.putExtra("userName", data.userName);
			startActivityForResult(intent, 10087);
		}
	};

	public class MsgBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			updateDataFromService(true);
		}
	}

	class SelfMailAdapter extends BaseAdapter {
		ArrayList<SelfMailData> mArray;

		public SelfMailAdapter(ArrayList<SelfMailData> array) {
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
			// A new convertView gets a holder stored as its tag, a recycled one returns it, and
			// the data then rebinds the holder.
			SelfMailView mSMailView = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.self_mail_cell_layout, null);
				mSMailView = new SelfMailView();
				mSMailView.headView = (RoundImageView) convertView.findViewById(R.id.user_head);
				mSMailView.usrNameView = (TextView) convertView.findViewById(R.id.user_name);
				mSMailView.timeView = (TextView) convertView.findViewById(R.id.time);
				mSMailView.contentView = (TextView) convertView.findViewById(R.id.self_content);
				mSMailView.countView = (TextView) convertView.findViewById(R.id.self_count);
				convertView.setTag(mSMailView);
			} else {
				mSMailView = (SelfMailView) convertView.getTag();
			}
			mArray.get(position).setView(mSMailView);
			return convertView;
		}
	}

	private class SelfMailView {
		SelfMailData mData;
		RoundImageView headView;
		TextView usrNameView;
		TextView timeView;
		TextView contentView;
		TextView countView;

		public void setData(SelfMailData mData) {
			this.mData = mData;
			this.mData.mView = this;
		}
	};

	/**
	 * One chat session; userId, userHeadId and userName always describe the other party, never the
	 * current user.
	 */
	class SelfMailData {
		JSONObject mJSon;
		private SelfMailView mView;
		private String fromHeadId;
		private String userId;
		private String userHeadId;
		private String userName;

		public SelfMailData(JSONObject json) {
			Log.e("selfmail", json.toString());
			mJSon = json;
			fromHeadId = mJSon.optString("fromUserHeadPicId");
			String targetId = mJSon.optString("fromUserId");
			// When the current user is the sender, the recipient fields are used; for example, a
			// fromUserId equal to the own id selects toUserId. Otherwise the sender fields are
			// used.
			if (AccountService.getUserId().equals(targetId)) {
				userId = mJSon.optString("toUserId");
				userHeadId = mJSon.optString("toUserHeadPicId");
				userName = mJSon.optString("toUserName");
			} else {
				userId = mJSon.optString("fromUserId");
				userHeadId = mJSon.optString("fromUserHeadPicId");
				userName = mJSon.optString("fromUserName");
			}
		}

		private void setView(SelfMailView view) {
			view.setData(this);
			view.usrNameView.setText(userName);
			view.timeView.setText(mJSon.optString("createTime"));
			view.contentView.setText(mJSon.optString("content"));
			// The badge shows the raw unReadCount string only when the count is positive, and a
			// count of 0 or a missing field hides it.
			int unRead = mJSon.optInt("unReadCount");
			if (unRead > 0) {
				view.countView.setText(mJSon.optString("unReadCount"));
				view.countView.setVisibility(View.VISIBLE);
			} else {
				view.countView.setVisibility(View.GONE);
			}

			loadImage();
		}

		private void loadImage() {
			// The placeholder is set first so a recycled row doesn't keep the previous person's
			// avatar while a new one loads.
			mView.headView.setImageDrawable(getResources().getDrawable(R.drawable.an_user_head));

			if (userHeadId != null && userHeadId.length() != 0) {
				// When loadBitmap returns false, the file is not in imgCache, so a download sized
				// 60 dp square is requested; for example, density 2.0 gives "120*120".
				if (!SystemUtil.loadBitmap(mView.headView, LocalPath.getLocalDir("/imgCache"), userHeadId)) {
					float scale = getResources().getDisplayMetrics().density;
					int dm = (int) (60 * scale);
					String pix = String.valueOf(dm) + "*" + String.valueOf(dm);
					new FileHttpPackage() {

						@Override
						public void onResponse(FileHttpMessage msg) {
							// The row may have been rebound to another session during the
							// download, so the image is drawn only if the holder still points at
							// this data.
							if (msg.getCode() == 0 && mView != null && mView.mData == SelfMailData.this) {
								SystemUtil.loadBitmap(mView.headView, LocalPath.getLocalDir("/imgCache"), userHeadId);
							}
						}

						@Override
						public void onProgress(FileHttpMessage msg) {

						}
					}.setUrl("/homeController.do?getPicByIdAndDpi").addParam("picId", userHeadId).addParam("dpi", pix).setLocalDir(LocalPath.getLocalDir("/imgCache/"))
							.setLocalName(userHeadId).commit();
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the chat opened in onItemClick reloads the sessions with the loading
		// indicator.
		if (requestCode == 10087) {
			updateDataFromService(true);
		}
	}
}
