/*
 * Shows a paged, pull-to-refresh list of the users who liked the subject whose id arrives in the
 * "subjectId" intent extra. The first load, pull-down refresh and load-more each set pageNo, then
 * call updateDataFromService, which posts the page request. The response callback clears the list
 * for page 1, parses and appends users, shows the empty layout when nothing is listed, and ends
 * the matching pull animation. pageNo is shared between the request parameters and the response
 * handling.
 */
package com.ixdemex.view.person;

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

public class LaudPerson extends XetBaseActivity{
    ArrayList<PersonInformation> informationArray;
    PullDownListView pullList;
    /**
     * Rows asked for per page, sent as the "row" parameter.
     */
    private int pageRow;
    String subjectId;
    private int pageNo;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_attend_layout);
        informationArray = new ArrayList<PersonInformation>();
        // The adapter must exist before init(), which attaches it to the list.
        adapter = new PersonInfoListAdapter(informationArray,this);
        subjectId = getIntent().getStringExtra("subjectId");
        pageRow = 20;
        init();
        initData();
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
    
    private void init(){
        Button back = (Button)findViewById(R.id.back);
        back.setOnClickListener(onBack);
        pullList = (PullDownListView)findViewById(R.id.pull_list);
        ((TextView)findViewById(R.id.title)).setText("点赞过的人");;
        this.pullList.setCanLoadMore(true);
        this.pullList.setCanRefresh(true);
        this.pullList.setOnLoadListener(onLoad);
        this.pullList.setOnRefreshListener(onRefresh);
        this.pullList.setAdapter(adapter);
        this.pullList.setDividerHeight(0);
    }

    /**
     * Example: a failed request for page 3 sets pageNo back to 2, so the next load-more asks for
     * page 3 again.
     */
    private void loadData(){
        // The page number is advanced before the request and is stepped back if the request fails.
        this.pageNo++;
        this.updateDataFromService(false);
    }

    /**
     * Page 1 makes the response replace the list instead of appending to it.
     */
    private void refreshData(){
        this.pageNo = 1;
        this.updateDataFromService(false);
    }
    
    private void initData(){
        this.pageNo = 1;
        this.updateDataFromService(true);
    }


    PersonInfoListAdapter adapter;
    /**
     * Only the first load passes true and shows the loading dialog; refresh and load-more use the
     * list's own pull indicator.
     */
    private void updateDataFromService(Boolean isNeedLoadShow){
        if(isNeedLoadShow){
            this.showLoading("加载中...");
        }else{
            this.showNoLoading();
        }
        this.showNoneLayout(false);
        new AsyHttpReqPackage() {
            @Override
            public void onResponse(AsyHttpMessage msg) {
                hiddenLoading();
                
                // pageNo is read when the response arrives, and the list is cleared even when the
                // request failed, so a failed refresh leaves an empty list with the empty layout
                // shown.
                if(pageNo == 1){
                    informationArray.clear();
                }
                if(msg.getCode() == 0){
                    updatePersonInformation(msg.getData());
                }
                if(informationArray.size() == 0){
                    showNoneLayout(true);
                }
                adapter.notifyDataSetChanged();
                // Page 1 ends the refresh animation and later pages end the load-more animation.
                if(pageNo == 1){
                    pullList.onRefreshComplete();
                }else{
                    pullList.onLoadMoreComplete();
                    if(msg.getCode() != 0){
                        pageNo--;
                    }
                }
            }
        }.setUrl("/socialContactController.do?getLaudUsersBySubjectId")
         .addParam("subjectId", this.subjectId)
         .addParam("page", String.valueOf(pageNo))
         .addParam("row", String.valueOf(this.pageRow))
         .addParam("myId", AccountService.getUserId())
         .commit(); 
    }
    
    /**
     * Expects an object with "success" true and a "laudUsers" array; any parse error is caught and
     * ignored, so the page adds nothing.
     */
    private void updatePersonInformation(String data) {
        if (data != null && data.length() != 0) {
            try {
                JSONObject json = new JSONObject(data);
                if (json.optBoolean("success")) {
                    JSONArray jUserArray = json.optJSONArray("laudUsers");
                    if (jUserArray != null) {
                        for (int i = 0; i < jUserArray.length(); i++) {
                            convertToPersonInfo(jUserArray.optJSONObject(i));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Fields the response does not carry are set to empty strings; "careCount" is read twice, as a
     * string for ncareCount and as an int for caresCount, and absent keys become "", 0 or false.
     */
    private void convertToPersonInfo(JSONObject jUser){
        if(jUser != null){
            PersonInformation pi = new PersonInformation(false,adapter);
            pi.nloginType= "";
            pi.ncredit= "";
            pi.clongitude= "";
            pi.loginWeibo= "";
            pi.cuserDesc= "";
            pi.ncreditFreeze= "";
            pi.cuserLocation= "";
            pi.caddress5= "";
            pi.loginPhone= "";
            pi.selectaddresid= "";
            pi.caddress3= "";
            pi.caddress4= "";
            pi.caddress2= "";
            pi.imgPath= "";
            pi.nuserType= "";
            pi.nsex= "";
            pi.createDate= "";
            pi.signature= "";
            pi.ncreditReward= "";
            pi.cphoneCode= "";
            pi.caddress= "";
            pi.nfriendsCount= "";
            pi.status= "";
            pi.nshowLocation= "";
            pi.updateDate= "";
            pi.nfootCount= "";
            pi.loginWeixin= "";
            pi.cuserAddress= "";
            pi.clatitude= "";
            pi.ncreditPay= "";
            pi.id = jUser.optString("id");
            pi.cnickname = jUser.optString("nickName");
            pi.ncareCount = jUser.optString("careCount");
            pi.subjectsCount = jUser.optInt("subjectCount");
            pi.followed = jUser.optBoolean("followed");
            pi.cimageUrl = jUser.optString("headPicId");
            pi.caresCount = jUser.optInt("careCount");
            informationArray.add(pi);
        }
    }
    
    View.OnClickListener onBack = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
