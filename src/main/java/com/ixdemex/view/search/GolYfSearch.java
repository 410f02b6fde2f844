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
	private int pageNo;
	String searchContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gol_yp_search);
		informationArray=new ArrayList<PersonInformation>();
		adapter=new PersonInfoListAdapter(informationArray,this);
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
		pageNo++;
		updateDateFromService(false);
	}
	
	private void refreshData(){
		pageNo = 1;
		updateDateFromService(false);
	}
	
	private void initData(){
		pageNo = 1;
		updateDateFromService(true);
	}
	
	View.OnClickListener onBack=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GolYfSearch.this.finish();
		}
	};

	private void updateDateFromService(Boolean isNeedLoadShow) {
		if(isNeedLoadShow)
			showLoading("加载中...");
		else
			showNoLoading();
		showNoneLayout(false);
		new AsyHttpReqPackage() {

			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				if(pageNo==1)
					informationArray.clear();
				if(msg.getCode()==0){
					String data=msg.getData();
					updatePersonInformation(data);
				}
				if(informationArray.size()==0)
					showNoneLayout(true);
				adapter.notifyDataSetChanged();
				if(pageNo==1)
					pullList.onRefreshComplete();
				else
					pullList.onLoadMoreComplete();
				if(msg.getCode()!=0 && pageNo>1) pageNo--;
			}
		}.setUrl("/socialContactController.do?getUserBasicInfoByNickName")
		 .addParam("nickName", searchContent)  
		 .addParam("page", String.valueOf(pageNo)) 
		 .addParam("row", String.valueOf(20))
		 .addParam("userId", AccountService.getUserId()).commit();
	}
	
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
	
	private void convertToPersonInfo(JSONObject jUser){
		if(jUser!=null){
			PersonInformation mResearch=new PersonInformation(false,adapter);
			mResearch.nloginType=jUser.optString("nloginType");
			mResearch.ncredit=jUser.optString("ncredit");
			mResearch.clongitude=jUser.optString("clongitude");
			mResearch.loginWeibo=jUser.optString("loginWeibo");
			mResearch.cuserDesc=jUser.optString("cuserDesc");
			mResearch.ncareCount=jUser.optString("ncareCount");
			mResearch.ncreditFreeze=jUser.optString("ncreditFreeze");
			mResearch.cuserLocation=jUser.optString("cuserLocation");
			mResearch.id=jUser.optString("id");
			mResearch.caddress5=jUser.optString("caddress5");
			mResearch.loginPhone=jUser.optString("loginPhone");
			mResearch.selectaddresid=jUser.optString("selectaddresid");
			mResearch.caddress3=jUser.optString("caddress3");
			mResearch.caddress4=jUser.optString("caddress4");
			mResearch.caddress2=jUser.optString("caddress2");
			mResearch.imgPath=jUser.optString("imgPath");
			mResearch.nuserType=jUser.optString("nuserType");
			mResearch.nsex=jUser.optString("nsex");
			mResearch.createDate=jUser.optString("createDate");
			mResearch.signature=jUser.optString("signature");
			mResearch.ncreditReward=jUser.optString("ncreditReward");
			mResearch.cphoneCode=jUser.optString("cphoneCode");
			mResearch.caddress=jUser.optString("caddress");
			mResearch.nfriendsCount=jUser.optString("nfriendsCount");
			mResearch.status=jUser.optString("status");
			mResearch.nshowLocation=jUser.optString("nshowLocation");
			mResearch.updateDate=jUser.optString("updateDate");
			mResearch.nfootCount=jUser.optString("nfootCount");
			mResearch.loginWeixin=jUser.optString("loginWeixin");
			mResearch.cimageUrl=jUser.optString("cimageUrl");
			mResearch.cuserAddress=jUser.optString("cuserAddress");
			mResearch.clatitude=jUser.optString("clatitude");
			mResearch.ncreditPay=jUser.optString("ncreditPay");
			mResearch.cnickname=jUser.optString("cnickname");
			mResearch.subjectsCount=jUser.optInt("subjectsCount");
			mResearch.followed=jUser.optBoolean("followed");
			mResearch.caresCount=jUser.optInt("caresCount");
			informationArray.add(mResearch);
		}
	}
}
