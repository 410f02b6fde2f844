package com.ixdemex.view.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.PullDownListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paged list of the users that userId follows, with 20 rows per page.
 */
public class PersonAttend extends XetBaseActivity{
	String userId;
	String userName;
	private int pageNo;
	private int pageRow;
	PullDownListView pullList;
	ArrayList<PersonInformation>informationArray;
	PersonInfoListAdapter adapter;
	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
		public void onRefresh() {
			refreshData();
		}
	};
	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
		public void onLoadMore() {
			loadData();
		}
	};
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_attend_layout);
        informationArray = new ArrayList<PersonInformation>();
		adapter = new PersonInfoListAdapter(informationArray,this);
		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		userName = intent.getStringExtra("userName");
        pageRow = 20;
        init();
        initData();
	}
	View.OnClickListener onBack = new View.OnClickListener() {
		public void onClick(View v) {
			PersonAttend.this.finish();
		}
	};
	private void init(){
		Button button = (Button)findViewById(R.id.back);
		button.setOnClickListener(onBack);
		pullList = (PullDownListView)findViewById(R.id.pull_list);
		TextView titleText = (TextView)findViewById(R.id.title);
		// The userId extra is required, because equals is called on it here.
		if(userId.equals(AccountService.getUserId())){
			titleText.setText("我的关注");
		}
		else{
			if(userName==null || userName.length()==0){
				titleText.setText("关注");
			}
			else{
				titleText.setText(userName+"的关注");
			}
		}
		pullList.setCanLoadMore(true);
		pullList.setCanRefresh(true);
		pullList.setOnLoadListener(onLoad);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setAdapter(adapter);
		pullList.setDividerHeight(0);
	}
	private void loadData() {
		// The page is advanced before the request is sent, and the response reads pageNo when it
		// arrives.
		pageNo++;
		updateDataFromService(false);
	}

	private void refreshData() {
		pageNo = 1;
		// Refresh and load-more skip the loading dialog, since the pull list shows its own
		// progress.
		updateDataFromService(false);
	}
	private void initData() {
		pageNo = 1;
		updateDataFromService(true);
	}
	private void updateDataFromService(Boolean isNeedLoadShow) {
		if(isNeedLoadShow){
			showLoading("加载中...");
		}
		else{
			showNoLoading();
		}
		showNoneLayout(false);
		
		new AsyHttpReqPackage() {
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				// Only page 1 replaces the list. Later pages append to it.
				if(msg.getCode()==0){
					if(pageNo == 1)
						informationArray.clear();
					updatePersonInformation(msg.getData());
				}
				if(informationArray.size()==0)showNoneLayout(true);
				adapter.notifyDataSetChanged();
				// Ends whichever pull gesture matches the current page. The first load also ends
				// on onRefreshComplete.
				if (pageNo == 1) {
					pullList.onRefreshComplete();
				} else {
					pullList.onLoadMoreComplete();
				}
				if (msg.getCode() != 0 && pageNo > 1) {
					pageNo--;
				}
			}
		}.setUrl("/socialContactController.do?getCaresByUserid")
				.addParam("userId",userId)
				.addParam("page", String.valueOf(pageNo))
				.addParam("row", String.valueOf(pageRow))
				.addParam("myId",AccountService.getUserId())
				.commit();
	}
	private void updatePersonInformation(String data) {
		if (data == null || data.length() == 0) {
			return;
		}
		try {
			JSONObject json = new JSONObject(data);
			// A missing "success" key or a parse error adds nothing. Entries parsed before an
			// error are kept.
			if (json.optBoolean("success")) {
				JSONArray jUserArray = json.optJSONArray("users");
				if(jUserArray!=null){
					for(int i=0; i<jUserArray.length(); i++)
					{
						// 协议解析
						convertToPersonInfo(jUserArray.optJSONObject(i));
					}
				}
			}
		} catch (Exception e) {
		}
	}
	private void convertToPersonInfo(JSONObject jUser) {
		if (jUser == null) {
			return ;
		}
		PersonInformation pi = new PersonInformation(false,adapter);

		pi.nloginType = jUser.optString("nloginType");
		pi.ncredit = jUser.optString("ncredit");
		pi.clongitude = jUser.optString("clongitude");
		pi.loginWeibo = jUser.optString("loginWeibo");
		pi.cuserDesc = jUser.optString("cuserDesc");
		pi.ncareCount = jUser.optString("ncareCount");
		pi.ncreditFreeze = jUser.optString("ncreditFreeze");
		pi.cuserLocation = jUser.optString("cuserLocation");
		// The server's key names differ from the field names here and for the head picture and
		// nickname below.
		pi.id = jUser.optString("customerId");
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
		pi.cimageUrl = jUser.optString("cusHeadPicId");
		pi.cuserAddress = jUser.optString("cuserAddress");
		pi.clatitude = jUser.optString("clatitude");
		pi.ncreditPay = jUser.optString("ncreditPay");
        pi.cnickname = jUser.optString("cusNickname"); 
		pi.subjectsCount = jUser.optInt("subjectsCount");
		pi.followed = jUser.optBoolean("followed");
		pi.caresCount = jUser.optInt("caresCount");
		informationArray.add(pi);
	}
}
