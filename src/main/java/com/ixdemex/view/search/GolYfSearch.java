/*
 * Shows a paged list of users whose nickname matches the query passed in the "content" extra, with
 * pull-to-refresh and load-more. initData and refreshData reset pageNo to 1 and loadData
 * increments it; all three then call updateDataFromService, which posts the page, 20 rows and the
 * user id. The response handler either replaces or extends informationArray, parses each user into
 * a PersonInformation, toggles the empty layout and ends the list's refresh or load-more state.
 * pageNo is the cursor shared between each request and its response.
 */
package com.ixdemex.view.search;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.view.person.PersonInfoListAdapter;
import com.ixdemex.view.person.PersonInformation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GolYfSearch extends XetBaseActivity {
	PullDownListView pullList;
	PersonInfoListAdapter adapter;
	ArrayList<PersonInformation> informationArray;
	/**
	 * One-based page number; it defaults to 0 as a field and initData sets it to 1 before the
	 * first request.
	 */
	private int pageNo;
	String searchContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gol_yp_search);
		informationArray=new ArrayList<PersonInformation>();
		adapter=new PersonInfoListAdapter(informationArray,this);
		// Used both as the screen title and as the "nickName" request parameter.
		searchContent=this.getIntent().getStringExtra("content");
		init();
		initData();
		
	}
	
	private void init(){
		this.findViewById(R.id.back).setOnClickListener(onBack);
		((TextView) this.findViewById(R.id.title)).setText(searchContent);
		pullList=(PullDownListView) this.findViewById(R.id.pull_list);
		pullList.setCanLoadMore(true);
		pullList.setCanRefresh(true);
		pullList.setOnLoadListener(onLoad);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setAdapter(adapter);
		pullList.setDividerHeight(0);
	}
	
	PullDownListView.OnLoadMoreListener onLoad=new PullDownListView.OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() {
			loadData();
		}
	};
	
	PullDownListView.OnRefreshListener onRefresh=new PullDownListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			refreshData();
		}
	};
	
	private void loadData(){
		// Advanced before the request and rolled back in the response if the server code is
		// non-zero, so a failed load-more retries the same page; for example, page 3 fails, pageNo
		// returns to 2, and the next load-more asks for 3 again.
		pageNo++;
		updateDataFromService(false);
	}
	
	private void refreshData(){
		pageNo = 1;
		updateDataFromService(false);
	}
	
	private void initData(){
		pageNo = 1;
		updateDataFromService(true);
	}
	
	View.OnClickListener onBack=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GolYfSearch.this.finish();
		}
	};

	/**
	 * Only initData passes true to show the loading message; refresh and load-more pass false and
	 * call showNoLoading instead.
	 */
	private void updateDataFromService(Boolean isNeedLoadShow) {
		if(isNeedLoadShow)
			showLoading("加载中...");
		else
			showNoLoading();
		// Hidden before each request and shown again in the response only if the list ends up
		// empty.
		showNoneLayout(false);
		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				// Clearing in the response rather than at request time keeps the old rows on
				// screen until the new first page arrives; a failed page-1 response therefore
				// leaves the list empty.
				if(pageNo==1)
					informationArray.clear();
				if(msg.getCode()==0){
					String data=msg.getData();
					updatePersonInformation(data);
				}
				if(informationArray.size()==0)
					showNoneLayout(true);
				adapter.notifyDataSetChanged();
				// pageNo is read when the response arrives, not when the request was sent, and it
				// decides which list indicator to end.
				if(pageNo==1)
					pullList.onRefreshComplete();
				else
					pullList.onLoadMoreComplete();
				// Page 1 is never decremented, so pageNo does not drop below 1.
				if(msg.getCode()!=0 && pageNo>1) pageNo--;
			}
		}.setUrl("/socialContactController.do?getUserBasicInfoByNickName")
		 .addParam("nickName", searchContent)  
		 .addParam("page", String.valueOf(pageNo)) 
		 .addParam("row", String.valueOf(20))
		 .addParam("userId", AccountService.getUserId()).commit();
	}
	
	/**
	 * Needs "success" to be true and a "users" array; any parse exception ends the loop silently
	 * and keeps the entries already added.
	 */
	private void updatePersonInformation(String data){
		if(data==null || data.length()==0){
			return;
		}
		try{
			JSONObject json = new JSONObject(data);
			boolean success=json.optBoolean("success");
			if(success){
				JSONArray jUserArray=json.optJSONArray("users");
				if(jUserArray!=null){
					for(int i=0;i<jUserArray.length();i++){
						convertToPersonInfo(jUserArray.optJSONObject(i));
					}
				}
			}

		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * optString gives "" for a missing key, optInt gives 0 and optBoolean gives false, so a sparse
	 * user object still yields an entry; array items that are not objects come back null and are
	 * skipped.
	 */
	private void convertToPersonInfo(JSONObject jUser){
		if(jUser!=null){
			PersonInformation info=new PersonInformation(false,adapter);
			info.nloginType=jUser.optString("nloginType");
			info.ncredit=jUser.optString("ncredit");
			info.clongitude=jUser.optString("clongitude");
			info.loginWeibo=jUser.optString("loginWeibo");
			info.cuserDesc=jUser.optString("cuserDesc");
			info.ncareCount=jUser.optString("ncareCount");
			info.ncreditFreeze=jUser.optString("ncreditFreeze");
			info.cuserLocation=jUser.optString("cuserLocation");
			info.id=jUser.optString("id");
			info.caddress5=jUser.optString("caddress5");
			info.loginPhone=jUser.optString("loginPhone");
			info.selectaddresid=jUser.optString("selectaddresid");
			info.caddress3=jUser.optString("caddress3");
			info.caddress4=jUser.optString("caddress4");
			info.caddress2=jUser.optString("caddress2");
			info.imgPath=jUser.optString("imgPath");
			info.nuserType=jUser.optString("nuserType");
			info.nsex=jUser.optString("nsex");
			info.createDate=jUser.optString("createDate");
			info.signature=jUser.optString("signature");
			info.ncreditReward=jUser.optString("ncreditReward");
			info.cphoneCode=jUser.optString("cphoneCode");
			info.caddress=jUser.optString("caddress");
			info.nfriendsCount=jUser.optString("nfriendsCount");
			info.status=jUser.optString("status");
			info.nshowLocation=jUser.optString("nshowLocation");
			info.updateDate=jUser.optString("updateDate");
			info.nfootCount=jUser.optString("nfootCount");
			info.loginWeixin=jUser.optString("loginWeixin");
			info.cimageUrl=jUser.optString("cimageUrl");
			info.cuserAddress=jUser.optString("cuserAddress");
			info.clatitude=jUser.optString("clatitude");
			info.ncreditPay=jUser.optString("ncreditPay");
			info.cnickname=jUser.optString("cnickname");
			info.subjectsCount=jUser.optInt("subjectsCount");
			info.followed=jUser.optBoolean("followed");
			info.caresCount=jUser.optInt("caresCount");
			informationArray.add(info);
		}
	}
}
