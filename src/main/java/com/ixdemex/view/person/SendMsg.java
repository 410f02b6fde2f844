/*
 * Runs a one-to-one chat screen between the signed-in user and one other person, whose id, head
 * picture id and name arrive as intent extras. Messages come from the server in pages keyed by a
 * numeric sort value. mUpSort and mDownSort hold the smallest and largest sort loaded, so a
 * pull-down asks for earlier messages from mUpSort, while sending or an incoming broadcast asks
 * for later ones from mDownSort. From onStart to onStop the screen listens for its own action name
 * and announces the current chat partner by broadcast. The adapter draws each PersonMsg in a
 * recycled cell showing either the self or the other half of the layout, and loads the avatar from
 * disk or downloads it.
 */
package com.ixdemex.view.person;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.service.BorderData;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.person.other.PersonOtherHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendMsg extends XetBaseActivity{

	PullDownListView pullList;
	EditText msgEdit;
	String personId;
	String personHeadId;
	String personName;
	PersonMsgAdapter mAdapter;
	ArrayList<PersonMsg> mMsgArray;
	/**
	 * Smallest sort loaded so far; 0 means nothing is loaded yet, which changeSort treats as
	 * unset.
	 */
	int mUpSort = 0;
	/**
	 * Largest sort loaded so far, also 0 while unset; later fetches and duplicate filtering both
	 * rely on it.
	 */
	int mDownSort = 0;
	MsgBroadcast msgBroadcast;
	
	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Direction 1 asks for messages around mUpSort, and updateView puts its results at the
			// top of the list.
			updateMsgListFromService(mUpSort, 1);
		}
	};
	
	View.OnClickListener onBack = new View.OnClickListener() {
		public void onClick(View v) {
			SendMsg.this.finish();
		}
	};
	
	View.OnClickListener onSendMsg = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String text = msgEdit.getText().toString();
			// Empty input only shows a toast; otherwise the box is cleared before the request goes
			// out.
			if(text == null || text.length() == 0) {
				Toast.makeText(SendMsg.this, "请输入发送内容", 1000).show();
			}else{
				msgEdit.setText("");
				hiddenSoftInput();
				sendMsg(text);
			}
		}
	};
	
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_send_msg_layout);
		Intent i = getIntent();
		personId = i.getStringExtra("userId");
		personHeadId = i.getStringExtra("headId");
		personName = i.getStringExtra("userName");
		init();
		// mUpSort is still 0 here, so the loading overlay shows and direction 0 appends the
		// results.
		updateMsgListFromService(mUpSort, 0);
	}
	
	public void finish() {
		super.finish();
	};
	
	/**
	 * Registration here is paired with unregisterReceiver in onStop; unregistering a receiver that
	 * was never registered throws IllegalArgumentException.
	 */
	protected void onStart() {
		msgBroadcast = new MsgBroadcast();
		IntentFilter iff = new IntentFilter();
		iff.addAction("com.ixdemex.view.person.SendMsg");
		registerReceiver(msgBroadcast, iff);
		
		//通知推送接收端当前正在聊天的对象
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Carries this screen's broadcast action and the partner id, telling the receiving side
		// who the open chat is with.
		BorderData data = new BorderData(3, "com.ixdemex.view.person.SendMsg",personId);
		bundle.putSerializable("msgBorderInfo", data);
		intent.putExtra("msgBorderBundle", bundle);
		intent.setAction("com.igexin.sdk.action.YOUR_APP_ID");
		sendBroadcast(intent);
		super.onStart();
	}
	
	protected void onStop() {
		//清除当前聊天对象
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// A null BorderData clears the current chat partner while the screen is not visible.
		bundle.putSerializable("msgBorderInfo", null);
		intent.putExtra("msgBorderBundle", bundle);
		intent.setAction("com.igexin.sdk.action.YOUR_APP_ID");
		sendBroadcast(intent);
		unregisterReceiver(msgBroadcast);
		super.onStop();
	}
	
	private void init() {
		mMsgArray = new ArrayList<SendMsg.PersonMsg>();
		mAdapter = new PersonMsgAdapter(mMsgArray);
		pullList = (PullDownListView) findViewById(R.id.pull_list);
		msgEdit = (EditText) findViewById(R.id.edit_msg);
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.send_msg).setOnClickListener(onSendMsg);
		((TextView)findViewById(R.id.title)).setText(personName);
		
		pullList.setCanLoadMore(false);
		pullList.setCanRefresh(true);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setDividerHeight(0);
		pullList.setAdapter(mAdapter);
	}
	
	private void sendMsg(String text) {
		showLoading("正在发送");
		AsyHttpReqPackage reqPack = new AsyHttpReqPackage() {
			
			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				if(msg.getCode() == 0) {
					// On success the list is reloaded after mDownSort instead of adding the text
					// locally, so the message shows with the server's sort and time.
					updateMsgListFromService(mDownSort, 0);
				}else{
					Toast.makeText(SendMsg.this, msg.getMsg(), 1000).show();
				}
			}
		};
		reqPack.setUrl("/socialChatController.do?doChat")
		.addParam("fromUserId", AccountService.getUserId())
		.addParam("toUserId", personId)
		.addParam("content", text)
		.commit();
	}
	
	private void updateMsgListFromService(final int sort, final int direct) {
		//mUpSort mDownSort本地
		//sort 当前传的最小或最大值
		//direct向上or向下
		if(sort == 0) {
			showLoading("正在加载");
		}
		AsyHttpReqPackage reqPack = new AsyHttpReqPackage() {
			
			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				if(msg.getCode() == 0) {
					updateView(msg.getData(),direct);
				}
				// Runs even when the request fails, so the list and the empty layout always match
				// the current array.
				mAdapter.notifyDataSetChanged();
				if(mMsgArray.size() > 0) {
					// Direction 1 scrolls to the top, where the earlier messages were inserted;
					// any other direction scrolls to the newest message at the end.
					if(direct == 1) {//顶部刷新
						pullList.setSelection(0);
					}else {
						pullList.setSelection(mMsgArray.size()-1);
					}
					showNoneLayout(false);
				}else{
					showNoneLayout(true);
				}
				// Only the pull-down gesture started a refresh animation, so only direction 1 ends
				// it.
				if(direct == 1){
					pullList.onRefreshComplete();
				}
			}
		};
		reqPack.setUrl("/socialChatController.do?getChatDetail")
		.addParam("fromUserId", AccountService.getUserId())
		.addParam("toUserId", personId)
		.addParam("sort", String.valueOf(sort))
		.addParam("direct", String.valueOf(direct))
		.addParam("chatType", "0")
		.commit();
	}
	
	private void updateView(String data, int direct) {
		// Taken before the loop because changeSort raises mDownSort while items are added, and
		// filtering must compare against what was held before this reply.
		int lastDownSort = mDownSort;
		if(data != null && data.length() != 0) {
			try {
				JSONObject jMsgRoot = new JSONObject(data);
				JSONArray jChatArray = jMsgRoot.optJSONArray("chats");
				// Items are read only when success is true and a chats array exists; any exception
				// stops parsing and keeps the items already added.
				if(jMsgRoot.optBoolean("success") && jChatArray != null) {
					for (int i = 0 ; i < jChatArray.length() ; i ++) {
						JSONObject jData = jChatArray.optJSONObject(i);
						int sort = jData.optInt("sort");
						// Drops repeats on appends only: with mDownSort 12, a direction 0 reply
						// holding sorts 11, 12 and 13 adds just 13. With nothing loaded yet,
						// everything is kept.
						if(direct != 1 && lastDownSort != 0 && sort <= lastDownSort) {
							continue;
						}
						changeSort(sort);
						String fromId = jData.optString("fromUserId");
						String fromHead = jData.optString("fromUserHeadPicId");
						if(direct == 1) {
							// Each item goes to index 0, so a page read as a, b, c ends up ordered
							// c, b, a at the top.
							mMsgArray.add(0,new PersonMsg(fromId,fromHead,jData));
						}else {
							mMsgArray.add(new PersonMsg(fromId,fromHead,jData));
						}
					}
				}
			} catch (Exception e) {
			}
			
		}
	}
	
	/**
	 * Example: with mUpSort 5 and mDownSort 9, sort 3 gives mUpSort 3 and leaves mDownSort at 9;
	 * the first sort seen sets both.
	 */
	private void changeSort(int sort) {
		//更新本地sort ，不大于最小，不小于最大
		if((sort < mUpSort) || (mUpSort == 0)) {
			mUpSort = sort;
		}
		if((sort > mDownSort) || (mDownSort == 0)) {
			mDownSort = sort;
		}
	}
	
	public class MsgBroadcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with this screen's action fetches the messages after mDownSort.
			updateMsgListFromService(mDownSort,0);
		}
		
	}
	
	/**
	 * Holds both halves of a cell; head, msgLayout, msgContent and msgTime point at whichever half
	 * changePerson made active.
	 */
	class MsgCellView {
		RoundImageView head;
		LinearLayout msgLayout;
		TextView msgContent;
		TextView msgTime;
		
		RoundImageView mMeHead;
		LinearLayout meLayout;
		TextView meMsgContent;
		TextView meMsgTime;
		
		RoundImageView otherHead;
		LinearLayout otherLayout;
		TextView otherMsgContent;
		TextView otherMsgTime;
		
		PersonMsg mMsg;
		
		/**
		 * The link back from the message lets an avatar download check later whether this cell
		 * still shows that message.
		 */
		public void setData(PersonMsg msg) {
			mMsg = msg;
			msg.mView = this;
		}
		
		/**
		 * Must run before PersonMsg.setView, which writes through the alias fields; a recycled
		 * cell may switch sides here.
		 */
		public void changePerson(Boolean isSelf) {
			if(isSelf) {
				head = mMeHead;
				msgLayout = meLayout;
				msgContent = meMsgContent;
				msgTime = meMsgTime;
				mMeHead.setVisibility(View.VISIBLE);
				meLayout.setVisibility(View.VISIBLE);
				meMsgContent.setVisibility(View.VISIBLE);
				meMsgTime.setVisibility(View.VISIBLE);
				
				otherHead.setVisibility(View.GONE);
				otherLayout.setVisibility(View.GONE);
				otherMsgContent.setVisibility(View.GONE);
				otherMsgTime.setVisibility(View.GONE);
			}else {
				head = otherHead;
				msgLayout = otherLayout;
				msgContent = otherMsgContent;
				msgTime = otherMsgTime;
				
				mMeHead.setVisibility(View.GONE);
				meLayout.setVisibility(View.GONE);
				meMsgContent.setVisibility(View.GONE);
				meMsgTime.setVisibility(View.GONE);
				
				otherHead.setVisibility(View.VISIBLE);
				otherLayout.setVisibility(View.VISIBLE);
				otherMsgContent.setVisibility(View.VISIBLE);
				otherMsgTime.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	class PersonMsgAdapter extends BaseAdapter {
		
		ArrayList<PersonMsg> mArray;
		
		public PersonMsgAdapter(ArrayList<PersonMsg> array) {
			mArray = array;
		}

		public int getCount() {
			return mArray.size();
		}

		public Object getItem(int position) {
			return mArray.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MsgCellView cell;
			// Views are recycled through the tag, so each is inflated and looked up once and
			// rebound on every call.
			if(convertView == null) {
				cell = new MsgCellView();
				convertView = LayoutInflater.from(SendMsg.this).inflate(
						R.layout.person_msg_cell_layout, null);
				cell.otherHead = (RoundImageView) convertView.findViewById(R.id.other_head);
				cell.mMeHead = (RoundImageView) convertView.findViewById(R.id.me_head);
				cell.otherLayout = (LinearLayout) convertView.findViewById(R.id.other_msg_layout);
				cell.meLayout = (LinearLayout) convertView.findViewById(R.id.me_msg_layout);
				cell.otherMsgContent = (TextView) convertView.findViewById(R.id.other_msg_content);
				cell.meMsgContent = (TextView) convertView.findViewById(R.id.me_msg_content);
				cell.otherMsgTime = (TextView) convertView.findViewById(R.id.other_msg_time);
				cell.meMsgTime = (TextView) convertView.findViewById(R.id.me_msg_time);
				convertView.setTag(cell);
			}else {
				cell = (MsgCellView) convertView.getTag();
			}
			PersonMsg msg = mArray.get(position);
			cell.changePerson(msg.mIsSelf);
			msg.setView(cell);
			return convertView;
		}
		
	}
	
	class PersonMsg {
		String mFromId;
		String mFromHeadId;
		JSONObject mJson;
		Boolean mIsSelf;
		MsgCellView mView;
		
		public PersonMsg(String fromId, String fromHeadId, JSONObject json) {
			mFromHeadId = fromHeadId;
			mFromId = fromId;
			mJson = json;
			// A message counts as the user's own when its sender id equals the signed-in user's
			// id.
			if(mFromId.equals(AccountService.getUserId())) {
				mIsSelf = true;
			}else {
				mIsSelf = false;
			}
		}
		
		public void setView(MsgCellView view) {
			view.setData(this);
			view.msgContent.setText(mJson.optString("content"));
			view.msgTime.setText(mJson.optString("createTime"));
			// mView was just set by setData above, so this is the cell passed in.
			mView.head.setOnClickListener(onHeadClick);
			//设置头像
			loadImage();
		}
		
		View.OnClickListener onHeadClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Own avatar opens the profile screen with the signed-in user's data; otherwise it
				// uses the chat partner's.
				if(mIsSelf) {
					Intent intent = new Intent(SendMsg.this,PersonOtherHome.class);
					intent.putExtra("userId", AccountService.getUserId());
					intent.putExtra("headId", AccountService.getHeaderurl());
					startActivity(intent);
				}else{
					Intent intent = new Intent(SendMsg.this,PersonOtherHome.class);
					intent.putExtra("userId", personId);
					intent.putExtra("headId", personHeadId);
					startActivity(intent);
				}
			}
		};
		
		private void loadImage() {
			// The default avatar goes on first, so a recycled cell never keeps the previous
			// message's picture while loading.
			mView.head.setImageDrawable(getResources().getDrawable(R.drawable.an_user_head));
			if(mFromHeadId == null || mFromHeadId.length() == 0) {
				return ;
			}
			// On a cache miss it downloads a 60 dp square in pixels; at density 2.0 the dpi
			// parameter is "120*120".
			if(!SystemUtil.loadBitmap(mView.head, LocalPath.getLocalDir("/imgCache"), mFromHeadId)) {
				float density = getResources().getDisplayMetrics().density;
				int height = (int) (60 * density);
				int width = (int) (60 * density);
				String pix = String.valueOf(width) + "*" + String.valueOf(height);
				FileHttpPackage reqPack = new FileHttpPackage() {

					@Override
					public void onResponse(FileHttpMessage msg) {
						// By the time the download ends the cell may show another message, so the
						// picture is applied only if the cell is still bound to this one.
						if(msg.getCode() == 0 && mView.mMsg == PersonMsg.this) {
							SystemUtil.loadBitmap(mView.head, LocalPath.getLocalDir("/imgCache"), mFromHeadId);
						}
					}

					@Override
					public void onProgress(FileHttpMessage data) {
						
					}
				};
				
				reqPack.setUrl("/homeController.do?getPicByIdAndDpi")
				.addParam("picId", mFromHeadId)
				.addParam("dpi", pix)
				.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
				.setLocalName(mFromHeadId).commit();
			}
		}
	}
}
