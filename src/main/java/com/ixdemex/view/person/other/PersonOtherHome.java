/*
 * Shows another user's profile as one scrollable page. A PersonView header holds the user's
 * counts, signature, address and avatar, and sits above a paged list of that user's posts, with a
 * follow toggle in the title bar. onCreate reads the target userId and headId from the launching
 * Intent, then init wires the list and calls PersonView.updateFromService, whose single response
 * fills both the header and mThumbArray. The activity and its inner PersonView share userId,
 * headId, pageNo, isFollowAuthor, the loading overlay and the adapter, so refresh, load-more and
 * the follow request all read and change the same fields.
 */
package com.ixdemex.view.person.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PersonPullDownList;
import com.ixdemex.utils.RoundImageView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.person.PersonAttend;
import com.ixdemex.view.person.PersonFriend;
import com.ixdemex.view.person.SendMsg;
import com.ixdemex.view.thumb.ThumbComment;
import com.ixdemex.view.thumb.ThumbData;
import com.ixdemex.view.thumb.ThumbLaudUser;
import com.ixdemex.view.thumb.ThumbListAdapter;
import com.ixdemex.view.thumb.ThumbTag;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonOtherHome extends Activity {
	
	Button attentionButton;
	PersonPullDownList perList;
	private RelativeLayout loadLayout;
	PersonView personView;
	
	Loading loading=null;
	ArrayList<ThumbData> mThumbArray;
	ThumbListAdapter thumbAdapter;
	/**
	 * Stays null until a successful profile response sets it; attendUser ignores taps while it is
	 * null.
	 */
	Boolean isFollowAuthor;
	TextView mTitleText;
	int screenWidth=0;
	/**
	 * One-based page sent as "page", with pageRow sent as "row"; page 1 means a fresh load that
	 * clears the list.
	 */
	int pageNo=1;
	int pageRow=20;
	private String userId;
	private String headId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person_other_layout);
		Intent intent=this.getIntent();
		userId=intent.getStringExtra("userId");
		headId=intent.getStringExtra("headId");
		// Missing extras become empty strings, so userId.equals(...) in init cannot throw, and an
		// empty headId makes loadImage skip the avatar until the profile supplies one.
		if(userId==null){
			userId="";
		}
		if(headId==null){
			headId="";
		}
		// init must run after userId is set, because PersonView.init reads it to decide whether to
		// show the message button.
		init();
	}
	
	/**
	 * Returns true only when AccountService.getState() is "1"; otherwise it opens the login screen
	 * and returns false, so callers just skip their action.
	 */
	private Boolean checkLogin(){
		Boolean flag=false;
		if("1".equals(AccountService.getState())){
			flag=true;
		}else{
			SystemUtil.openLogin(PersonOtherHome.this, "0", null, null);
		}
		return flag;
	}
	
	View.OnClickListener onAttend=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(checkLogin()){
				attendUser();
			}
		}
	};
	
	PersonPullDownList.OnLoadMoreListener onLoad=new PersonPullDownList.OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() {
			// Advances the page before requesting; if that request fails, the callback in
			// updateFromService steps pageNo back so the same page is retried next time.
			pageNo++;
			personView.updateFromService(false);
		}
	};
	
	PersonPullDownList.OnRefreshListener onRefresh=new PersonPullDownList.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Resetting to page 1 makes updateFromService clear mThumbArray before the request, so
			// refreshed posts replace the old ones rather than being appended.
			pageNo=1;
			personView.updateFromService(true);
		}
	};
	View.OnClickListener onBack=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Keeps isFollowAuthor, the selected state and the label in step. buttonEnable false blocks
	 * taps while a request is pending.
	 */
	private void changeAttend(Boolean attend,Boolean buttonEnable){
		isFollowAuthor=attend;
		attentionButton.setEnabled(buttonEnable);
		attentionButton.setSelected(isFollowAuthor);
		if(isFollowAuthor){
			attentionButton.setText("已关注");
		}else{
			attentionButton.setText("关注");
		}
	}
	
	/**
	 * Reconciles the toggle made in attendUser with the server reply. A reply with success true
	 * sets the state from its "isfollow" value, and a missing "isfollow" counts as false. An
	 * unsuccessful reply undoes the toggle.
	 */
	private void changeFollow(String responseText){
		if(responseText==null || responseText.length()==0){
			// isFollowAuthor already holds the flipped value here, so inverting it restores the
			// state from before the tap. The button is re-enabled in every branch.
			changeAttend(isFollowAuthor?false:true,true);
		}else{
			try {
				JSONObject jResp=new JSONObject(responseText);
				if(jResp.optBoolean("success")){
					if(jResp.optBoolean("isfollow")==false){
						changeAttend(false,true);	
					}else{
						changeAttend(true,true);
					}
				}else{
					changeAttend(isFollowAuthor==false,true);
				}
			} catch (Exception e) {
				// A reply that cannot be parsed is treated like a failed one and undoes the
				// toggle.
				changeAttend(isFollowAuthor==false,true);
			}
		}
	}
	
	
	/**
	 * 关注或取消关注用户
	 */
	private void attendUser(){
		// Null means the profile has not loaded successfully, so the current state is unknown and
		// the tap is dropped.
		if(isFollowAuthor==null){
			return;
		}
		int attendValue=0;//判断自己是否是已关注用户
		// The flag sent is the target state: when not following it sends 1 to follow, and when
		// following it sends 0 to unfollow.
		if(isFollowAuthor==false){
			attendValue=1;
		}
		// Flips the button before the request and disables it, so a second tap cannot send another
		// request until a response enables it again.
		changeAttend(!isFollowAuthor,false);
		new AsyHttpReqPackage(){
			@Override
			public void onResponse(AsyHttpMessage msg) {
			    if(msg.getData()!=null) {
			        changeFollow(msg.getData());
			    }else {
			        // With no data the flip is undone; isFollowAuthor already holds the flipped
			        // value, so negating it restores the original.
			        changeAttend(!isFollowAuthor,true);
			    }
			}
		}
		.setUrl("/socialContactController.do?followUserByid")
		.addParam("userId", userId)
		.addParam("myId", AccountService.getUserId())
		.addParam("isfollow",String.valueOf(attendValue))
		.commit();
	}
    
    /**
     * 初始化
     * **/
    private void init(){
    	loadLayout=(RelativeLayout)this.findViewById(R.id.load_layout);
		perList=(PersonPullDownList)this.findViewById(R.id.person_list);
		// The header is added to the list as a head view, so it scrolls together with the posts.
		personView=new PersonView(PersonOtherHome.this);
		perList.addExterHeadView(personView);
		perList.setOnRefreshListener(onRefresh);
		perList.setOnLoadListener(onLoad);
		perList.setCanRefresh(true);
		perList.setCanLoadMore(true);
		perList.setDividerHeight(0);
		mTitleText=(TextView)this.findViewById(R.id.title);
		attentionButton=(Button)this.findViewById(R.id.attention);
		Button back=(Button)this.findViewById(R.id.back);
		back.setOnClickListener(onBack);
		attentionButton.setOnClickListener(onAttend);
		mThumbArray=new ArrayList<ThumbData>();
		thumbAdapter=new ThumbListAdapter(mThumbArray,PersonOtherHome.this);
		// The follow button is shown only for other users and is hidden on one's own profile.
		if(!userId.equals(AccountService.getUserId())){
			attentionButton.setVisibility(View.VISIBLE);
		}else{
			attentionButton.setVisibility(View.GONE);
		}
		perList.setAdapter(thumbAdapter);
		DisplayMetrics dm = new DisplayMetrics();
		Display dis =PersonOtherHome.this.getWindowManager().getDefaultDisplay();
		dis.getMetrics(dm);
		screenWidth=dm.widthPixels;
		// The first load starts on page 1 with the loading overlay shown; its response fills both
		// the header and the posts.
		pageNo=1;
		personView.updateFromService(true);
    }
    
    /**
     * Fetches this user's posts from a separate endpoint and appends them to mThumbArray without
     * clearing it first. isOther is sent as "false" only when userId matches the logged-in
     * account. The callback notifies the adapter and hides the overlay even when no data arrived.
     */
    private void updateUserThumb(){
    	if(loading==null){
    		loading=new Loading(PersonOtherHome.this);
    	}
    	loading.show(loadLayout, "加载中...");//加载用户主贴
    	Boolean isOther=true;
    	if(userId.equals(AccountService.getUserId())){
    		isOther=false;
    	}
    	new AsyHttpReqPackage() {
	
			@Override
			public void onResponse(AsyHttpMessage msg) {
				if(msg.getData()!=null) {
					updateThumbView(msg.getData());
				}
				thumbAdapter.notifyDataSetChanged();
				if(loading!=null){
					loading.hide();
				}
			}
	    }.setUrl("/socialContactController.do?getSubjectsByUserid")
	    .addParam("userId", userId)
	    .addParam("isOther", String.valueOf(isOther))
	    .addParam("myId", AccountService.getUserId())
	    .commit();
    }
    /**更新界面数据**/
	private void updateThumbView(String respText){
		// Appends one ThumbData for each element of "subjects". An unsuccessful reply or a missing
		// array adds nothing, and an exception stops parsing but keeps the items already added.
		if(respText==null || respText.length()==0){
			return ;
		}
		try {
			JSONObject jRoot=new JSONObject(respText);
			if(jRoot.optBoolean("success")){
				JSONArray jArray=jRoot.optJSONArray("subjects");
				if(jArray!=null){
					if(userId==null){
						userId="";
					}
					for(int i=0;i<jArray.length();i++){
						JSONObject jThumb=jArray.optJSONObject(i);
						// Each item gets the activity, the viewed userId and the shared adapter.
						// Missing keys fall back to the opt defaults: an empty string, 0 or false.
						ThumbData thumbData=new ThumbData(PersonOtherHome.this,userId,thumbAdapter);
						thumbData.createTime=jThumb.optString("createTime");
						thumbData.laudCount=jThumb.optInt("laudCount");
						thumbData.sort=jThumb.optString("sort");
						thumbData.sharedPicId=jThumb.optString("sharedPicId");
						thumbData.myLauded=jThumb.optBoolean("myLauded");
						thumbData.authorHeadPicId=jThumb.optString("authorHeadPicId");
						thumbData.authorNickName=jThumb.optString("authorNickName");
						thumbData.commentsCount=jThumb.optInt("commentsCount");
						thumbData.picId=jThumb.optString("picId");
						thumbData.type=jThumb.optInt("type");
						thumbData.recommendType=jThumb.optString("recommendType");
						thumbData.authorId=jThumb.optString("authorId");
						thumbData.thumbId=jThumb.optString("id");
						thumbData.title=jThumb.optString("title");
						thumbData.content=jThumb.optString("content");
						thumbData.linkId=jThumb.optString("linkId");
						thumbData.customerId=jThumb.optString("customerId");
						thumbData.authorV=jThumb.optBoolean("authorV");
						thumbData.address=jThumb.optString("address");
						thumbData.linkName=jThumb.optString("linkName");
						thumbData.followAuthor=jThumb.optBoolean("followAuthor");
						// Nested arrays fill lists owned by the ThumbData, and an absent key
						// leaves that list untouched.
						convertToThumbTag(jThumb.optJSONArray("tags"),thumbData.mTagArray);
						convertToThumbComm(jThumb.optJSONArray("cc"),thumbData.mCommArray);
						convertToLaudUser(jThumb.optJSONArray("laudUsers"),thumbData.mHeadArray);
						mThumbArray.add(thumbData);
					}
				}
			}
		} catch (Exception e) {
			
		}
	}
	/**
	 * Each converter clears its target list before filling it, so converting twice into the same
	 * list cannot duplicate entries. A null array or list returns without changing anything.
	 */
	private void convertToLaudUser(JSONArray jArray,ArrayList<ThumbLaudUser> thumbUserArray){
		if(jArray==null || thumbUserArray==null){
			return;
		}
		thumbUserArray.clear();
		for(int i=0;i<jArray.length();i++){
			JSONObject jUser=jArray.optJSONObject(i);
			ThumbLaudUser user=new ThumbLaudUser();
			user.userId=jUser.optString("id");
			user.headId=jUser.optString("headPicId");
			thumbUserArray.add(user);
		}
	}
	private void convertToThumbComm(JSONArray jArray,ArrayList<ThumbComment> thumbCommArray){
		if(jArray==null || thumbCommArray==null){
			return;
		}
		thumbCommArray.clear();
		for(int i=0;i<jArray.length();i++){
			JSONObject jComm=jArray.optJSONObject(i);
			ThumbComment comm=new ThumbComment();
			comm.id=jComm.optString("id");
			comm.content=jComm.optString("content");
			comm.createTime=jComm.optString("createTime");
			comm.validFlag=jComm.optString("validFlag");
			comm.toCustomerName=jComm.optString("toCustomerName");
			comm.subjectId=jComm.optString("subjectId");
			comm.fromCustomerHeadPicId=jComm.optString("fromCustomerHeadPicId");
			comm.type=jComm.optString("type");
			comm.fromCustomerName=jComm.optString("fromCustomerName");
			comm.toCustomerHeadPicId=jComm.optString("toCustomerHeadPicId");
			thumbCommArray.add(comm);
		}
	}
	private void convertToThumbTag(JSONArray jArray,ArrayList<ThumbTag> thumbTagArray){
		if(jArray==null || thumbTagArray==null){
			return;
		}
		thumbTagArray.clear();
		for(int i=0;i<jArray.length();i++){
			JSONObject jTag=jArray.optJSONObject(i);
			ThumbTag tag=new ThumbTag();
			tag.id=jTag.optString("id");
			tag.createTime=jTag.optString("createTime");
			tag.customerId=jTag.optString("customerId");
			tag.coordinateX=jTag.optInt("coordinateX");
			tag.coordinateY=jTag.optInt("coordinateY");
			tag.subjectId=jTag.optString("subjectId");
			tag.name=jTag.optString("name");
			tag.picId=jTag.optString("picId");
			tag.type=jTag.optString("type");
			thumbTagArray.add(tag);
		}
	}
	/**
	 * Header view placed above the posts list. It inflates its own layout, binds the counts,
	 * signature, address and avatar, and makes the profile request that also supplies the posts.
	 * As an inner class it reads and writes the activity's fields directly.
	 */
	private class PersonView extends LinearLayout{
		
		TextView zjCountText;
		TextView hycountText;
		TextView gzCountText;
		Button sendMsgButton;
	
		LinearLayout addreLayout;
		TextView markText;
		TextView addressText;
		
		RoundImageView headImg;
		
		/**
		 * Filled from the profile's "cnickname" and passed to the message, friend and follow-list
		 * screens; it is null until the profile loads.
		 */
		String userName;
		
		public PersonView(Context context) {
			super(context);
			init();
		}
		private void init(){
			LayoutInflater.from(this.getContext()).inflate(R.layout.person_other_base_layout,this);
			LinearLayout friendLayout=(LinearLayout)this.findViewById(R.id.friend_layout);
			friendLayout.setOnClickListener(onFirendLayout);
			LinearLayout attendLayout=(LinearLayout)this.findViewById(R.id.attend_layout);
			attendLayout.setOnClickListener(onAttendLayout);
			headImg=(RoundImageView)this.findViewById(R.id.head);
			zjCountText=(TextView)this.findViewById(R.id.zj_count);
			hycountText = (TextView)this.findViewById(R.id.py_count);
			gzCountText = (TextView)this.findViewById(R.id.gzh_count);
			
			addreLayout=(LinearLayout)this.findViewById(R.id.addr_layout);
			markText=(TextView)this.findViewById(R.id.qianming);
			addressText=(TextView)this.findViewById(R.id.addre_text);
			// Signature and address start hidden, and updateViewByData shows them only when the
			// profile supplies non-empty values.
			markText.setVisibility(View.GONE);
			addreLayout.setVisibility(View.GONE);
			sendMsgButton=(Button)this.findViewById(R.id.send_msg);
			sendMsgButton.setOnClickListener(onSendMsg);
			// The send-message button is hidden when the viewed userId is the logged-in account.
			if(AccountService.getUserId().equals(userId)){
				sendMsgButton.setVisibility(View.GONE);
			}else{
				sendMsgButton.setVisibility(View.VISIBLE);
			}
		}
		
		View.OnClickListener onSendMsg=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sending a message requires login, while the friend and follow-list screens below
				// open without that check.
				if(checkLogin()){
					Intent intent=new Intent(PersonOtherHome.this,SendMsg.class);
					intent.putExtra("userId", userId);
					intent.putExtra("headId", headId);
					intent.putExtra("userName", userName);
					startActivity(intent);
				}
			}
		};
		
		View.OnClickListener onFirendLayout=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//好友列表
				Intent intent=new Intent(getContext(),PersonFriend.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userName", userName);
				startActivity(intent);
			}
		};
		View.OnClickListener onAttendLayout=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getContext(),PersonAttend.class);
				intent.putExtra("userId", userId);
				intent.putExtra("userName", userName);
				startActivity(intent);
			}
		};
		/**
		 * Shows the avatar from the local image cache and downloads it first when it is not there.
		 * The requested size is 60dp square in pixels; at a density of 2.0 that is 120 by 120,
		 * sent as "120*120". After a download that reports code 0, the same cache lookup runs
		 * again to display the saved file.
		 */
		private void loadImage(){
			if(headId==null || headId.length()==0){
				return;
			}
			Boolean flag=SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/imgCache"), headId);
			if(flag==false){
				float scale = getResources().getDisplayMetrics().density;
				int h=(int)(60*scale), w=(int)(60*scale);
				String pix = String.valueOf(w) + "*" + String.valueOf(h);
				new FileHttpPackage() {

					@Override
					public void onProgress(FileHttpMessage msg) {
					}

					@Override
					public void onResponse(FileHttpMessage msg) {
						if (msg.getCode() == 0) {
							SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/imgCache"), headId);
						}
					}
				}.setUrl("/homeController.do?getPicByIdAndDpi")
					.addParam("picId", headId)
					.addParam("dpi", pix)
					.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
					.setLocalName(headId).commit();
			}
		}
		
		/**
		 * Requests the profile and the current page of posts in one call. Page 1 clears the list
		 * and notifies the adapter before the request, so the old posts disappear at once.
		 * needLoadShow only decides whether the overlay is shown; the callback hides it whenever
		 * it exists. Load-more passes false.
		 */
		private void updateFromService(Boolean needLoadShow){
			if(needLoadShow){
				if(loading==null){
					loading=new Loading(this.getContext());
				}
				loading.show(loadLayout, "加载中...");//加载用户信息
			}
			if(pageNo==1){
				mThumbArray.clear();
				thumbAdapter.notifyDataSetChanged();
			}
			new AsyHttpReqPackage(){
				@Override
				public void onResponse(AsyHttpMessage msg) {
				    if(msg.getCode()==0){
				        updateViewByData(msg.getData());
				    }
				    thumbAdapter.notifyDataSetChanged();
					if(loading!=null){
						loading.hide();
					}
					// The stop call depends on pageNo when the response arrives: page 1 ends the
					// pull-to-refresh animation, and any later page ends the load-more footer.
					if(pageNo==1){
						perList.onRefreshComplete();
					}else{
						perList.onLoadMoreComplete();
					}
					// For example, if loading page 3 fails, pageNo goes back to 2 and the next
					// load-more asks for page 3 again; page 1 is never decremented.
					if(msg.getCode()!=0 && pageNo>1){
						pageNo--;
					}
					// Runs after the response because updateViewByData may replace headId with the
					// server's "cimageUrl".
					loadImage();
				}
			}
			.setUrl("/socialContactController.do?getUserFullInfoById")
			.addParam("userId", userId)
			.addParam("myId", AccountService.getUserId())
			.addParam("page", String.valueOf(pageNo))
			.addParam("row", String.valueOf(pageRow))
			.commit();
		}
		/**
		 * Fills the header and appends the page's posts from a profile reply. A reply without
		 * success true, or any parsing exception, hides the follow button, so a follow state that
		 * never loaded cannot be toggled.
		 */
		private void updateViewByData(String respText){
			if(respText==null || respText.length()==0){
				return ;
			}
			try {
				JSONObject jRoot=new JSONObject(respText);
				if(jRoot.optBoolean("success")){
					// Sets the state here without changeAttend, so the button's enabled state is
					// left as it is; a missing "isFollowd" key reads as false.
					isFollowAuthor=jRoot.optBoolean("isFollowd");
					attentionButton.setSelected(isFollowAuthor);
					if(isFollowAuthor){
						attentionButton.setText("已关注");
					}else{
						attentionButton.setText("关注");
					}
					zjCountText.setText(jRoot.optString("subjectCount"));
					hycountText.setText(jRoot.optString("friendCount"));
					gzCountText.setText(jRoot.optString("followCount"));
					JSONObject jUser = jRoot.optJSONObject("user");
					Log.e("jUser", String.valueOf(jUser));
					if(jUser!=null){
						// A missing "cimageUrl" key gives an empty string, and loadImage then
						// skips the avatar.
						headId=jUser.optString("cimageUrl");
						userName=jUser.optString("cnickname");
						mTitleText.setText(jUser.optString("cnickname"));
						String introduction=jUser.optString("signature");
						if(introduction!=null && introduction.length()!=0){
							markText.setVisibility(View.VISIBLE);
							markText.setText(introduction);
						}else{
							markText.setVisibility(View.GONE);
						}
						String address=jUser.optString("caddress");
						if(address!=null && address.length()!=0){
							addreLayout.setVisibility(View.VISIBLE);
							addressText.setText(address);
						}else{
							addreLayout.setVisibility(View.GONE);
						}
					}
					// Posts are appended here; the clearing for page 1 already happened in
					// updateFromService before the request.
					JSONArray jArray=jRoot.optJSONArray("subjects");
					if(jArray!=null){
						for(int i=0;i<jArray.length();i++){
							JSONObject jThumb=jArray.optJSONObject(i);
							ThumbData thumbData=new ThumbData(PersonOtherHome.this,userId,thumbAdapter);
							thumbData.createTime=jThumb.optString("createTime");
							thumbData.laudCount=jThumb.optInt("laudCount");
							thumbData.sort=jThumb.optString("sort");
							thumbData.sharedPicId=jThumb.optString("sharedPicId");
							thumbData.myLauded=jThumb.optBoolean("myLauded");
							thumbData.authorHeadPicId=jThumb.optString("authorHeadPicId");
							thumbData.authorNickName=jThumb.optString("authorNickName");
							thumbData.commentsCount=jThumb.optInt("commentsCount");
							thumbData.picId=jThumb.optString("picId");
							thumbData.type=jThumb.optInt("type");
							thumbData.recommendType=jThumb.optString("recommendType");
							thumbData.authorId=jThumb.optString("authorId");
							thumbData.thumbId=jThumb.optString("id");
							thumbData.title=jThumb.optString("title");
							thumbData.content=jThumb.optString("content");
							thumbData.linkId=jThumb.optString("linkId");
							thumbData.customerId=jThumb.optString("customerId");
							thumbData.authorV=jThumb.optBoolean("authorV");
							thumbData.address=jThumb.optString("address");
							thumbData.linkName=jThumb.optString("linkName");
							thumbData.followAuthor=jThumb.optBoolean("followAuthor");
							convertToThumbTag(jThumb.optJSONArray("tags"),thumbData.mTagArray);
							convertToThumbComm(jThumb.optJSONArray("cc"),thumbData.mCommArray);
							convertToLaudUser(jThumb.optJSONArray("laudUsers"),thumbData.mHeadArray);
							mThumbArray.add(thumbData);
						}
					}
				}else{
					attentionButton.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				attentionButton.setVisibility(View.GONE);
			}
		}
	}
}
