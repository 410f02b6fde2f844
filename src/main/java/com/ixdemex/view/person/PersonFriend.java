/*
 * Lists the friends of the user id passed in the intent, 20 per page, in a pull-to-refresh list
 * drawn by PersonInfoListAdapter. The title uses a first-person wording when that id is the
 * signed-in user and otherwise uses userName if present. Paging follows the initData, refreshData
 * and loadData pattern into updateDataFromService. Each user JSON object becomes a
 * PersonInformation that holds the adapter, so its follow button can trigger redraws.
 */
package com.ixdemex.view.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.PullDownListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonFriend extends XetBaseActivity{
	PullDownListView pullList;
	PersonInfoListAdapter adapter;
	String userId;
	String userName;
	/**
	 * The same list object is handed to the adapter in onCreate, so additions and clears here are
	 * what the adapter draws.
	 */
	ArrayList<PersonInformation> informationArray;
	/**
	 * Defaults to 0 but is set to 1 by initData before the first request goes out.
	 */
	private int pageNo;
	private int pageRow;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_friend_layout);
		informationArray = new ArrayList<PersonInformation>();
		adapter = new PersonInfoListAdapter(informationArray, this);
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("userName");
		// A missing extra becomes an empty string so the equals calls in init and
		// convertToPersonInfo can run safely.
		if(userId==null){
			userId="";
		}
		pageRow = 20;
		init();
		initData();
	}
	
	private void init(){
		Button button = (Button) findViewById(R.id.back);
		button.setOnClickListener(onBack);
		pullList = (PullDownListView) findViewById(R.id.pull_list);
		TextView titleText = (TextView) findViewById(R.id.title);
		if(userId.equals(AccountService.getUserId())){
			titleText.setText("我的朋友");
		}else{
			if(userName == null || userName.length() == 0){
				titleText.setText("朋友");
			}else{
				titleText.setText(userName + "的朋友");
			}
		}
		
		pullList.setCanLoadMore(true);
		pullList.setCanRefresh(true);
		pullList.setOnLoadListener(onLoad);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setAdapter(adapter);
		pullList.setDividerHeight(0);
	}
	
	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			refreshData();
		}
	};
	
	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() {
			loadData();
		}
	};
	
	private void loadData(){
		pageNo ++;
		updateDataFromService(false);
	}
	
	private void refreshData(){
		pageNo = 1;
		updateDataFromService(false);
	}
	
	private void initData(){
		pageNo = 1 ;
		updateDataFromService(true);
	}
	
	/**
	 * isNeedLoadShow shows the blocking loading message only for the first load. Pull gestures use
	 * showNoLoading instead.
	 */
	private void updateDataFromService(Boolean isNeedLoadShow){
		if(isNeedLoadShow){
			showLoading("加载中...");
		}else{
			showNoLoading();
		}
		showNoneLayout(false);
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				// The size is captured before a page-1 clear, so the check at the end can tell
				// whether a load-more added any rows.
				int sizeBefore = informationArray.size();
				if(pageNo ==1){
					informationArray.clear();
				}
				// Any non-null body is parsed regardless of the result code. A null body shows the
				// server message in a toast.
				if(msg.getData()!=null){
					updatePersonInformation(msg.getData());
				}else{
					Toast.makeText(PersonFriend.this, msg.getMsg(), 1000).show();
				}
				hiddenLoading();
				if(informationArray.size() == 0){
					showNoneLayout(true);
				}
				adapter.notifyDataSetChanged();
				if(pageNo == 1){
					pullList.onRefreshComplete();
				}else{
					pullList.onLoadMoreComplete();
				}
				// A load-more that added no rows keeps the same page for the next attempt.
				if(pageNo > 1 && informationArray.size() == sizeBefore){
					// For example, a load-more for page 4 that adds nothing sets pageNo back to 3.
					// Page 1 is never decremented.
					pageNo--;
				}
			}
		}.setUrl("/socialContactController.do?getfriends")
		 .addParam("userId", userId)
		 .addParam("page", String.valueOf(pageNo))
		 .addParam("row", String.valueOf(pageRow))
		 .addParam("myId", AccountService.getUserId())
		 .commit();
	}
	
	/**
	 * Expects "success" true and a "users" array. Parse errors are swallowed, and users already
	 * converted stay in the list.
	 */
	private void updatePersonInformation(String data){
		if(data==null||data.length()==0){return;}
		try{
			JSONObject json = new JSONObject(data);
			if(json.optBoolean("success")){
				JSONArray jUserArray = json.optJSONArray("users");
				if(jUserArray != null){
					for(int i = 0; i < jUserArray.length(); i++){
						convertToPersonInfo(jUserArray.optJSONObject(i));
					}
				}
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Null array elements are skipped. Absent string keys become empty strings through optString,
	 * absent counts become 0 and absent "followed" becomes false. The myFriends flag is true only
	 * when this list belongs to the signed-in user, which hides each row's follow button.
	 */
	private void convertToPersonInfo(JSONObject jUser){
		if(jUser != null){
			PersonInformation pi = new PersonInformation(userId.equals(AccountService.getUserId()), adapter);
			pi.nloginType = jUser.optString("nloginType");
			pi.ncredit = jUser.optString("ncredit");
			pi.clongitude = jUser.optString("clongitude");
			pi.loginWeibo = jUser.optString("loginWeibo");
			pi.cuserDesc = jUser.optString("cuserDesc");
			pi.ncareCount = jUser.optString("ncareCount");
			pi.ncreditFreeze = jUser.optString("ncreditFreeze");
			pi.cuserLocation = jUser.optString("cuserLocation");
			pi.id = jUser.optString("id");
			pi.caddress5 = jUser.optString("caddress5");
			pi.loginPhone = jUser.optString("loginPhone");
			pi.selectaddresid = jUser.optString("selectaddresid");
			pi.caddress3 = jUser.optString("caddress3");
			pi.caddress4 = jUser.optString("caddress4");
			pi.caddress2 = jUser.optString("caddress2");
			pi.imgPath = jUser.optString("imgPath");
			pi.nuserType = jUser.optString("nuserType");
			pi.nsex = jUser.optString("nsex");
			pi.createDate = jUser.optString("createDate");
			pi.signature = jUser.optString("signature");
			pi.ncreditReward = jUser.optString("ncreditReward");
			pi.cphoneCode = jUser.optString("cphoneCode");
			pi.caddress = jUser.optString("caddress");
			pi.nfriendsCount = jUser.optString("nfriendsCount");
			pi.status = jUser.optString("status");
			pi.nshowLocation = jUser.optString("nshowLocation");
			pi.updateDate = jUser.optString("updateDate");
			pi.nfootCount = jUser.optString("nfootCount");
			pi.loginWeixin = jUser.optString("loginWeixin");
			pi.cimageUrl = jUser.optString("cimageUrl");
			pi.cuserAddress = jUser.optString("cuserAddress");
			pi.clatitude = jUser.optString("clatitude");
			pi.ncreditPay = jUser.optString("ncreditPay");
			pi.cnickname = jUser.optString("cnickname");
			pi.subjectsCount = jUser.optInt("subjectsCount");
			pi.followed = jUser.optBoolean("followed");
			pi.caresCount = jUser.optInt("caresCount");
			informationArray.add(pi);
		}
	}
	
	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PersonFriend.this.finish();
		}
	};
}
