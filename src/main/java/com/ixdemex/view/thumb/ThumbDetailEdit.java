/*
 * Shows one post with its picture, tag overlay, author row, likers and a paged comment list, and
 * lets the user like it, follow the author, comment and share. onCreate reads the post id, builds
 * the list header and comment adapter, then requests page 1; updateViewData parses each response
 * into thumbData and mCommViewArray, and fillData redraws the header view held in headViewData.
 * Like and follow change the screen at once, then the server's reply confirms or reverts that
 * state. Button listeners are wired only in fillData, so handlers that read thumbData run only
 * after a page-1 response has built it.
 */
package com.ixdemex.view.thumb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.PullDownListView.OnLoadMoreListener;
import com.ixdemex.utils.PullDownListView.OnRefreshListener;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.found.tag.TagHome;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sj.ShJiaHome;
import com.ixdemex.view.person.other.PersonOtherHome;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Owns the post model thumbData, the header widgets in headViewData and the comment rows in
 * mCommViewArray. Network callbacks mutate these directly.
 */
public class ThumbDetailEdit extends Activity {
	/**
	 * Key passed to UMServiceFactory to get the social service used for sharing.
	 */
	public static final String DESCRIPTOR = "com.umeng.share";
	/**
	 * Post id from the launching intent, sent as subjectId on every page request and added to
	 * watermark cache names.
	 */
	String thumbId;
	EditText msgEdit;
	/**
	 * commPage is the comment page to request next, reset to 1 by first load and refresh and
	 * raised by load-more; commRowCount is the page size sent as commentRow.
	 */
	int commPage,commRowCount;
	/**
	 * Pixel size that tag views are placed against and that the watermark image is requested at;
	 * both stay 0 until loadPic has a bitmap.
	 */
	public int picWidth = 0,picHeight = 0;
	PullDownListView pullList;
	Loading loading = null;
	/**
	 * True until the first window focus event, so the keyboard request in onWindowFocusChanged
	 * runs once.
	 */
	private boolean firstLoad = true;
	/**
	 * Set from the "openInput" extra; when true the comment box takes focus on first display.
	 */
	private boolean isOpenSoftInput;
	private RelativeLayout loadLayout;
	
