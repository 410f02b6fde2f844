/*
 * Shows a Weibo user's contacts in a pull-to-refresh expandable list once they have signed in to
 * Weibo. When the auth listener gets a token, updateDataFromService sends the Weibo uid and access
 * token to the app server. updateContacts then splits the JSON reply into up to three groups
 * inside the shared mGroups list, which TxlAdapter reads directly. Each row binds a PhoneUser to a
 * recycled TxlPhoneView. Users marked as existing get a follow toggle and a tappable avatar; the
 * others get an invite button that posts a Weibo status. The token field is shared by the refresh,
 * load and invite paths, and init must run after the layout is inflated.
 */
package com.ixdemex.view.firend.wb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.controll.weibo.LoginButton;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownExpandListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.person.other.PersonOtherHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Switches between a sign-in layout and the contact list depending on whether token holds a valid
 * session; this check runs both on view creation and after every server reply.
 */
public class WbHome extends Fragment {
	private View parentView;
	PullDownExpandListView pullList;
	TxlAdapter adapter;
	ArrayList<UserGroup> mGroups;
	LoginButton authButton;
	LinearLayout authLayout;
	LinearLayout listLayout;
	/**
	 * Null until onWebAuth parses a token; the list layout, and so its pull-to-refresh, is only
	 * made visible while this token reports a valid session.
	 */
	Oauth2AccessToken token;
	PullDownExpandListView.OnRefreshListener onRefresh = new PullDownExpandListView.OnRefreshListener() {
		public void onRefresh() {
			// Pull-to-refresh passes false so the blocking loading dialog is skipped; the list's
			// own refresh header stands in for it.
			updateDataFromService(token.getToken(), token.getUid(), false);
		}
	};
	WeiboAuthListener onWebAuth = new WeiboAuthListener() {
		public void onComplete(Bundle values) {
			token = Oauth2AccessToken.parseAccessToken(values);
			updateDataFromService(token.getToken(), token.getUid(), true);
		}

		// Failure and cancel change nothing, so the sign-in layout simply stays on screen.
		public void onWeiboException(WeiboException e) {
		}

		public void onCancel() {
		}
	};
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.friend_wb_home, container, false);
		((XetBaseActivity)getActivity()).hiddenLoading();
		init();
		return parentView;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This forward lets the login button finish a sign-in that comes back as an activity
		// result, which is how onWebAuth gets reached.
		authButton.onActivityResult(requestCode, resultCode, data);
	}
	
	private void init() {
		mGroups = new ArrayList<UserGroup>();
		authButton = (LoginButton)parentView.findViewById(R.id.sina_auth);
		authLayout = (LinearLayout)parentView.findViewById(R.id.auth_layout);
		listLayout = (LinearLayout)parentView.findViewById(R.id.list_layout);
		pullList = (PullDownExpandListView)parentView.findViewById(R.id.pull_list);
		adapter = new TxlAdapter(mGroups);
		pullList.setAdapter(adapter);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setCanLoadMore(false);
		pullList.setCanRefresh(true);
		pullList.setDividerHeight(0);
		pullList.setCanRefresh(true);
		pullList.setAdapter(adapter);
		// token belongs to this fragment instance, so on a first creation it is null and the
		// sign-in branch runs; only a recreated view on the same instance skips straight to
		// loading.
		if(token != null && token.isSessionValid()) {
			authLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			updateDataFromService(token.getToken(), token.getUid(), true);
		}
		else {
			// Arguments are the app key, the redirect URL and the comma-separated list of Weibo
			// permission scopes to request.
			AuthInfo authInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", 
					"http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/info/advanced",
					"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"); 
			authLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			authButton.setWeiboAuthInfo(authInfo, onWebAuth);
		}
	}
	
	private void updateDataFromService(String accessToken, String uid, Boolean needLoadShow) {
		if(needLoadShow)
			((XetBaseActivity)getActivity()).showLoading("正在获取微博用户...");
		// The adapter holds this same list, so it is cleared in place rather than replaced, and
		// the list is told at once so a refresh never lays out rows that are gone.
		mGroups.clear();
		adapter.notifyDataSetChanged();
		new AsyHttpReqPackage() {
			public void onResponse(AsyHttpMessage msg) {
				// The reply can arrive after the fragment has been detached; with no activity, the
				// toast, the loading cast and the AuthInfo below would all fail, so the reply is
				// dropped.
				if(getActivity() == null)
					return;
				if(msg.getData() != null)
					updateContacts(msg.getData());
				else
					Toast.makeText(getActivity(), msg.getMsg(), Toast.LENGTH_SHORT).show();
				((XetBaseActivity)getActivity()).hiddenLoading();
				adapter.notifyDataSetChanged();
				pullList.onRefreshComplete();
				// Groups are expanded one by one so every row shows without a tap; the count comes
				// from the freshly rebuilt mGroups.
				for(int i = 0; i < mGroups.size(); i++)
					pullList.expandGroup(i);
				// This repeats init's check because token may have been set by the auth callback
				// since the view was built.
				if(token != null && token.isSessionValid()) {
					authLayout.setVisibility(View.GONE);
					listLayout.setVisibility(View.VISIBLE);
				}
				else {
					AuthInfo authInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY", 
							"http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/info/advanced",
							"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"); 
					authLayout.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
					authButton.setWeiboAuthInfo(authInfo, onWebAuth);
				}
			}
		}
		.setUrl("/socialContactController.do?discoverWeiBoUser")
		.addParam("userId", AccountService.getUserId())
		.addParam("uid", uid)
		.addParam("accessToken", accessToken)
		.commit();
	}
	
	/**
	 * Groups are appended in a fixed order and only when non-empty. For example, a reply with 2
	 * "careless", 0 "strangers" and 3 "careness" entries gives two groups: index 0 with 2 rows
	 * marked existing and not followed, and index 1 with 3 rows marked existing and followed.
	 */
	private void updateContacts(String data) {
		if(data == null || data.length() == 0)
			return;
		try {
			JSONObject json = new JSONObject(data);
			if(json.optBoolean("success")) {
				JSONObject jUser = json.optJSONObject("users");
				UserGroup group = new UserGroup("待添加");
				convertToPersonInfo(jUser.optJSONArray("careless"), group, true, false);
				if(group.size() > 0)
					mGroups.add(group);
				group = new UserGroup("可邀请");
				convertToPersonInfo(jUser.optJSONArray("strangers"), group, false, false);
				if(group.size() > 0)
					mGroups.add(group);
				group = new UserGroup("已添加");
				convertToPersonInfo(jUser.optJSONArray("careness"), group, true, true);
				if(group.size() > 0)
					mGroups.add(group);
			}
		}
		catch(Exception err) {}
	}
	
	/**
	 * state becomes the user's isExist flag, which picks follow or invite behaviour; followed sets
	 * the starting toggle state; a missing array adds nothing.
	 */
	private void convertToPersonInfo(JSONArray jsonArray, UserGroup group, Boolean state, Boolean followed) {
		if(jsonArray == null)
			return;
		for(int i = 0; i < jsonArray.length(); i++) {
			JSONObject jUser = jsonArray.optJSONObject(i);
			// The user is added before its fields are filled; the group holds this same object, so
			// the later assignments still show up.
			PhoneUser user = new PhoneUser(state);
			group.add(user);
			user.webName = jUser.optString("weiboName");
			user.profileImageUrl = jUser.optString("profileImageUrl");
			user.weiboId = jUser.optString("phone_number");
			user.selfId = jUser.optString("id");
			user.headPicId = jUser.optString("headPicId");
			user.cnickname = jUser.optString("cnickname");
			user.weiboId = jUser.optString("weiboId");
			user.followed = followed;
		}
	}
	
	/**
	 * Row view holder. setData links holder and user in both directions, so an image callback can
	 * check whether this recycled cell still shows the user that started the download.
	 */
	private class TxlPhoneView {
		ImageView headView;
		TextView nameText;
		Button attendButton;
		PhoneUser user;
		public void setData(PhoneUser user) {
			this.user = user;
			user.mView = this;
		}
	}
	
	/**
	 * One contact row's data plus its bound cell; its follow state and button enablement persist
	 * across rebinds because the adapter re-reads them each time.
	 */
	class PhoneUser {
		public String webName;
		public String headPicId;
		public String profileImageUrl;
		public String selfId;
		public String cnickname;
		public String weiboId;
		public Boolean followed;
		/**
		 * False while a follow request is pending, so the button cannot fire a second request
		 * before the first reply.
		 */
		public Boolean attendButtonState;
		Boolean isExist;
		public PhoneUser(Boolean state) {
			isExist = state;
			followed = false;
			attendButtonState = true;
		}
		
		/**
		 * Cells are recycled, so every bind resets text, selection, click listeners and image;
		 * setData must come first because the image loaders read mView.
		 */
		public void setView(TxlPhoneView view) {
			view.setData(this);
			if(!isExist) {
				view.headView.setVisibility(View.VISIBLE);
				view.attendButton.setText("邀请");
				view.attendButton.setSelected(false);
				view.headView.setOnClickListener(null);
				loadSinaImage();
			}
			else {
				view.headView.setVisibility(View.VISIBLE);
				loadImage();
				view.attendButton.setText("+  关注");
				view.attendButton.setSelected(followed);
				view.headView.setOnClickListener(onImgClick);
			}
			view.attendButton.setEnabled(attendButtonState);
			view.attendButton.setOnClickListener(onAttend);
			view.nameText.setText(webName);
		}
		
		private void loadSinaImage() {
			if(profileImageUrl == null || profileImageUrl.length() == 0)
				return;
			// Weibo avatars are cached under the weibo id
			headPicId = weiboId;
			// A cached bitmap hit ends here with no network request.
			if(SystemUtil.loadBitmap(mView.headView, LocalPath.getLocalDir("/imgCache"), headPicId))
				return;
			float scale=getActivity().getResources().getDisplayMetrics().density;
			int height = (int) (60 * scale);
			int width = (int) (60 * scale);
			String pix = String.valueOf(width) + "*" + String.valueOf(height);
			new FileHttpPackage() {
				public void onProgress(FileHttpMessage msg) {}
				public void onResponse(FileHttpMessage msg) {
					// If the cell has since been rebound to another user, their weiboIds differ
					// and the finished download is not drawn into it.
					if(msg.getCode() == 0 && weiboId.equals(mView.user.weiboId)) {
						SystemUtil.loadBitmap(mView.headView, LocalPath.getLocalDir("/imgCache"), headPicId);
					}
				}
			}
			.setUrl(profileImageUrl)
			.setHost("")
			.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
			.setLocalName(headPicId)
			.setMethod("GET")
			.commit();
		}
		
		private void loadImage() {
			if(headPicId == null || headPicId.length() == 0)
				return;
			if(SystemUtil.loadBitmap(mView.headView, LocalPath.getLocalDir("/imgCache"), headPicId))
				return;
			// The request size is 60dp in pixels; for example a density of 1.5 gives 90 by 90,
			// sent as dpi "90*90".
			float scale=getActivity().getResources().getDisplayMetrics().density;
			int height = (int) (60 * scale);
			int width = (int) (60 * scale);
			String pix = String.valueOf(width) + "*" + String.valueOf(height);
			new FileHttpPackage() {
				public void onProgress(FileHttpMessage msg) {}
				public void onResponse(FileHttpMessage msg) {
					// This shares the recycled-cell guard from loadSinaImage, comparing weiboId
					// rather than the picture id.
					if(msg.getCode() == 0 && weiboId.equals(mView.user.weiboId)) {
						SystemUtil.loadBitmap(mView.headView, LocalPath.getLocalDir("/imgCache"), headPicId);
					}
				}
			}
			.setUrl("/homeController.do?getPicByIdAndDpi")
			.addParam("picId", headPicId)
			.addParam("dpi", pix)
			.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
			.setLocalName(headPicId)
			.commit();
		}
		
		/**
		 * Only attached for existing users; it opens their profile using the server id and picture
		 * id.
		 */
		View.OnClickListener onImgClick = new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(view.getContext(), PersonOtherHome.class);
				intent.putExtra("userId", selfId);
				intent.putExtra("headId", headPicId);
				view.getContext().startActivity(intent);
			}
		};
		
		/**
		 * Existing users are followed or unfollowed on the app server; other users get a Weibo
		 * invite instead.
		 */
		View.OnClickListener onAttend = new View.OnClickListener() {
			public void onClick(View view) {
				if(isExist)
					attendUser();
				else
					sendMsg();
			}
		};
		
		/**
		 * Posts a status that mentions the user by Weibo name, using the signed-in token; the
		 * loading dialog is hidden on both success and failure.
		 */
		private void sendMsg() {
			WeiboParameters params = new WeiboParameters("YOUR_WEIBO_APP_KEY");
			params.add("access_token", token.getToken());
			params.add("visible", 0);
			params.add("status", "@" + webName + "我正在玩伙食团," +
					"你也来玩吧,http://share.example/ #伙食团#\n");
			((XetBaseActivity)getActivity()).showLoading("正在发送...");
			AsyncWeiboRunner runner = new AsyncWeiboRunner(getActivity());
			runner.requestAsync("https://api.weibo.com/2/statuses/update.json", params, "POST", 
					new RequestListener() {
				public void onComplete(String response) {
					Toast.makeText(getActivity(), "发送成功!", Toast.LENGTH_SHORT).show();
					((XetBaseActivity)getActivity()).hiddenLoading();
				}

				public void onWeiboException(WeiboException e) {
					Toast.makeText(getActivity(), "发送失败!", Toast.LENGTH_SHORT).show();
					((XetBaseActivity)getActivity()).hiddenLoading();
				}
			});
		}
		
		private void attendUser() {
			// attend is computed before the optimistic flip. For example, with followed false it
			// sends 1, shows the row as followed right away and disables the button until the
			// reply comes back.
			int attend = (!followed ? 1 : 0);
			changeAttend(!followed, false);
			new AsyHttpReqPackage() {
				public void onResponse(AsyHttpMessage msg) {
					// With no data the toggle is reverted: followed was already flipped, so
					// !followed restores the old value and re-enables the button.
					if(msg.getData() != null)
						changeFollow(msg.getData());
					else
						changeAttend(!followed, true);
				}
			}
			.setUrl("/socialContactController.do?followUserByid")
			.addParam("userId", selfId)
			.addParam("myId", AccountService.getUserId())
			.addParam("isfollow", String.valueOf(attend))
			.commit();
		}
		
		/**
		 * When the server answers, its isfollow value is taken as the truth; an empty,
		 * unsuccessful or unparsable reply reverts the optimistic flip instead.
		 */
		private void changeFollow(String data) {
			if(data == null || data.length() == 0) {
				changeAttend(!this.followed, true);
				return;
			}
			try {
				JSONObject json = new JSONObject(data);
				if(json.optBoolean("success")) {
					if(!json.optBoolean("isfollow"))
						changeAttend(false, true);
					else
						changeAttend(true, true);
				}
				else
					changeAttend(!this.followed, true);
			}
			catch(Exception err) {
				changeAttend(!this.followed, true);
			}
		}
		
		/**
		 * notifyDataSetChanged rebinds the visible rows, which is how the new selected and enabled
		 * state reaches the button.
		 */
		private void changeAttend(Boolean attend, Boolean buttonEnable) {
			attendButtonState = buttonEnable;
			if(followed != attend)
				followed = attend;
			adapter.notifyDataSetChanged();
		}
		
		/**
		 * Set only by TxlPhoneView.setData; the image loaders dereference it, so they are called
		 * only from setView after binding.
		 */
		TxlPhoneView mView;
	}
	
	/**
	 * A named group header and its ordered rows, as shown by the adapter.
	 */
	class UserGroup {
		private ArrayList<PhoneUser> mUsers;
		public String name;
		public UserGroup(String name) {
			this.name = name;
			mUsers = new ArrayList<PhoneUser>();
		}
		public int size() {
			return mUsers.size();
		}
		public PhoneUser get(int i) {
			return mUsers.get(i);
		}
		public void add(PhoneUser user) {
			mUsers.add(user);
		}
	}
	
	/**
	 * Reads the fragment's mGroups list by reference, so clearing or filling that list followed by
	 * notifyDataSetChanged is the only refresh path.
	 */
	private class TxlAdapter extends BaseExpandableListAdapter {
		private ArrayList<UserGroup> mArray;
		public TxlAdapter(ArrayList<UserGroup> array) {
			mArray = array;
		}
		
		public int getGroupCount() {
			return mArray.size();
		}

		public int getChildrenCount(int groupPosition) {
			return mArray.get(groupPosition).size();
		}

		public Object getGroup(int groupPosition) {
			return mArray.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return mArray.get(groupPosition).get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			// Child ids repeat across groups; hasStableIds returning false tells the list not to
			// rely on them.
			return childPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			GroupView groupCell;
			if(convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.store_dc_exp_parent_cell, null);
				groupCell = new GroupView();
				groupCell.groupText = (TextView)convertView.findViewById(R.id.cai_name);
				convertView.setTag(groupCell);
			}
			else
				groupCell = (GroupView)convertView.getTag();
			
			groupCell.groupText.setText(mArray.get(groupPosition).name);
			return convertView;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			TxlPhoneView cell;
			if(convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_cell_layout, null);
				cell = new TxlPhoneView();
				cell.headView = (ImageView)convertView.findViewById(R.id.user_head);
				cell.nameText = (TextView)convertView.findViewById(R.id.user_name);
				cell.attendButton = (Button)convertView.findViewById(R.id.attention);
				convertView.setTag(cell);
			}
			else
				cell = (TxlPhoneView)convertView.getTag();
			// Every call rebinds, because a recycled cell may still carry another user's text,
			// listeners and image.
			mArray.get(groupPosition).get(childPosition).setView(cell);
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Rows are not selectable; their avatar and button handle clicks themselves.
			return false;
		}
		
		class GroupView {
			TextView groupText;
		}
	}
}
