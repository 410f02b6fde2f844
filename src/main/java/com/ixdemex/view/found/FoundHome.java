/*
 * Builds the discovery tab inside HallHome. It has a menu toggle, shortcut buttons that each open
 * another activity, and a new-topic image that offers camera or local pictures. The content is one
 * FoundBody view, served as the only row of a pull-to-refresh list. FoundBody asks the findHome
 * endpoint for data and fills up to two activity cards and a column of tag cards. A pull gesture
 * reruns that request on the same FoundBody. The gesture is completed when the response arrives.
 */
package com.ixdemex.view.found;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdemex.R;
import com.ixdemex.domain.TagIntroduction;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.PullDownListView.OnRefreshListener;
import com.ixdemex.utils.ResideMenu;
import com.ixdemex.view.found.create.ThumbCreate;
import com.ixdemex.view.hall.HallFragment;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.pic.PicAdapter;
import com.ixdemex.view.pic.PicPopup;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoundHome extends HallFragment {
	
	private View parentView;
	PullDownListView pullList;
	HallHome hallHome;
	private ResideMenu resideMenu;
	/**
	 * The list's single row; built once in init and refilled in place by every refresh.
	 */
	FoundBody foundBody;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.found_home_fragment, container, false);
		hallHome = (HallHome)getActivity();
		hallHome.hiddenLoading();
		setUpViews();
		init();
		return parentView;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
    
    /**
     * Reuses the existing body and passes false, so HallHome shows its no-loading state instead of
     * the loading message.
     */
    OnRefreshListener onRefresh = new OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			foundBody.initData(false);
		}
	};
	
	OnClickListener onNewZhuTi = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openNewZhuTi();
		}
	};
	
	OnClickListener onLast = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),LastThumb.class);
			startActivity(intent);
		}
	};
	
	OnClickListener onHover = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),MassThumb.class);
			startActivity(intent);
		}
	};
	
	OnClickListener onNear = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),NearThumb.class);
			startActivity(intent);
		}
	};
	
	OnClickListener onAction = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),FoundAction.class);
			startActivity(intent);
		}
	};
	
	OnClickListener onMaster = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),FoundMaster.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Toggles the side menu taken from HallHome in setUpViews, which onCreateView runs before any
	 * listener is attached.
	 */
	OnClickListener onBack = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(resideMenu.isOpened()){
				resideMenu.closeMenu();
			}else{
				resideMenu.openMenu();
			}
		}
	};
	
	private void setUpViews(){
		resideMenu = hallHome.getResideMenu();
	}
	
	private void init(){
		Button menuButton = (Button)parentView.findViewById(R.id.menu);
		menuButton.setOnClickListener(onBack);
		ImageView img = (ImageView)parentView.findViewById(R.id.found_new_thu_ti);
		img.setOnClickListener(onNewZhuTi);
		Button lastButton = (Button)parentView.findViewById(R.id.last);
		lastButton.setOnClickListener(onLast);
		Button hoverButton = (Button)parentView.findViewById(R.id.hover);
		hoverButton.setOnClickListener(onHover);
		Button nearButton = (Button)parentView.findViewById(R.id.near);
		nearButton.setOnClickListener(onNear);
		Button actionButton = (Button)parentView.findViewById(R.id.action);
		actionButton.setOnClickListener(onAction);
		Button masterButton = (Button)parentView.findViewById(R.id.master);
		masterButton.setOnClickListener(onMaster);
		
		// Constructing the body starts the first findHome request straight away, with the loading
		// message.
		foundBody = new FoundBody(getActivity());
		pullList = (PullDownListView)parentView.findViewById(R.id.pull_list);
		pullList.setAdapter(new FoundListAdapter());
		pullList.setCanRefresh(true);
		// Load-more is off because the list only ever has one row.
		pullList.setCanLoadMore(false);
		pullList.setDividerHeight(0);
		pullList.setOnRefreshListener(onRefresh);
	}
	
	/**
	 * Picks local pictures by setting mode "1" on the PicAdapter; camera sends "0". Both start
	 * ThumbCreate for a result with request code 3.
	 */
	private void localCamera(){
		Intent intent = new Intent(getActivity(),ThumbCreate.class);
		PicAdapter pic = new PicAdapter();
		pic.setMode("1");
		intent.putExtra("pic", pic);
		startActivityForResult(intent,3);
	}
	
	private void camera(){
		Intent intent = new Intent(getActivity(),ThumbCreate.class);
		PicAdapter pic = new PicAdapter();
		pic.setMode("0");
		intent.putExtra("pic", pic);
		startActivityForResult(intent,3);
	}
	
	/**
	 * The popup is built on the host activity; cancelling does nothing.
	 */
	private void openNewZhuTi(){
		PicPopup.builder(hallHome).setOnResultListener(new PicPopup.OnResult() {
			
			@Override
			public void onPhotograph() {
				camera();
			}
			
			@Override
			public void onLocal() {
				localCamera();
			}
			
			@Override
			public void onCancel() {				
			}
		}).show();
	}
	
	
	
	/**
	 * Holds one placeholder string only so getCount returns 1; its value is never displayed.
	 */
	private class FoundListAdapter extends BaseAdapter{
		ArrayList<String> arrayList;
		public FoundListAdapter(){
			arrayList = new ArrayList<String>();
			arrayList.add(new String(""));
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
		public View getView(int i, View v, ViewGroup vg) {
			// With no recycled view the shared foundBody is handed out, so the one row is always
			// that same view.
			if(v==null){
				return foundBody;
			}
			return v;
		}
		
		
	}
	
	/**
	 * Owns the tab's content: an action strip with two card slots and a tag column, refilled by
	 * initData.
	 */
	private class FoundBody extends LinearLayout{
		LinearLayout actionLayout,tagLayout;
		RelativeLayout actionLayout1,actionLayout2;
		public FoundBody(Context context) {
			super(context);
			init();
		}
		
		private void init(){
			LayoutInflater.from(getContext()).inflate(R.layout.found_body_layout,this);
			setClickable(true);
			actionLayout = (LinearLayout)findViewById(R.id.found_action_layout);
			actionLayout1 = (RelativeLayout)findViewById(R.id.found_action_one);
			actionLayout2 = (RelativeLayout)findViewById(R.id.found_action_tow);
			tagLayout = (LinearLayout)findViewById(R.id.found_tag_layout);
			
			// Example: a screen 1080 px wide at density 3 gives a margin of 24 px and a strip
			// height of (1080 - 24) / 2 = 528 px, while the width fills the parent.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			float density = getResources().getDisplayMetrics().density;
			float margin = 8*density;
			float cardWidth = (dm.widthPixels-margin)/2;
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,(int)cardWidth);
			actionLayout.setLayoutParams(layoutParam);
			initData(true);
		}
		
		/**
		 * Clears every card and hides the action strip before requesting, so each refresh rebuilds
		 * from nothing. showLoad picks HallHome's loading message or its no-loading state.
		 */
		private void initData(Boolean showLoad){
			actionLayout.setVisibility(View.GONE);
			actionLayout1.removeAllViews();
			actionLayout2.removeAllViews();
			tagLayout.removeAllViews();
			
			if(showLoad){
				((HallHome)(getActivity())).showLoading("正在加载");
			}else{
				((HallHome)(getActivity())).showNoLoading();
			}
			new AsyHttpReqPackage(){
				@Override
				public void onResponse(AsyHttpMessage msg) {
					// Loading is hidden and the pull gesture completed whatever the result code;
					// data is parsed only when the code is 0.
					hallHome.hiddenLoading();
					if(msg.getCode()==0){
						readData(msg.getData());
					}
					pullList.onRefreshComplete();
				}
			}.setUrl("/socialContactController.do?findHome").commit();
		}
		
		/**
		 * Parses the findHome response: the activity array fills at most two card slots, and
		 * tagActivity adds one HomeTag per object.
		 */
		private void readData(String data){
			if(data==null || data.length()==0) return ;
			// Entries that are not objects are skipped, so one bad entry costs only its own card.
			try{
				JSONObject jData = new JSONObject(data);
				JSONArray jActivityArray = jData.optJSONArray("activity");
				if(jActivityArray!=null){
					actionLayout.setVisibility(View.VISIBLE);
					for(int i=0;i<jActivityArray.length();i++){
						JSONObject jTag = jActivityArray.optJSONObject(i);
						if(jTag==null) continue;
						TagIntroduction tag = new TagIntroduction();
						tag.createTime = jTag.optString("createTime");
						tag.previewPicId = jTag.optString("previewPicId");
						tag.sort = jTag.optString("sort");
						tag.picId = jTag.optString("picId");
						tag.type = jTag.optString("type");
						tag.endTime = jTag.optString("endTime");
						tag.tagId = jTag.optString("tagId");
						tag.endTimeStr = jTag.optString("endTimeStr");
						tag.id = jTag.optString("id");
						tag.startTime = jTag.optString("startTime");
						tag.startTimeStr = jTag.optString("startTimeStr");
						tag.description = jTag.optString("description");
						tag.tagName = jTag.optString("tagName");
						tag.tagCount = jTag.optString("tagCount");
						tag.canJoin = jTag.optBoolean("canJoin");
						// The first object goes to slot one, the second to slot two, and then the
						// loop stops. Example: three objects fill both slots and the third is
						// never read.
						if(actionLayout1.getChildCount()==0){
							actionLayout1.setVisibility(View.VISIBLE);
							actionLayout1.addView(new HomeAction(getContext(),tag));
						}else{
							actionLayout2.setVisibility(View.VISIBLE);
							actionLayout2.addView(new HomeAction(getContext(),tag));
							break;
						}
					}
				}else{
					// A missing activity array leaves the strip hidden, as initData set it.
					actionLayout.setVisibility(View.GONE);
				}
				// Tag cards are appended without limit; any exception ends parsing and keeps the
				// cards already added.
				JSONArray jTagArray = jData.optJSONArray("tagActivity");
				if(jTagArray!=null){
					for(int i=0;i<jTagArray.length();i++){
						JSONObject jTag = jTagArray.optJSONObject(i);
						if(jTag==null) continue;
						TagIntroduction tag = new TagIntroduction();
						tag.createTime = jTag.optString("createTime");
						tag.previewPicId = jTag.optString("previewPicId");
						tag.sort = jTag.optString("sort");
						tag.picId = jTag.optString("picId");
						tag.type = jTag.optString("type");
						tag.endTime = jTag.optString("endTime");
						tag.tagId = jTag.optString("tagId");
						tag.endTimeStr = jTag.optString("endTimeStr");
						tag.id = jTag.optString("id");
						tag.startTime = jTag.optString("startTime");
						tag.startTimeStr = jTag.optString("startTimeStr");
						tag.description = jTag.optString("description");
						tag.tagName = jTag.optString("tagName");
						tag.tagCount = jTag.optString("tagCount");
						tag.canJoin = jTag.optBoolean("canJoin");
						tagLayout.addView(new HomeTag(getContext(),tag));
					}
				}
			}catch(Exception e){}
		}
		
	}

	/**
	 * Required by HallFragment; this tab has nothing to do on focus change.
	 */
	@Override
	public void onWindowFocusChanged() {
		
	}
	
	@Override
	public void notifyMsg(){
		
	}

	/**
	 * Delegates to the host activity.
	 */
	@Override
	public void notifyUpdate() {
		hallHome.updateSoft();
	}
}