	/**
	 * Null until a page-1 response parses successfully; handlers check it before any request that
	 * needs the post id or author id.
	 */
	ThumbDetailData thumbData;
	private String mShareContent = "";
	private UMImage mUMImgBitmap = null;
	String wxAppID = "YOUR_WX_APP_ID";
	private UMSocialService mController = null;
	View headView;
	/**
	 * Widget holder filled by ThumbListAdapter.getThumbView; every header update in this class
	 * goes through it.
	 */
	ThumbViewData headViewData;
	/**
	 * Backing list of the comment adapter, ordered as shown, with newly sent comments inserted at
	 * the front.
	 */
	private ArrayList<ThumbCommViewData> mCommViewArray;
	private ThumbCommentAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thumb_detail_edit_layout);
		
		Intent intent = getIntent();
		thumbId = intent.getStringExtra("thumbId");
		isOpenSoftInput = intent.getBooleanExtra("openInput", false);
		commPage = 1;
		commRowCount = 20;
		
		// init must run before initData, because requestData clears mCommViewArray and uses the
		// adapter and loadLayout that init creates.
		init();
		initData();
	}

	private void initConfig()
	{
		// Configures the share service with social handlers and removes two platforms from the
		// share panel. The share click listener rebuilds the same configuration itself, with
		// target URLs for the current post.
		mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
		mController.getConfig().enableSIMCheck(false);

		SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
		mController.getConfig().setSsoHandler(sinaSsoHandler);
		
		UMWXHandler wxHandler = new UMWXHandler(this, wxAppID);
		mController.getConfig().setSsoHandler(wxHandler);

		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, wxAppID);
		wxCircleHandler.setToCircle(true);
		mController.getConfig().setSsoHandler(wxCircleHandler);
		
		UMQQSsoHandler mQQSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		mController.getConfig().setSsoHandler(mQQSsoHandler);
		
		mController.getConfig().removePlatform( SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Runs only on the first focus change and only if the keyboard was requested; firstLoad is
		// cleared afterwards whatever the branch.
		if(firstLoad && isOpenSoftInput)
		{
			if(isOpenSoftInput)
			{
				// Focus is requested here rather than in onCreate because the window has focus by
				// the time this callback fires.
				msgEdit.requestFocus();
			}
			else
			{
				SystemUtil.hiddenSoftInput(this, msgEdit);
			}
		}
		// Cleared after the first call, so later focus changes, such as returning from another
		// screen, do not pull focus back to the comment box.
		firstLoad = false;
	}
	private void init()
	{
		loadLayout = (RelativeLayout) this.findViewById(R.id.load_layout);
		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(onBack);

		Button sendMsg = (Button) findViewById(R.id.send_msg);
		sendMsg.setOnClickListener(onSendMsg);

		msgEdit = (EditText) findViewById(R.id.edit_msg);
		
		pullList = (PullDownListView) findViewById(R.id.pull_list);
		pullList.setDividerHeight(0);
		// Header and adapter are created here so the list exists before any response arrives.
		initHead();
	}

	private void initHead()
	{
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The adapter keeps this same list instance, so later code mutates it in place and then
		// calls notifyDataSetChanged instead of replacing it.
		mCommViewArray = new ArrayList<ThumbCommViewData>();
		adapter = new ThumbCommentAdapter(mCommViewArray);
		
		headViewData = new ThumbViewData();
		// The header is sized from the screen width in pixels and added to the list before the
		// adapter is set.
		headView = ThumbListAdapter.getThumbView(headViewData, this, dm.widthPixels);
		pullList.addHeaderView(headView);
		
		pullList.setOnLoadListener(onLoad);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setCanLoadMore(true);
		pullList.setCanRefresh(true);
		pullList.setAdapter(adapter);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// Hides the keyboard before leaving so it does not stay open over the next screen.
		SystemUtil.hiddenSoftInput(this, msgEdit);
		super.onPause();
	}

	OnRefreshListener onRefresh = new OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			refreshData();
		}
	};
	
	OnLoadMoreListener onLoad = new OnLoadMoreListener()
	{
		@Override
		public void onLoadMore()
		{
			loadData();
		}
	};

	OnClickListener onBack = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			finish();
		}
	};
	
	OnClickListener onSendMsg = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			sendMessage();
		}
	};
	
	OnClickListener onCommFillClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			SystemUtil.showSoftInput(ThumbDetailEdit.this, msgEdit);
		}
	};
	
	OnClickListener onAttendClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// checkLogin opens the login screen and returns false when the user is not logged in,
			// so no follow request is sent then.
			if(thumbData != null && checkLogin())
			{
				attendUser();
			}
		}
	};
	
	OnClickListener onLikeFillClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(thumbData != null && checkLogin())
			{
				// The current user is built as a liker so changeLaudState can add or remove their
				// avatar by user id.
				ThumbLaudUser user = new ThumbLaudUser();
				user.userId = AccountService.getUserId();
				user.headId = AccountService.getHeaderurl();
				// Optimistic toggle: the like button is locked (third argument true) until
				// laudThumb's response path unlocks it.
				changeLaudState(user, !thumbData.myLauded,true);
				laudThumb();
			}
		}
	};
	
	OnClickListener onShareFillClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// A user who is not logged in shares a link with an empty userId parameter.
			String userId = AccountService.getUserId();
			if(userId == null)
			{
				userId = "";
			}
			// Every click rebuilds the share configuration so each handler's target URL carries
			// the current post id and user id.
			mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
			mController.getConfig().enableSIMCheck(false);

			// 添加新浪sso
			
			SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
			sinaSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?genPage&subjectId="+thumbId + "&userId=" + userId);
			mController.getConfig().setSsoHandler(sinaSsoHandler);
			
			UMWXHandler wxHandler = new UMWXHandler(ThumbDetailEdit.this, wxAppID);
			wxHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?genPage&subjectId="+thumbId + "&userId=" + userId);
			mController.getConfig().setSsoHandler(wxHandler);

			// 添加微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(ThumbDetailEdit.this, wxAppID);
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?genPage&subjectId="+thumbId + "&userId=" + userId);
			wxCircleHandler.setTitle(thumbData.content + ":" + AsyHttpCaseManager.getHost()+"/shareSubject.do?genPage&subjectId="+thumbId + "&userId=" + userId);
			mController.getConfig().setSsoHandler(wxCircleHandler);
			
			UMQQSsoHandler mQQSsoHandler = new UMQQSsoHandler(ThumbDetailEdit.this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			mQQSsoHandler.setTargetUrl(AsyHttpCaseManager.getHost()+"/shareSubject.do?genPage&subjectId="+thumbId + "&userId=" + userId);
			mController.getConfig().setSsoHandler(mQQSsoHandler);
			
			// The two listed platforms are removed so they are not offered in the share panel.
			mController.getConfig().removePlatform( SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
	
	        mController.setShareContent(thumbData.content + ":" + AsyHttpCaseManager.getHost()+"/shareSubject.do?genPage&subjectId="+thumbId + "&userId=" + userId);
	        mController.setShareMedia(new UMImage(ThumbDetailEdit.this, R.drawable.ic_launcher));
	        mController.setShareContent(AsyHttpCaseManager.getHost()+"/shareSubject.do?genPage&subjectId="+thumbId + "&userId=" + userId);
			// Opens the share panel with the content, image and per-handler URLs set above.
			mController.openShare(ThumbDetailEdit.this, false);
		}
	};

	OnClickListener onShowWater = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Tapping the picture shows the tag overlay and tapping the overlay hides it again;
			// fillData attaches both listeners.
			headViewData.tagLayout.setVisibility(View.VISIBLE);
		}
	};
	
	OnClickListener onHiddenWater = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			headViewData.tagLayout.setVisibility(View.GONE);
		}
	};
	
	OnClickListener onLinkClick = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			linkToCase();
		}
	};
	
	OnClickListener onAuthImg = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(ThumbDetailEdit.this, PersonOtherHome.class);
			// Opens the author's profile with their id and head picture id.
			intent.putExtra("userId", thumbData.authorId);
			intent.putExtra("headId", thumbData.authorHeadPicId);
			startActivity(intent);
		}
	};
	
	/**************点赞******************/
	private void laudThumb()
	{
		// Sends the like toggle for the current user; onLikeFillClick has already flipped the
		// state on screen before this request.
		new AsyHttpReqPackage()
		{
			@Override
			public void onResponse(AsyHttpMessage msg)
			{
				// A body, whatever it says, goes to changeLaudThumb, which decides the final state
				// and unlocks the button.
				if(msg.getData() != null)
				{
					changeLaudThumb(msg.getData());
				}
				else
				{
					ThumbLaudUser user = new ThumbLaudUser();
					user.userId = AccountService.getUserId();
					user.headId = AccountService.getHeaderurl();
					// With no body, the optimistic toggle is undone by flipping myLauded back and
					// the button is unlocked; the message from the request is shown.
					changeLaudState(user, !thumbData.myLauded,false);
					Toast.makeText(ThumbDetailEdit.this,
							msg.getMsg(), 1000)
							.show();
				}
			}
		}.setUrl("/socialContactController.do?laudSubject")
		 .addParam("userId", AccountService.getUserId())
		 .addParam("subjectId", thumbData.id)
		 .commit();
	}
	
	private void changeLaudThumb(String data)
	{
		// Unlocks the like button first, so every branch below leaves it usable.
		headViewData.likeFill.setEnabled(true);
		ThumbLaudUser user = new ThumbLaudUser();
		user.userId = AccountService.getUserId();
		user.headId = AccountService.getHeaderurl();
		// The server's state wins on success: siLaud 0 means not liked and any other value means
		// liked. For example, if the user taps like but the server reports siLaud 0,
		// changeLaudState(user, false) removes the avatar that was just added.
		if(data != null && data.length() != 0)
		{
			try {
				JSONObject json = new JSONObject(data);
				if(json.optBoolean("success"))
				{
					int laudState = json.optInt("siLaud");
					if(laudState == 0)
					{
						changeLaudState(user, false,false);
					}
					else
					{
						changeLaudState(user, true,false);
					}
				}
				else
				{
					// On a reply without success, an unparsable body or an empty body, myLauded is
					// flipped back, undoing the optimistic change made at click time.
					changeLaudState(user, !thumbData.myLauded,false);
				}
			}
			catch (Exception e)
			{
				changeLaudState(user, thumbData.myLauded ? false : true,false);
			}
		}
		else
		{
			changeLaudState(user, thumbData.myLauded ? false : true,false);
		}
	}

	/**
	 * Applies a like or unlike to the header. locked disables the button: click handlers pass
	 * true to lock the button while a request runs, and response paths pass false to unlock it.
	 * Adding an existing liker or removing an absent one returns early, so the count and avatar
	 * row never change twice for one user.
	 */
	private void changeLaudState(ThumbLaudUser user, Boolean laudState,Boolean locked)
	{
		// Lock state is applied before the user check and before the early returns below, so the
		// button's enabled state changes even when the liker list does not.
		headViewData.likeFill.setEnabled(!locked);
		if(user != null)
		{
			// myLauded is set before the duplicate checks, so it reflects the requested state even
			// when the list already matched it.
			thumbData.myLauded = laudState;
			ThumbLaudUser findUser = findLaudUser(user.userId);
			if(laudState)
			{
				if(findUser != null)
				{
					return;
				}
				thumbData.mHeadArray.add(user);
				// Example: with laudCount 5 and the user not yet in mHeadArray, a like adds the
				// user and makes laudCount 6.
				thumbData.laudCount++;
			}
			else
			{
				if(findUser == null)
				{
					return;
				}
				thumbData.mHeadArray.remove(findUser);
				thumbData.laudCount--;
				// Clamps at 0 so an unlike never drives the count negative.
				if(thumbData.laudCount < 0)
				{
					thumbData.laudCount = 0;
				}
			}
			// The avatar row is checked separately from mHeadArray so a view is only added when
			// absent and only removed when present.
			View findView = findHeadViewByUserId(user.userId);
			if(laudState)
			{
				if(findView == null)
				{
					headViewData.userHeadLayout.addView(new ThumbUserHead(this, "", user));
				}
			}
			else
			{
				if(findView != null)
				{
					headViewData.userHeadLayout.removeView(findView);
				}
			}
			// The liker row is hidden whenever the list becomes empty.
			if(thumbData.mHeadArray.size() > 0)
			{
				headViewData.userLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				headViewData.userLayout.setVisibility(View.GONE);
			}
			headViewData.likeFill.setSelected(laudState);
			// The number shown is the size of mHeadArray, not laudCount.
			headViewData.userCountText.setText(String.valueOf(thumbData.mHeadArray.size()));
		}
	}

	private View findHeadViewByUserId(String userId)
	{
		// A null id matches nothing, so no avatar is found for it.
		if(userId == null)
		{
			return null;
		}
		int count = headViewData.userHeadLayout.getChildCount();
		for(int i = 0 ; i < count ; i ++)
		{
			// Children of another type throw on the cast and are skipped by the empty catch, so
			// only ThumbUserHead views are compared.
			try{
				ThumbUserHead userHead = (ThumbUserHead) headViewData.userHeadLayout.getChildAt(i);
				if(userId.equals(userHead.getUserId()))
				{
					return userHead;
				}
			}
			catch(Exception e){}
		}
		return null;
	}
	
	private ThumbLaudUser findLaudUser(String userId)
	{
		// Linear search returning the first liker whose id equals userId, or null.
		for(ThumbLaudUser user : thumbData.mHeadArray)
		{
			if(user.userId.equals(userId))
			{
				return user;
			}
		}
		return null;
	}
	/**************关注******************/
	private void attendUser()
	{
		// isFollow is the action requested: 1 to follow when not yet following, 0 to unfollow. It
		// is computed before changeAttend flips followAuthor below.
		int isFollow = 1;
		if(thumbData.followAuthor)
		{
			isFollow = 0;
		}
		
		// Optimistic flip with the button disabled until a response arrives.
		changeAttend(!thumbData.followAuthor, false);
		new AsyHttpReqPackage()
		{
			@Override
			public void onResponse(AsyHttpMessage msg)
			{
				if(msg.getData() != null)
				{
					changeFollow(msg.getData());
				}
				else
				{
					// No body: undo the optimistic flip and re-enable the button.
					changeAttend(!thumbData.followAuthor,true);
				}
			}
		}.setUrl("/socialContactController.do?followUserByid")
		 .addParam("userId", thumbData.authorId)
		 .addParam("myId", AccountService.getUserId())
		 .addParam("isfollow", String.valueOf(isFollow))
		 .commit();
	}
	
	private void changeFollow(String data)
	{
		if(data != null && data.length() != 0)
		{
			try{
				JSONObject json = new JSONObject(data);
				if(json.optBoolean("success"))
				{
					// On success the server's isfollow value sets the final state; every branch
					// here re-enables the button.
					if(!json.optBoolean("isfollow"))
					{
						changeAttend(false,true);
					}
					else
					{
						changeAttend(true,true);
					}
				}
				else
				{
					// Failure reply, parse error or empty body all flip followAuthor back, undoing
					// the optimistic change.
					changeAttend(!thumbData.followAuthor,true);
				}
			}
			catch(Exception e)
			{
				changeAttend(!thumbData.followAuthor,true);
			}
		}
		else
		{
			changeAttend(!thumbData.followAuthor,true);
		}
	}
	
	private void changeAttend(Boolean followAuthor,Boolean enable)
	{
		// Keeps the model, the selected state and the button label in step; enable controls
		// whether another tap is accepted.
		thumbData.followAuthor = followAuthor;
		headViewData.attendButton.setEnabled(enable);
		headViewData.attendButton.setSelected(thumbData.followAuthor);
		if(followAuthor)
		{
			headViewData.attendButton.setText("已关注");
		}
		else
		{
			headViewData.attendButton.setText("关注");
		}
	}
	
	/********************留言************************/
	private Boolean checkLogin()
	{
		Boolean bLogin = true;
		// Account state "1" counts as logged in; any other state opens the login screen and
		// returns false.
		if("1".equals(AccountService.getState()))
		{
			bLogin = true;
		}
		else
		{
			bLogin = false;
			SystemUtil.openLogin(this, "0", null, null);
		}
		return bLogin;
	}
	
	private void sendMessage()
	{
		String editContent = msgEdit.getText().toString();
		// Empty input shows a prompt and sends nothing.
		if(editContent == null || editContent.length() == 0)
		{
			Toast.makeText(ThumbDetailEdit.this,
					"请填写评论", 1000)
					.show();
			return;
		}
		// Nothing is sent before the post has loaded or while logged out; the typed text is left
		// in the box in both cases.
		if(thumbData == null || !checkLogin())
		{
			return;
		}
		// The box is cleared as soon as the request is queued, before any reply.
		msgEdit.setText("");
		new AsyHttpReqPackage()
		{
			@Override
			public void onResponse(AsyHttpMessage msg)
			{
				if(msg.getData() != null)
				{
					readCommentData(msg.getData());
				}
				else
				{
					Toast.makeText(ThumbDetailEdit.this,
							msg.getMsg(), 1000)
							.show();
				}
			}
		}.setUrl("/socialContactController.do?putCommentBySubjectId")
		 .addParam("subjectId", thumbData.id)
		 .addParam("fromUserId", AccountService.getUserId())
		 .addParam("toUserId", thumbData.authorId)
		 .addParam("type", "0")
		 .addParam("content", editContent)
		 .commit();
	}
	
	private void readCommentData(String data)
	{
		if(data == null || data.length() == 0)
		{
			return;
		}
		ThumbComment comm;
		try{
			JSONObject json = new JSONObject(data);
			// The reply carries the new comment under "comment"; if it is absent, jComm is null,
			// the exception is swallowed and no row is added.
			JSONObject jComm = json.optJSONObject("comment");
			comm = new ThumbComment();
			comm.id = jComm.optString("id");
			comm.content = jComm.optString("content");
			comm.createTime = jComm.optString("createTime");
			comm.validFlag = jComm.optString("validFlag");
			comm.subjectId = jComm.optString("subjectId");
			comm.fromCustomerHeadPicId = jComm.optString("fromCustomerHeadPicId");
			comm.type = jComm.optString("type");
			comm.fromCustomerId = jComm.optString("fromCustomerId");
			comm.fromCustomerName = jComm.optString("fromCustomerName");
			comm.toCustomerHeadPicId = jComm.optString("toCustomerHeadPicId");
			comm.toCustomerId = jComm.optString("toCustomerId");
			comm.toCustomerName = jComm.optString("toCustomerName");
			// The new comment goes to the front of the list, ahead of the comments loaded from
			// pages.
			mCommViewArray.add(0, new ThumbCommViewData(comm));
			adapter.notifyDataSetChanged();
			pullList.setSelection(2);
		}
		catch(Exception e){}
	}
	
	/********************跳转************************/
	private void linkToCase()
	{
		Intent intent = null;
		// Post type 1 opens ShJiaHome with the link id and name; type 2 opens SpDetail with the
		// link id as goodsId; any other type leaves intent null and nothing starts.
		switch(thumbData.type)
		{
		case 1:
			if(thumbData.linkId != null)
			{
				intent = new Intent(this, ShJiaHome.class);
				intent.putExtra("id",thumbData.linkId);
				intent.putExtra("name",thumbData.linkName);
			}
			break;
		case 2:
			if(thumbData.linkId != null)
			{
				intent = new Intent(this, SpDetail.class);
				intent.putExtra("goodsId",thumbData.linkId);
				intent.putExtra("name","");
			}
			break;
		default:
			break;
		}
		if(intent != null)
		{
			startActivity(intent);
		}
	}
	
	/********************数据************************/
	private void initData()
	{
		// First load: page 1 with the loading overlay shown.
		commPage = 1;
		requestData(true);
	}
	
	private void refreshData()
	{
		// Pull-to-refresh: back to page 1 without the overlay, since the list shows its own
		// refresh indicator.
		commPage = 1;
		requestData(false);
	}
	
	private void loadData()
	{
		// Load-more asks for the next page; the page number is raised before the request is made.
		commPage ++;
		requestData(false);
	}
	
	private void requestData(Boolean isShow)
	{
		// The overlay is created once and reused on later calls.
		if(isShow)
		{
			if (loading == null)
			{
				loading = new Loading(this);
			}
			loading.show(loadLayout, "加载中...");
		}
		// Page 1 replaces the whole comment list, so old rows are dropped before the request.
		if(commPage == 1)
		{
			mCommViewArray.clear();
			adapter.notifyDataSetChanged();
		}
		// Captures the page this request is for, so the callback can compare it against commPage
		// when the reply arrives.
		final int reqPage = commPage;
		new AsyHttpReqPackage()
		{
			@Override
			public void onResponse(AsyHttpMessage msg)
			{
				if(reqPage != commPage)
				{
					// The page changed while this request was pending, so its data is not used.
				}
				else if(msg.getData() != null)
				{
					updateViewData(msg.getData());
				}
				else
				{
					Toast.makeText(ThumbDetailEdit.this, msg.getMsg(), 1000)
							.show();
				}
				if (loading != null)
				{
					loading.hide();
				}
				// The indicator is stopped whatever happened to the response, so the list never
				// stays in a refreshing or loading state.
				adapter.notifyDataSetChanged();
				
				// The page requested decides the completion. Responses for page 1, including the
				// first load, end the refresh, and later pages end the load-more.
				if(reqPage == 1)
				{
					pullList.onRefreshComplete();
				}
				else
				{
					pullList.onLoadMoreComplete();
				}
			}
		}.setUrl("/socialContactController.do?getSubjectById")
		 .addParam("subjectId",thumbId)
		 .addParam("myId", AccountService.getUserId())
		 .addParam("commentPage", String.valueOf(commPage))
		 .addParam("commentRow", String.valueOf(commRowCount))
		 .commit();
	}
	
	private void updateViewData(String data)
	{
		if(data == null || data.length() == 0)
		{
			return;
		}
		try
		{
			JSONObject json = new JSONObject(data);
			// Only a success reply with a "subject" object changes anything; any exception during
			// parsing is swallowed and leaves the screen as it was.
			if(json.optBoolean("success"))
			{
				JSONObject jThumb = json.optJSONObject("subject");
				if(jThumb != null)
				{
					// Page 1 rebuilds the whole post model from scratch; later pages only add
					// comments.
					if(commPage == 1)
					{
						thumbData = new ThumbDetailData();
						thumbData.createTime = jThumb.optString("createTime");
						thumbData.laudCount = jThumb.optInt("laudCount");
						thumbData.sort = jThumb.optString("sort");
						thumbData.sharedPicId = jThumb.optString("sharedPicId");
						thumbData.myLauded = jThumb.optBoolean("myLauded");
						thumbData.authorHeadPicId = jThumb.optString("authorHeadPicId");
						thumbData.authorNickName = jThumb.optString("authorNickName");
						thumbData.commentsCount = jThumb.optString("commentsCount");
						thumbData.picId = jThumb.optString("picId");
						thumbData.type = jThumb.optInt("type");
						thumbData.recommendType = jThumb.optString("recommendType");
						thumbData.authorId = jThumb.optString("authorId");
						thumbData.id = jThumb.optString("id");
						thumbData.title = jThumb.optString("title");
						thumbData.content = jThumb.optString("content");
						thumbData.linkId = jThumb.optString("linkId");
						thumbData.customerId = jThumb.optString("customerId");
						thumbData.authorV = jThumb.optBoolean("authorV");
						thumbData.address = jThumb.optString("address");
						thumbData.linkName= jThumb.optString("linkName");
						thumbData.followAuthor= jThumb.optBoolean("followAuthor");

						// Tags and likers replace the contents of the new model's lists, while
						// comments are appended to mCommViewArray, which requestData has already
						// cleared for page 1.
						convertToThumbTag(jThumb.optJSONArray("tags"), thumbData.mTagArray);
						convertToThumbComm(jThumb.optJSONArray("cc"));
						convertToLaudUser(jThumb.optJSONArray("laudUsers"), thumbData.mHeadArray);
					}
					else
					{
						convertToThumbComm(jThumb.optJSONArray("cc"));
					}
					// The header is redrawn after every page, not only page 1.
					fillData(thumbData);
				}
			}
		}
		catch(Exception e){
		}
	}
	
	private void fillData(ThumbDetailData data)
	{
		if(data != null)
		{
			// Clears old tag views and the watermark; loadPic and loadThumbTag rebuild them once
			// the picture is available.
			headViewData.tagLayout.removeAllViews();
			headViewData.tagLayout.setVisibility(View.VISIBLE);
			headViewData.thumbPic.setOnClickListener(onShowWater);
			headViewData.tagLayout.setOnClickListener(onHiddenWater);
			headViewData.linkLayout.setOnClickListener(onLinkClick);
			headViewData.thumbWaterPic.setImageBitmap(null);
			headViewData.authImg.setOnClickListener(onAuthImg);
			if(data.authorV)
			{
				headViewData.authVImg.setVisibility(View.VISIBLE);
			}
			else
			{
				headViewData.authVImg.setVisibility(View.GONE);
			}
			
			// On the user's own post the follow button is hidden and the author avatar cannot be
			// tapped.
			if(thumbData.authorId.equals(AccountService.getUserId()))
			{
				headViewData.attendButton.setVisibility(View.GONE);
				headViewData.authImg.setEnabled(false);
			}
			else
			{
				headViewData.attendButton.setVisibility(View.VISIBLE);
				headViewData.authImg.setEnabled(true);
			}
			
			headViewData.attendButton.setSelected(thumbData.followAuthor);
			if(thumbData.followAuthor)
			{
				headViewData.attendButton.setText("已关注");
			}
			else
			{
				headViewData.attendButton.setText("关注");
			}

			// Both images load from the local cache when present and otherwise download
			// asynchronously and fill in later.
			loadPic();
			loadHeadImg();
			headViewData.authName.setText(data.authorNickName);
			headViewData.createTime.setText(data.createTime);
			headViewData.addressText.setText(data.address);
			// A non-zero type means the post links to something, and linkToCase handles the link
			// row's taps.
			if(data.type != 0)
			{
				headViewData.linkLayout.setVisibility(View.VISIBLE);
				headViewData.linkName.setText(data.linkName);
			}
			else
			{
				headViewData.linkLayout.setVisibility(View.GONE);
				headViewData.linkName.setText("");
			}
			// Text is styled by changeAtSpan so that #…# pairs become tappable tags.
			if(data.content == null || data.content.length() == 0)
			{
				headViewData.contentText.setText("");
				headViewData.contentLayout.setVisibility(View.GONE);
			}
			else
			{
				headViewData.contentLayout.setVisibility(View.VISIBLE);
				changeAtSpan(headViewData.contentText, data.content);
			}
			// The liker avatars are rebuilt from mHeadArray, and the count shown is the list size.
			if(data.mHeadArray.size() == 0)
			{
				headViewData.userHeadLayout.removeAllViews();
				headViewData.userCountText.setText("0");
				headViewData.userLayout.setVisibility(View.GONE);
			}
			else
			{
				headViewData.userHeadLayout.removeAllViews();
				headViewData.userCountText.setText(String.valueOf(data.mHeadArray.size()));
				headViewData.userLayout.setVisibility(View.VISIBLE);
				for(ThumbLaudUser user : data.mHeadArray)
				{
					headViewData.userHeadLayout.addView(new ThumbUserHead(this, "", user));
				}
			}
			
			// The header's own comment sections are hidden; comments appear as list rows below it.
			headViewData.commLayout.setVisibility(View.GONE);
			headViewData.commAllLayout.setVisibility(View.GONE);
			
			if(data.myLauded)
			{
				headViewData.likeFill.setSelected(true);
			}
			else
			{
				headViewData.likeFill.setSelected(false);
			}

			// Action listeners are attached here, only after data exists, so the share handler can
			// read thumbData.content without a null check.
			headViewData.commFill.setOnClickListener(onCommFillClick);
			headViewData.likeFill.setOnClickListener(onLikeFillClick);
			headViewData.otherFill.setOnClickListener(onShareFillClick);
			headViewData.attendButton.setOnClickListener(onAttendClick);
		}
	}

	private void loadHeadImg()
	{
		// Nothing is loaded when the author has no head picture id.
		if(thumbData == null || thumbData.authorHeadPicId == null || thumbData.authorHeadPicId.length() == 0)
		{
			return;
		}
		// loadBitmap returns false on a cache miss; only then is the image downloaded into
		// /imgCache under its picture id.
		if(!SystemUtil.loadBitmap(headViewData.authImg, LocalPath.getLocalDir("/imgCache"),thumbData.authorHeadPicId))
		{
			float dens = this.getResources().getDisplayMetrics().density;
			// Requests a 60dp square; for example, density 2.0 gives 120 pixels and the dpi
			// parameter "120*120".
			int headIconHeight = (int) (60 * dens);
			int headIconWidth = (int) (60 * dens);
			String pix = String.valueOf(headIconWidth) + 
					"*" + 
					String.valueOf(headIconHeight);
			new FileHttpPackage()
			{
				@Override
				public void onProgress(FileHttpMessage msg){}
				@Override
				public void onResponse(FileHttpMessage msg)
				{
					if(msg.getCode() == 0)
					{
						// Code 0 means the file was saved, so the same cache load now succeeds.
						SystemUtil.loadBitmap(headViewData.authImg, LocalPath.getLocalDir("/imgCache"),thumbData.authorHeadPicId);
					}
				}
			}.setUrl("/homeController.do?getPicByIdAndDpi")
			 .addParam("picId",thumbData.authorHeadPicId)
			 .addParam("dpi",pix)
			 .setLocalDir(LocalPath.getLocalDir("/imgCache/"))
			 .setLocalName(thumbData.authorHeadPicId)
			 .commit();
		}
	}

	private void loadPic()
	{
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Without a picture id no picture, tags or watermark are loaded.
		if(thumbData == null || thumbData.picId == null || thumbData.picId.length() == 0)
		{
			return;
		}
		// Cache hit path: the picture is shown at once and tags are laid out immediately.
		Bitmap bitmap = ThumbBitmap.loadBitmap(LocalPath.getLocalDir("/thumbPicCache"), thumbData.picId);
		if(bitmap != null)
		{
			picWidth = bitmap.getWidth();
			picHeight = bitmap.getHeight();
			// In this branch picWidth and picHeight both end as the screen width, so tags and the
			// watermark request use a square of that size.
			picWidth = screenWidth;
			picHeight = screenWidth;
			headViewData.thumbPic.setImageBitmap(bitmap);
			loadThumbTag();
		}
		else
		{
			// Cache miss: the full picture is downloaded into /thumbPicCache under its id and then
			// read back from that cache.
			new FileHttpPackage()
			{
				@Override
				public void onProgress(FileHttpMessage msg){}
				
				@Override
				public void onResponse(FileHttpMessage msg)
				{
					// After a successful download, the tag area takes the bitmap's own pixel size.
					if(msg.getCode() == 0)
					{
						Bitmap bitmap = ThumbBitmap.loadBitmap(LocalPath.getLocalDir("/thumbPicCache"), thumbData.picId);
						if(bitmap != null)
						{
							picWidth = bitmap.getWidth();
							picHeight = bitmap.getHeight();
							headViewData.thumbPic.setImageBitmap(bitmap);
							loadThumbTag();
						}
					}
				}
			}.setUrl("/homeController.do?getPicByIdAndDpi")
			 .addParam("picId",thumbData.picId)
			 .addParam("dpi",null)
			 .setLocalDir(LocalPath.getLocalDir("/thumbPicCache/"))
			 .setLocalName(thumbData.picId)
			 .commit();
		}
	}

	public void loadThumbTag()
	{
		// Must run after picWidth and picHeight are set, since each tag view is placed relative to
		// them.
		headViewData.tagLayout.removeAllViews();
		for(ThumbTag tag : thumbData.mTagArray)
		{
			// A type "2" tag is not drawn as a tag view; it is kept as the watermark tag, and if
			// several exist the last one wins.
			if(tag.type.equals("2"))
			{
				thumbData.mWaterTag = tag;
				continue;
			}
			headViewData.tagLayout.addView(new ThumbTagView(this,tag,picWidth,picHeight));
		}
		// The watermark loads after the loop, once mWaterTag has been chosen.
		loadWaterPic();
	}

	private void loadWaterPic()
	{
		if(thumbData.mWaterTag == null || thumbData.mWaterTag.picId == null || thumbData.mWaterTag.picId.length() == 0)
		{
			return;
		}
		
		// The cache name joins the watermark picture id and the post id, so the same picture is
		// cached separately for each post.
		Bitmap bitmap = ThumbBitmap.loadBitmap(LocalPath.getLocalDir("/thumbWaterCache"),thumbData.mWaterTag.picId + thumbId);
		if(bitmap != null)
		{
			headViewData.thumbWaterPic.setImageBitmap(bitmap);
		}
		else
		{
			// The watermark is requested at the picture's size; for example, a 1080 pixel screen
			// in the cached branch gives "1080*1080".
			String pix = String.valueOf(picWidth) + 
					"*" + 
					String.valueOf(picHeight);
			new FileHttpPackage()
			{
				@Override
				public void onProgress(FileHttpMessage msg){}
				@Override
				public void onResponse(FileHttpMessage msg)
				{
					if(msg.getCode() == 0)
					{
						// Reads back the file the download just saved under the same combined
						// name.
						Bitmap bitmap = ThumbBitmap.loadBitmap(LocalPath.getLocalDir("/thumbWaterCache"),thumbData.mWaterTag.picId + thumbId);
						if(bitmap != null)
						{
							headViewData.thumbWaterPic.setImageBitmap(bitmap);
						}
					}
				}
			}.setUrl("/homeController.do?getPicByIdAndDpi")
			 .addParam("picId",thumbData.mWaterTag.picId)
			 .addParam("dpi",pix)
			 .setLocalDir(LocalPath.getLocalDir("/thumbWaterCache/"))
			 .setLocalName(thumbData.mWaterTag.picId + thumbId)
			 .commit();
		}
	}
	
	private void convertToThumbTag(JSONArray jTagArray,ArrayList<ThumbTag> tagArray)
	{
		if(jTagArray == null || tagArray == null)
		{
			return;
		}
		// A null array leaves the existing list untouched; otherwise the list is replaced.
		tagArray.clear();
		for(int i = 0 ; i < jTagArray.length() ; i++)
		{
			// An element that is not an object gives a null jTag, and the exception ends the whole
			// parse in updateViewData's catch.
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

	private void convertToLaudUser(JSONArray jUserArray,ArrayList<ThumbLaudUser> userArray)
	{
		if(jUserArray == null || userArray == null)
		{
			return;
		}
		// Server "id" becomes userId and "headPicId" becomes headId, the fields that the liker
		// avatars and duplicate checks use.
		userArray.clear();
		for(int i = 0 ; i < jUserArray.length() ; i++)
		{
			JSONObject jUser = jUserArray.optJSONObject(i);
			ThumbLaudUser user = new ThumbLaudUser();
			user.userId = jUser.optString("id");
			user.headId = jUser.optString("headPicId");
			userArray.add(user);
		}
	}
	
	private void convertToThumbComm(JSONArray jCommArray)
	{
		if(jCommArray == null)
		{
			return;
		}
		// Appends and never clears; clearing for page 1 is done by requestData.
		for(int i = 0 ; i < jCommArray.length() ; i++)
		{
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
			comm.fromCustomerId = jComm.optString("fromCustomerId");
			comm.fromCustomerName = jComm.optString("fromCustomerName");
			comm.toCustomerHeadPicId = jComm.optString("toCustomerHeadPicId");
			comm.toCustomerId = jComm.optString("toCustomerId");
			comm.toCustomerName = jComm.optString("toCustomerName");
			mCommViewArray.add(new ThumbCommViewData(comm));
		}
	}

	private void changeAtSpan(TextView textView,String content)
	{
		SpannableString sp = new SpannableString(content);
		// Pairs of '#' become spans. Example "#a#b #c#": the first span covers 0..3 with tag "a",
		// the search resumes after index 2 and finds the next pair 5..8 with tag "c"; "b " between
		// them is plain text.
		int start = content.indexOf('#',0);
		// A '#' in the last position cannot open a pair, so the loop stops there.
		while(start >= 0 && (start + 1) < content.length())
		{
			int end = content.indexOf('#',start + 1);
			// No closing '#' gives -1 from indexOf, which ends the loop with the rest left plain.
			if(end < start)
			{
				break;
			}
			String spContent = "";
			// Adjacent "##" produces a span with an empty tag name.
			if((start + 1) < end)
			{
				spContent = content.substring(start + 1, end);
			}
			// The span includes both '#' characters, hence end + 1.
			sp.setSpan(new ClickTextSpan(spContent),start,end + 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if((end + 1) < content.length())
			{
				start = content.indexOf('#',end + 1);
			}
			else
			{
				break;
			}
		}
		textView.setText(sp);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Pairs one comment with the list cell currently showing it; setView rebinds whenever the
	 * adapter reuses a cell.
	 */
	private class ThumbCommViewData
	{
		private ThumbComment comment;
		private ThumbCommCell cellView;

		public ThumbCommViewData(ThumbComment comm)
		{
			comment = comm;
		}

		public void setView(ThumbCommCell view)
		{
			cellView = view;
			// setComm links cell and data both ways, so the cell always points at the comment it
			// last displayed, which the download callback checks.
			view.setComm(this);
			view.userNameText.setText(comment.fromCustomerName);
			view.timeText.setText(comment.createTime);
			view.contentText.setText(comment.content);
			// The avatar is reset to the default image first so a reused cell does not show the
			// previous comment's avatar while this one loads.
			view.headImg.setImageDrawable(getResources().getDrawable(R.drawable.an_user_head));
			view.headImg.setOnClickListener(onHead);
			
			loadImage();
		}

		/**
		 * Tapping a commenter's avatar opens that user's profile.
		 */
		OnClickListener onHead = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(ThumbDetailEdit.this, PersonOtherHome.class);
				intent.putExtra("userId", comment.fromCustomerId);
				intent.putExtra("headId", comment.fromCustomerHeadPicId);
				startActivity(intent);
			}
		};
		
		private void loadImage()
		{
			if(comment.fromCustomerHeadPicId != null && comment.fromCustomerHeadPicId.length() != 0)
			{
				if(!SystemUtil.loadBitmap(cellView.headImg, LocalPath.getLocalDir("/imgCache"),comment.fromCustomerHeadPicId))
				{
					float dens = getResources().getDisplayMetrics().density;
					// Comment avatars are requested at 28dp square; at density 3.0 the dpi
					// parameter is "84*84".
					int headIconHeight = (int) (28 * dens);
					int headIconWidth = (int) (28 * dens);
					String pix = String.valueOf(headIconWidth) + 
							"*" + 
							String.valueOf(headIconHeight);
					new FileHttpPackage()
					{
						@Override
						public void onProgress(FileHttpMessage msg){}
						@Override
						public void onResponse(FileHttpMessage msg)
						{
							if(msg.getCode() == 0)
							{
								// the cell may have been recycled for another comment meanwhile
								if(cellView.commViewData.comment.id.equals(comment.id))
								{
									SystemUtil.loadBitmap(cellView.headImg, LocalPath.getLocalDir("/imgCache"),comment.fromCustomerHeadPicId);
								}
							}
						}
					}.setUrl("/homeController.do?getPicByIdAndDpi")
					 .addParam("picId",comment.fromCustomerHeadPicId)
					 .addParam("dpi",pix)
					 .setLocalDir(LocalPath.getLocalDir("/imgCache/"))
					 .setLocalName(comment.fromCustomerHeadPicId)
					 .commit();
				}
			}
		}
	}

	/**
	 * Holds one inflated row's views, stored as the row's tag so reused rows skip findViewById.
	 */
	private class ThumbCommCell
	{
		public void setComm(ThumbCommViewData comm)
		{
			commViewData = comm;
			comm.cellView = this;
		}
		ThumbCommViewData commViewData;
		ImageView headImg;
		TextView userNameText,timeText,contentText;
	}

	/**
	 * Adapter over mCommViewArray; the header view is added by the list itself, not counted here.
	 */
	class ThumbCommentAdapter extends BaseAdapter
	{
		private List<ThumbCommViewData> mArray;

		public ThumbCommentAdapter(List<ThumbCommViewData> array)
		{
			mArray = array;
		}

		@Override
		public int getCount()
		{
			return mArray.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mArray.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Row position doubles as the id, since comments carry no numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;
			ThumbCommCell cell;
			// A new row is inflated only when no recycled view is supplied.
			if (view == null)
			{
				LayoutInflater inflater = LayoutInflater.from(ThumbDetailEdit.this);
				view = inflater.inflate(R.layout.thumb_comm_cell_view, null);
				cell = new ThumbCommCell();
				cell.headImg = (ImageView) view.findViewById(R.id.user_head);
				cell.userNameText = (TextView) view.findViewById(R.id.user_name);
				cell.timeText = (TextView) view.findViewById(R.id.time);
				cell.contentText = (TextView) view.findViewById(R.id.content);
				view.setTag(cell);
			}
			else
			{
				cell = (ThumbCommCell) view.getTag();
			}
			// Binding always runs, both for new rows and for reused ones.
			mArray.get(position).setView(cell);
			return view;
		}
	};

	/**
	 * Opens TagHome for the tag text between a '#' pair; the text is drawn in a fixed green
	 * without underline.
	 */
	private class ClickTextSpan extends ClickableSpan
	{
		String mContent;
		public ClickTextSpan(String content)
		{
			mContent = content;
		}
		@Override  
        public void onClick(View widget) 
		{
			Intent intent = new Intent(ThumbDetailEdit.this,TagHome.class);
			intent.putExtra("tagName",mContent);
			startActivity(intent);
        }  
		@Override  
        public void updateDrawState(TextPaint ds) 
		{  
            super.updateDrawState(ds);  
            // The underline set by the superclass is removed again here, after
            // super.updateDrawState.
            ds.setUnderlineText(false);
            ds.setColor(Color.parseColor("#46bc62"));
        } 
	}

	/**
	 * Parsed post model, built fresh on each page-1 response; the like and follow handlers change
	 * myLauded, followAuthor, laudCount and mHeadArray in place.
	 */
	private class ThumbDetailData
	{
		public String createTime;
		public int laudCount;
		public String sort;
		public String sharedPicId;
		public Boolean myLauded;
		public String authorHeadPicId;
		public String authorNickName;
		public String commentsCount;
		public String picId;
		public int type;
		public String recommendType;
		public String authorId;
		public String id;
		public String title; 
		public String content;
		public String linkId;
		public String customerId;
		public Boolean authorV;
		public String address;
		public String linkName;
		public Boolean followAuthor;
		/**
		 * Set by loadThumbTag from a type "2" tag and read by loadWaterPic; null when the post has
		 * none.
		 */
		private ThumbTag mWaterTag = null;
		
		/**
		 * Lists are created with the model so the parse helpers can clear and fill them;
		 * mHeadArray is also the source for the liker avatars and their count.
		 */
		public ArrayList<ThumbLaudUser> mHeadArray = new ArrayList<ThumbLaudUser>();
		public ArrayList<ThumbTag> mTagArray = new ArrayList<ThumbTag>();
	}
}
