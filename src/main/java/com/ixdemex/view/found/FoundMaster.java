/*
 * Shows a pull-to-refresh list of users returned by the server's most-followed query, each with
 * name, follower count, recent subject thumbnails and a follow button. onCreate builds the list
 * and fetches once with a loading indicator, and a pull-down fetches again without it. The
 * activity, the adapter and the response parser all share one ArrayList of MasterData rows, so a
 * parse fills the list and notifyDataSetChanged shows it. Each row binds itself to a recycled
 * MasterCellView in both directions. That link lets follow toggles and head-image downloads reach
 * the cell the row is shown in.
 */
package com.ixdemex.view.found;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.found.master.SubThumb;
import com.ixdemex.view.person.other.PersonOtherHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Follow actions need a logged-in account; checkLogin opens the login screen otherwise.
 */
public class FoundMaster extends XetBaseActivity {
	PullDownListView pullList;
	MasterAdapter adapter;
	/**
	 * The same list object is handed to the adapter, so it must be cleared and refilled in place,
	 * never replaced.
	 */
	ArrayList<MasterData> mMasterArray;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.found_master_layout);
		init();
		initData();
    }
	
	private void init(){
		// Thumbnails get a third of the screen width each, e.g. 1080 px wide gives thumbWidth 360.
		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        thumbWidth = dm.widthPixels / 3;
        
		Button button = (Button) this.findViewById(R.id.back);
		button.setOnClickListener(onBack);
		
		pullList = (PullDownListView) this.findViewById(R.id.pull_list);
		
		mMasterArray = new ArrayList<MasterData>();
		
		adapter = new MasterAdapter(mMasterArray);
		pullList.setAdapter(adapter);
		// Only refresh is enabled; the server returns the whole list in one response.
		pullList.setCanLoadMore(false);
		pullList.setCanRefresh(true);
		pullList.setOnRefreshListener(onRefresh);
	}
	
	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			refreshData();
		}
	};
	
	View.OnClickListener onBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private void refreshData() {
		updateDataFromService(false);
	}
	
	private void initData(){
		updateDataFromService(true);
	}
	
	/**
	 * The first load shows a blocking loading indicator; a pull refresh hides it, since the list's
	 * own refresh state covers that case.
	 */
	private void updateDataFromService(Boolean needLoadShow){
		if(needLoadShow){
			showLoading("加载中...");
		}
		else{
			showNoLoading();
		}
		showNoneLayout(false);
		new AsyHttpReqPackage(){

			@Override
			public void onResponse(AsyHttpMessage msg) {
				// The list is cleared only when a response body arrives, so a failed request keeps
				// the old rows and shows the server message instead.
				if(msg.getData() != null){
					mMasterArray.clear();
					updateViewData(msg.getData());
				}
				else{
					Toast.makeText(FoundMaster.this, msg.getMsg(), 1000).show();
				}
				hiddenLoading();
				// The empty layout is hidden before each request and shown again only if the list
				// is still empty after the response.
				if(mMasterArray.size() == 0){
					showNoneLayout(true);
				}
				adapter.notifyDataSetChanged();
				// Ends the pull-down state on every response, success or failure.
				pullList.onRefreshComplete();
			}
			
		}.setUrl("/socialContactController.do?findMostFollowedUser")
		.addParam("myId", AccountService.getUserId())
		.commit();
	}
	
	/**
	 * Appends one MasterData per entry of "users", but only when "success" is true. Any parsing
	 * exception, for example an element that is not an object, ends the loop, and rows added
	 * before it stay in the list.
	 */
	private void updateViewData(String data){
		if(data == null || data.length() == 0){
			return;
		}
		
		try{
			JSONObject json = new JSONObject(data);
			if(json.optBoolean("success")){
				JSONArray jArray = json.optJSONArray("users");
				if(jArray != null){
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jUser = jArray.optJSONObject(i);
						MasterData masterData = new MasterData();
						masterData.isfollowed = jUser.optBoolean("isfollowed");
						masterData.userHeadPicId = jUser.optString("userHeadPicId");
						masterData.userId = jUser.optString("userId");
						masterData.userName = jUser.optString("userName");
						masterData.followCount = jUser.optString("followCount");
						
						convertToSubThumb(jUser.optJSONArray("recentSubjects"), masterData.thumbArray);
						mMasterArray.add(masterData);
					}
				}
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * Appends into the caller's list rather than returning a new one; either argument null means
	 * nothing is added.
	 */
	private void convertToSubThumb(JSONArray jSubArray, ArrayList<SubThumb> array){
		if(jSubArray == null || array == null){
			return;
		}
		for (int i = 0; i < jSubArray.length(); i++) {
			JSONObject jSub = jSubArray.optJSONObject(i);
			SubThumb  subThumb = new SubThumb();
			subThumb.id = jSub.optString("id");
			subThumb.picId = jSub.optString("picId");
			array.add(subThumb);
		}
	}
	
	/**
	 * Returns true only when the account state is "1"; otherwise it opens the login screen and the
	 * caller skips its action.
	 */
	private Boolean checkLogin(){
		if("1".equals(AccountService.getState())){
			return true;
		}
		else {
			SystemUtil.openLogin(this, "0", null, null);
		}
		return false;
	}
	
	/**
	 * Standard view-holder adapter over the activity's shared row list.
	 */
	private class MasterAdapter extends BaseAdapter{
		 ArrayList<MasterData> mArray;
		 public MasterAdapter(ArrayList<MasterData> array){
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MasterCellView cell = null;
			if(convertView == null){
				convertView = LayoutInflater.from(FoundMaster.this).inflate(R.layout.master_cell_view, null);
				cell = new MasterCellView();
				cell.headImg = (ImageView) convertView.findViewById(R.id.head_img);
				cell.userNameText = (TextView) convertView.findViewById(R.id.user_text);
				cell.attendCount = (TextView) convertView.findViewById(R.id.attend_count);
				cell.attendButton = (Button) convertView.findViewById(R.id.attend);
				cell.mSubLayout = (LinearLayout) convertView.findViewById(R.id.thumb_layout);
				// The holder is stored in the tag so a recycled view skips the findViewById
				// lookups.
				convertView.setTag(cell);
			}
			else {
				cell = (MasterCellView) convertView.getTag();
			}
			
			// Binding is done by the row itself, which also records which cell now shows it.
			mArray.get(position).setView(cell);
			
			return convertView;
		}
		
		/**
		 * Updates every row whose userId matches, so duplicate entries for one user stay in step,
		 * then redraws the list.
		 */
		public void changeAttendState(String userId, Boolean attend, Boolean buttonEnable){
			for (MasterData row : mArray) {
				if(row.userId.equals(userId)){
					row.changeAttend(attend, buttonEnable);
				}
			}
			this.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * One user row. viewData is the cell this row was last bound to; it is null until setView
	 * runs, and methods using it assume binding has happened.
	 */
	private class MasterData{
		public String userId;
		public String userName;
		Boolean isfollowed;
		public String userHeadPicId;
		public String followCount;
		ArrayList<SubThumb> thumbArray;
		MasterCellView viewData;
		/**
		 * False while a follow request is in flight, which disables the button against repeated
		 * taps.
		 */
		Boolean attendButtonState = true;
		public MasterData(){
			this.thumbArray = new ArrayList<SubThumb>();
		}
		
		View.OnClickListener onAttend = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(checkLogin()){
					attendUser();
				}
			}
		};
		
		View.OnClickListener onHeadClick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FoundMaster.this, PersonOtherHome.class);
				intent.putExtra("userId", userId);
				intent.putExtra("headId", userHeadPicId);
				startActivity(intent);
			}
		};
		
		public void setView(MasterCellView view){
			// Must come first: it sets viewData, which every following line uses.
			view.setData(this);
			view.userNameText.setText(userName);
			view.attendCount.setText(followCount + "人喜欢你");
			
			viewData.mSubLayout.removeAllViews();
			if(thumbArray.size() == 0){
				viewData.mSubLayout.setVisibility(View.GONE);
			}
			else {
				viewData.mSubLayout.setVisibility(View.VISIBLE);
				for (SubThumb subThumb : thumbArray) {
					viewData.mSubLayout.addView(new ThumbCase(FoundMaster.this, subThumb, thumbWidth));
				}
			}
			
			// The follow button is hidden on the row for the logged-in user.
			if(userId.equals(AccountService.getUserId())){
				viewData.attendButton.setVisibility(View.GONE);
			}
			else {
				viewData.attendButton.setVisibility(View.VISIBLE);
			}
			
			// The selected state and the label both follow isfollowed, so they change together
			// when changeAttend is applied and the list redraws.
			viewData.attendButton.setSelected(isfollowed);
			if(isfollowed){
				viewData.attendButton.setText("已关注");
			}
			else {
				viewData.attendButton.setText("关注");
			}
			viewData.attendButton.setOnClickListener(onAttend);
			viewData.attendButton.setEnabled(attendButtonState);
			viewData.headImg.setOnClickListener(onHeadClick);
			loadHeadImg();
		}
		
		public void changeAttend(Boolean attend, Boolean buttonState){
			isfollowed = attend;
			attendButtonState = buttonState;
		}
		
		private void loadHeadImg(){
			// Resets to the default head first, so a recycled cell does not keep showing the
			// previous user's picture while this one loads.
			viewData.headImg.setImageDrawable(getResources().getDrawable(R.drawable.an_user_head));
			if(userHeadPicId == null || userHeadPicId.length() == 0){
				return;
			}
			// A cached file for this picture id is used directly and no request is made.
			if(SystemUtil.loadBitmap(viewData.headImg, LocalPath.getLocalDir("/imgCache"), userHeadPicId)){
				return;
			}
			float density = getResources().getDisplayMetrics().density;
			// Requests a 60 dp square, e.g. density 2.0 gives "120*120".
			int width_px = (int) (60 * density);
			int height_px = (int) (60 * density);
			final String pix = String.valueOf(width_px)+"*"+String.valueOf(height_px);
			
			new FileHttpPackage(){

				@Override
				public void onProgress(FileHttpMessage msg) {
					
				}

				@Override
				public void onResponse(FileHttpMessage msg) {
					if(msg.getCode() == 0){
						// the cell may have been recycled for another user meanwhile
						if(viewData.masterData.userId.equals(userId)){
							SystemUtil.loadBitmap(viewData.headImg, LocalPath.getLocalDir("/imgCache"), userHeadPicId);
						}
					}
					
				}
				
			}.setUrl("/homeController.do?getPicByIdAndDpi")
			.addParam("picId", userHeadPicId)
			.addParam("dpi", pix)
			.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
			.setLocalName(userHeadPicId)
			.commit();
		}
		
		/**
		 * Goes through the adapter so every row for this user changes and the list redraws.
		 */
		private void changedFollowState(Boolean follow, Boolean buttonEnable){
			adapter.changeAttendState(userId, follow, buttonEnable);
		}
		
		private void attendUser(){
			// The server flag is 1 to follow and 0 to unfollow, the opposite of the current state.
			int attend = 0;
			if(!isfollowed){
				attend = 1;
			}
			// Optimistic update: the button flips at once and is disabled. After this call
			// isfollowed already holds the new value, so !isfollowed in the failure paths restores
			// the old one, e.g. false becomes true here and false again on failure.
			changedFollowState(!isfollowed, false);
			new AsyHttpReqPackage(){

				@Override
				public void onResponse(AsyHttpMessage msg) {
					if(msg.getData() != null){
						changeFollow(msg.getData());
					}
					else {
						changedFollowState(!isfollowed, true);
					}
				}
				
			}.setUrl("/socialContactController.do?followUserByid")
			.addParam("userId", userId)
			.addParam("myId", AccountService.getUserId())
			.addParam("isfollow", String.valueOf(attend))
			.commit();
		}
		
		/**
		 * On success the server's isfollow value decides the final state; an empty body, a false
		 * success flag or a parse error reverts the optimistic flip. Each path re-enables the
		 * button.
		 */
		private void changeFollow(String data){
			if(data == null || data.length() == 0){
				changedFollowState(!isfollowed, true);
				return;
			}
			try{
				JSONObject json = new JSONObject(data);
				if(json.optBoolean("success")){
					if(!json.optBoolean("isfollow")){
						changedFollowState(false, true);
					}
					else {
						changedFollowState(true, true);
					}
				}
				else {
					changedFollowState(!isfollowed, true);
				}
			}
			catch(Exception e){
				changedFollowState(!isfollowed, true);
			}
		}
	}
	
	/**
	 * Holder for one inflated row. masterData points back at the row currently bound to it, which
	 * the head download checks before drawing.
	 */
	private class MasterCellView{
		ImageView headImg;
		TextView userNameText;
		TextView attendCount;
		Button attendButton;
		LinearLayout mSubLayout;
		
		private MasterData masterData;
		public void setData(MasterData data){
			masterData = data;
			masterData.viewData = this;
		}
	}

	/**
	 * Set in init from the screen width before any row is bound.
	 */
	int thumbWidth = 0;
}
