/*
 * Fragment that loads a tag's subjects from the server in pages of 20 and feeds them to a
 * thumbnail grid. Each request sends the tag name, the current user id, the page number and the
 * page size. The response is parsed into TagCase items. Page 1 goes through the grid's replace
 * path and later pages through its append path. Pull-to-refresh resets to page 1 and load-more
 * advances the page. Both listener fields lead into requestData, which also closes the matching
 * pull-list indicator when the response arrives.
 */
package com.ixdemex.view.found.action;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.domain.TagIntroduction;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.ActionPullDownList;
import com.ixdemex.view.found.TagCase;
import com.ixdemex.view.found.ThumbGridView;
import com.ixdemex.view.found.master.SubThumb;
import com.ixdemex.view.found.tag.TagFragment;
import com.ixdemex.view.loading.Loading;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionGridFragment extends TagFragment{
	ThumbGridView thumbGridView;
	private View parentView;
	RelativeLayout loadLayout;
	Loading loading = null;
	ActionPullDownList pullList;
	TagIntroduction introduction;
	
	/**
	 * One-based page number sent as pageNum; it also picks the grid method and the pull-list
	 * completion call when a response arrives.
	 */
	int pageNo;
	int pageRow;
	ActionHead actionHead;

	/**
	 * The framework rebuilds the fragment with this one after a rotation or a restart; the
	 * arguments give the tag back.
	 */
	public ActionGridFragment(){
		this(null);
	}

	/**
	 * The tag is kept in the field and also in the arguments Bundle under "action", so
	 * onCreateView can read it back after the framework recreates the fragment.
	 */
	public ActionGridFragment(TagIntroduction introduction){
		this.introduction = introduction;
		
		pageNo = 1;
		pageRow = 20;
		Bundle args = new Bundle();
		args.putSerializable("action", introduction);
		setArguments(args);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        super.onCreateView(inflater, container,savedInstanceState);
        parentView = inflater.inflate(R.layout.action_fragment_layout, null);
        // Reads the tag from the arguments rather than trusting the field, which the no-argument
        // constructor leaves null.
        introduction = (TagIntroduction) getArguments().getSerializable("action");
        init();
        initData();
        return parentView;
    }
    
    private void init(){
    }
    

	private void loadPic(){
	}
	
	private void initData(){
		pageNo = 1;
		requestData(true);
	}
    
	private void refreshData(){
		pageNo = 1;
		requestData(true);
	}
	
	private void loadData(){
		pageNo += 1;
		requestData(false);
	}
    
    
    /**
     * load=true shows the loading overlay (first page and refresh); load-more passes false. After
     * each response the overlay is hidden and, for example, pageNo 1 ends the refresh indicator
     * while pageNo 3 ends the load-more indicator.
     */
    private void requestData(Boolean load){
		if (load) {
			if (loading == null)
				loading = new Loading(this.getActivity());
			loading.show(loadLayout, "加载中...");
		}
		
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				if (msg.getData() != null){
					updateViewData(msg.getData());
				}else{
					// With no data, the message from the response is shown instead, and the grid
					// is left untouched.
					Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
				}
				if(loading != null)
					loading.hide();

				if (pageNo == 1)
					pullList.onRefreshComplete();
				else
					pullList.onLoadMoreComplete();
			}
		}
		.setUrl("/socialContactController.do?getSubjectsByTagName")
		.addParam("tagName", introduction.tagName)
		.addParam("myId", AccountService.getUserId())
		.addParam("pageNum", String.valueOf(pageNo))
		.addParam("pageRow", String.valueOf(pageRow))
		.commit();
	}
    
    /**
     * A response is used only if "success" is true and "subjects" is an array; otherwise the
     * method returns before touching the grid. Each element keeps just its id and picId, wrapped
     * in a TagCase.
     */
    private void updateViewData(String json){
		if (json == null || json.length() == 0)
			return;
		ArrayList<TagCase> caseArray = new ArrayList<TagCase>();
		JSONObject jresult = null;
		try {
			jresult = new JSONObject(json);
			boolean success = jresult.optBoolean("success");
			if (!success)
				return;
			JSONArray jArray = jresult.optJSONArray("subjects");
			if (jArray == null)
				return;
			JSONObject jThumb = null;
			for (int i = 0; i < jArray.length(); i++) {
				jThumb = jArray.optJSONObject(i);
				
				SubThumb subThumb = new SubThumb();
				subThumb.id = jThumb.optString("id");
				subThumb.picId = jThumb.optString("picId");
				
				TagCase tagCase = new TagCase(subThumb);
				caseArray.add(tagCase);
			}
		} catch (Exception e) {
		}
		
		// Page 1 goes to addNewThumbCase and later pages to loadThumbCase, so the grid update
		// follows the pageNo that was sent.
		if (pageNo == 1)
			thumbGridView.addNewThumbCase(caseArray);
		else
			thumbGridView.loadThumbCase(caseArray);
	}
    
    
    /**
     * Holds one placeholder entry, so the adapter reports exactly one row. That row is
     * thumbGridView itself unless a recycled view is passed in.
     */
    private class ThumbAdapter extends BaseAdapter{
		ArrayList<String> arrayList;
		public ThumbAdapter(){
			arrayList = new ArrayList<String>();
			arrayList.add(new String("ddd"));
		}
		@Override
		public int getCount() {
			return arrayList.size();
		}
		@Override
		public Object getItem(int i) {
			return arrayList.get(i);
		}
		@Override
		public long getItemId(int i) {
			return i;
		}
		@Override
		public View getView(int i, View view, ViewGroup parent) {
			if (view == null)
				view = thumbGridView;
			return view;
		}
    }
    

    /**
     * Assumes the host activity is ActionDetail; under any other activity the cast throws.
     */
    View.OnClickListener onListClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			((ActionDetail)getActivity()).changeListFragment();
		}
	};
    
    /**
     * Pull-to-refresh starts again from page 1.
     */
    ActionPullDownList.OnRefreshListener onRefresh = new ActionPullDownList.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refreshData();
		}
	};
	
	/**
	 * Load-more asks for the next page and appends the result.
	 */
	ActionPullDownList.OnLoadMoreListener onLoad = new ActionPullDownList.OnLoadMoreListener() {
		@Override
		public void onLoadMore() {
			loadData();
		}
	}; 

}
