/*
 * Builds the mall category screen as a fragment: a top bar with search, type-list and cart
 * buttons, and a pull-to-refresh list whose single row is a custom view with a horizontal strip of
 * category tabs above a pager of item lists. Creating that view starts a category request. Its
 * response becomes one tab and one page per category, sharing an index so tabs and pages stay in
 * step. Mall types are fetched separately into a list that the type popup reads, and the cart
 * badge is set from the account state. Pull-to-refresh reruns the category request, which rebuilds
 * the tabs and pages from the new response.
 */
package com.ixdemex.view.mall.sc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.utils.WarpViewPager;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.search.GolSearchHome;
import com.ixdemex.view.shopping.ShoppingCart;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScHome extends Fragment {
	/**
	 * Mall types from the getMallTypes response, appended in order and handed to the type popup on
	 * each tap, so the popup gets an empty list until that response is parsed.
	 */
	ArrayList<JSONObject> mTypeArray;
	TextView cartCountText;
	RelativeLayout extra;
	PullDownListView pullList;
	Loading loading=null;
	/**
	 * Holds one placeholder so the list adapter reports exactly one row, the category view.
	 */
	ArrayList<invalidData> invalidDataArray;
	ScAdapter scAdapter;
	ScContent contentView;
	private View rootView;
	private Boolean loaded=false;
	View.OnClickListener onSearch=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent=new Intent(getActivity(),GolSearchHome.class);
			intent.putExtra("page", 2);
			startActivity(intent);
		}
	};
	View.OnClickListener onListType=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SpTypePopup.builder(v.getContext()).setInitMap(mTypeArray).show(v);
		}
	};
	View.OnClickListener onNavCart=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The cart opens only when logged in; otherwise checkLogin has already opened the
			// login screen with ShoppingCart as the next target.
			if(checkLogin(ShoppingCart.class, null)){
				Intent intent=new Intent(getActivity(),ShoppingCart.class);
				startActivity(intent);
			}
		}
	};
	PullDownListView.OnRefreshListener onRefresh=new PullDownListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			// Reruns the category request; its response handler ends the refresh even when the
			// request fails.
			contentView.requestData();
		}
	};
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sc_home_layout, container, false);
		// Created before initType so the asynchronous response has a list to append to.
		mTypeArray=new ArrayList<JSONObject>();
		// init must run before initCartCount, which needs cartCountText, and it also builds
		// contentView, which sends the first category request.
		init();
		initType();
		initCartCount();
		return rootView;
	}
	public void initCartCount(){
		String cartCount = null;
		if(AccountService.getState().equals("1")){	
			cartCount = AccountService.getShopCartCount();
		}
		if(cartCountText!=null){
			// Null, empty or "0" hides the badge, which covers every account state other than "1";
			// any other string, such as "3", is shown as is.
			if(cartCount == null||cartCount.length()==0||cartCount.equals("0")){
				cartCountText.setVisibility(View.GONE);
			}else{
				cartCountText.setVisibility(View.VISIBLE);
				cartCountText.setText(cartCount);
			}
		}
	}
	/**
	 * Returns true when the account state is "1"; otherwise opens the login screen, handing over
	 * the target class and bundle, and returns false so the caller skips its own navigation.
	 */
	private Boolean checkLogin(Class<?> nextClass,Bundle bundle){
		Boolean b = true;
		if(!"1".equals(AccountService.getState())){
			b = false;
			SystemUtil.openLogin(getActivity(), "0", nextClass, bundle);
		}
		return b;
	}
	private void initType(){
		new AsyHttpReqPackage() {
			public void onResponse(AsyHttpMessage msg) {
				// Only a code of 0 with non-null data is parsed; other responses leave mTypeArray
				// unchanged.
				if(msg.getData()!=null&&msg.getCode()==0)
					convertToType(msg.getData());
			}
		}.setUrl("/mallInfoController.do?getMallTypes").commit();
	}
	/**
	 * Expects success and a types array, and appends each element without clearing first; a parse
	 * error is swallowed and keeps whatever was already appended.
	 */
	private void convertToType(String data){
		if(data!=null&&data.length()!=0){
			try {
				JSONObject json=new JSONObject(data);
				if(json.optBoolean("success")){
					JSONArray jArray=json.optJSONArray("types");
					if(jArray!=null){
						for(int i=0,len=jArray.length();i<len;i++){
							mTypeArray.add(jArray.optJSONObject(i));
						}
					}
				}
			} catch (Exception ex) {
			}
		}
	}
	private void init(){
		rootView.findViewById(R.id.search).setOnClickListener(onSearch);
		rootView.findViewById(R.id.list_type).setOnClickListener(onListType);
		rootView.findViewById(R.id.nav_cart).setOnClickListener(onNavCart);
		cartCountText=(TextView)rootView.findViewById(R.id.cart_count);
		pullList=(PullDownListView)rootView.findViewById(R.id.sc_list);
		// extra is assigned before contentView is built, because the ScContent constructor shows
		// the loading indicator inside it.
		extra=(RelativeLayout)rootView.findViewById(R.id.extra);
		pullList.setCanRefresh(true);
		pullList.setCanLoadMore(false);
		LayoutInflater.from(getActivity());
		contentView=new ScContent(getActivity());
		invalidDataArray=new ArrayList<invalidData>();
		invalidDataArray.add(new invalidData());
		scAdapter=new ScAdapter(invalidDataArray);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setAdapter(scAdapter);
	}
	/**
	 * Its row count is the placeholder list size (one), and that row is contentView, so the list
	 * serves as a pull-to-refresh wrapper around the category view.
	 */
	private class ScAdapter extends BaseAdapter{
		ArrayList<invalidData> array;
		public ScAdapter(ArrayList<invalidData> array) {
			this.array=array;
		}

		@Override
		public int getCount() {
			return array.size();
		}
		@Override
		public Object getItem(int position) {
			return array.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is returned unchanged; otherwise the one contentView instance is
			// handed out, never a new view.
			return convertView!=null?convertView:contentView;
		}
		
	}
	private class invalidData{
		private String name;
	}
	/**
	 * mListArray holds one page per category and is shared by reference with pagerAdapter, so
	 * clearing and refilling it changes what the pager shows once the adapter is set again.
	 */
	private class ScContent extends LinearLayout{
		HorizontalScrollView headScroll;
		LinearLayout headLayout;
		WarpViewPager contentPage;
		ViewPager.OnPageChangeListener onPagerChange=new ViewPager.OnPageChangeListener() {
			// Marks only the tab at the selected index as hovered; setHover also scrolls the strip
			// to bring that tab into view.
			@Override public void onPageSelected(int i) {
				for(int j=0;j<mListArray.size();j++){
					if(j==i){
						mListArray.get(j).setHeadHover(true);
					}else{
						mListArray.get(j).setHeadHover(false);
					}
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageScrollStateChanged(int state) {}
		};
		ArrayList<ScListView> mListArray=new ArrayList<ScListView>();
		ScPagerAdapter pagerAdapter=new ScPagerAdapter(mListArray);
		public ScContent(Context context) {
			super(context);
			init();
			// Constructing the view shows the loading indicator and sends the first request, so
			// the fragment's extra field must already be set.
			initData();
		} 
		private void init(){
			LayoutInflater.from(getContext()).inflate(R.layout.sc_home_cell_view, this);
			headScroll=(HorizontalScrollView)findViewById(R.id.head_scroll);
			headLayout=(LinearLayout)findViewById(R.id.head_layout);
			contentPage=(WarpViewPager)findViewById(R.id.content_page);
			contentPage.setOnPageChangeListener(onPagerChange);
		}
		public void setContentPageHeight(int height){
			// Example: a height of 800 with a 100-pixel tab strip gives the pager a minimum height
			// of 700.
			int pageHeight=height-headScroll.getHeight();
			contentPage.setMinimumHeight(pageHeight);
		}
		private void add(Head head){
			headLayout.addView(head);
		}
		private void initData(){
			if(loading==null){
				loading=new Loading(getContext());
			}
			loading.show(extra, "加载中...");
			requestData();
		}
		/**
		 * Each category in "catetory" becomes a Head tab and a ScListView page at the same index
		 * i, and setPager(i) lets tapping tab i select page i. Each entry of that category's
		 * "list" becomes a ScListContent cell on the page.
		 */
		private void convertFromJson(String data){
			// Clears the old tabs and pages first, so a refresh replaces them rather than
			// appending.
			headLayout.removeAllViews();
			mListArray.clear();
			if(data!=null&&data.length()!=0){
				try {
					JSONObject jData=new JSONObject(data);
					if(jData.optBoolean("success")){
						JSONArray jHeadArray=jData.optJSONArray("catetory");
						for(int i=0;i<jHeadArray.length();i++){
							JSONObject jhead=jHeadArray.optJSONObject(i);
							Head head=new Head(getContext(),headScroll);
							head.setHeadId(jhead.optString("id"));
							head.setRemark(jhead.optString("remark"));
							head.setDescription(jhead.optString("description"));
							head.setPicId(jhead.optString("picId"));
							head.setHeadName(jhead.optString("name"));
							head.setPager(i);
							JSONArray jListArray=jhead.optJSONArray("list");
							ScListView listView=new ScListView(getContext());
							listView.setHead(head);
							mListArray.add(listView);
							// A category without "list" still gets an empty page, so tab and page
							// indexes stay aligned.
							if(jListArray!=null){
								for(int j=0;j<jListArray.length();j++){
									ScListContent con=new ScListContent(getContext());
									JSONObject jCon=jListArray.getJSONObject(j);
									con.setListId(jCon.optString("id"));
									con.setRemark(jCon.optString("remark"));
									con.setDescription(jCon.optString("description"));
									con.setName(jCon.optString("name"));
									con.setPicId(jCon.optString("picId"));
									con.setFullName(jCon.optString("fullName"));
									listView.addContent(con);
								}
							}
							add(head);
						}
					}else{
						// On success=false this shows the server message and sets the adapter
						// again on the emptied pages before returning.
						Toast.makeText(getContext(), jData.optString("msg"), Toast.LENGTH_SHORT).show();
						contentPage.setAdapter(pagerAdapter);
						return;
					}
				} catch (Exception e) {
				}
				// Setting the adapter again makes the pager rebuild its pages from the refilled
				// mListArray; after a parse error it shows whatever was built before the error.
				contentPage.setAdapter(pagerAdapter);
			}
		}
		private void requestData(){
			new AsyHttpReqPackage() {
				public void onResponse(AsyHttpMessage msg) {
					if(msg.getData()!=null&&msg.getCode()==0)
						convertFromJson(msg.getData());
					// The loader is hidden and the refresh ended for every response, failed ones
					// included, so neither indicator stays up.
					if(loading!=null)loading.hide();
					pullList.onRefreshComplete();
				};
			}.setUrl("/orderInfoController.do?getCategories").commit();
		}
		/**
		 * Uses the ScListView objects themselves as page keys: instantiateItem adds the stored
		 * view and returns it, isViewFromObject compares by identity, and destroyItem removes that
		 * view.
		 */
		private class ScPagerAdapter extends PagerAdapter{
			private List<ScListView> mLists;
			public ScPagerAdapter(List<ScListView> pLists){
				mLists=pLists;
			}
			public int getCount() {
				return mLists.size();
			}
			public boolean isViewFromObject(View view, Object object) {
				return view == object;    
			}
			public void destroyItem(View container, int position, Object object) {
				((ViewPager)container).removeView((View)object);
			}
			public Object instantiateItem(View container, int position) {
				((ViewPager)container).addView(mLists.get(position));
				return mLists.get(position);
			}
		}
		/**
		 * One pager page holding a vertical list of item cells; setHead must be called before
		 * setHeadHover, which forwards to that tab.
		 */
		class ScListView extends LinearLayout{
			Head head;
			LinearLayout list;
			public ScListView(Context context) {
				super(context);
				init();
			}
			public void setHead(Head head){
				this.head=head;
			}
			public void setHeadHover(Boolean hover){
				head.setHover(hover);
			}
			private void init(){
				LayoutInflater.from(getContext()).inflate(R.layout.sc_list_view, this);
				list=(LinearLayout)findViewById(R.id.list);
			}
			public void addContent(ScListContent content){
				list.addView(content);
			}
		}
		/**
		 * Tapping a tab moves the pager to its page index, which then fires onPageSelected to
		 * update hover states.
		 */
		private class Head extends LinearLayout{
			TextView titleText;
			private String headId;
			private String remark;
			private String description;
			private String headName;
			private String picId;
			int page;
			OnClickListener onClick=new OnClickListener() {
				@Override
				public void onClick(View v) {
					contentPage.setCurrentItem(page);
				}
			};
			HorizontalScrollView parent;
			public Head(Context context,HorizontalScrollView parent) {
				super(context);
				this.parent=parent;
				init();
			} 
			public void setPager(int page){
				this.page=page;
			}
			private void init(){
				LayoutInflater.from(getContext()).inflate(R.layout.sc_home_head_title_view, this);
				titleText=(TextView)findViewById(R.id.title);
				setOnClickListener(onClick);
			}
			public void setHeadId(String id){
				this.headId=id;
			}
			public String getHeadId(){
				return headId;
			}
			public void setRemark(String remark){
				this.remark=remark;
			}
			public String getRemark(){
				return remark;
			}
			public void setDescription(String description){
				this.description=description;
			}
			public String getDescription(){
				return description;
			}
			public void setHeadName(String headName) {
				this.headName=headName;
				titleText.setText(headName);
			}
			public String getHeadName() {
				return this.headName;
			}
			public void setPicId(String picId) {
				this.picId=picId;
			}
			public String getPicId() {
				return this.picId;
			}
			/**
			 * When selecting, the tab is checked against the strip's visible window, from scrollX
			 * to scrollX plus width, and the strip scrolls its left edge to the tab if any part
			 * lies outside. Example: scrollX 0, width 480, a tab spanning 500 to 620 scrolls to
			 * 500.
			 */
			public void setHover(Boolean hover){
				setSelected(hover);
				if(hover){
					int left=parent.getScrollX();
					int right=parent.getScrollX()+parent.getWidth();
					if(getLeft()<left||getRight()>right){
						parent.scrollTo(getLeft(), 0);
					}
				}
			}
		}
		/**
		 * Only the image is clickable; it opens SpHome with this item's id and name, the
		 * goods-by-type and count endpoints, and "typeId" as the parameter name.
		 */
		class ScListContent extends LinearLayout{
			private String listId;
			private String remark;
			private String description;
			private String name;
			private String picId;
			private String fullName;
			ImageView img;
			TextView nameText;
			TextView desText;
			OnClickListener onClick=new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getContext(),SpHome.class);
					intent.putExtra("id", listId);
					intent.putExtra("title", name);
					intent.putExtra("url", "mallInfoController.do?getGoodsByType");
					intent.putExtra("idName", "typeId");
					intent.putExtra("countUrl","mallInfoController.do?getGoodsCountByType");
					getContext().startActivity(intent);
				}
			};
			public ScListContent(Context context) {
				super(context);
				init();
			}
			private void init(){
				LayoutInflater.from(getContext()).inflate(R.layout.sc_cotent_list_cell_view, this);
				img=(ImageView)findViewById(R.id.pic);
				nameText=(TextView)findViewById(R.id.name);
				desText=(TextView)findViewById(R.id.description);
				img.setOnClickListener(onClick);
			}
			public String getFullName() {
				return fullName;
			}
			public void setFullName(String fullName) {
				this.fullName = fullName;
			}
			public String getPicId() {
				return picId;
			}
			public void setPicId(String picId) {
				this.picId = picId;
				// Setting the picture id starts the image load, so init must already have found
				// the image view.
				loadImage();
			}
			public String getName() {
				return name;
			}
			public void setName(String name) {
				this.name = name;
				nameText.setText(name);
			}
			public String getDescription() {
				return description;
			}
			public void setDescription(String description) {
				this.description = description;
				desText.setText(description);
			}
			public String getRemark() {
				return remark;
			}
			public void setRemark(String remark) {
				this.remark = remark;
			}
			public String getListId() {
				return listId;
			}
			public void setListId(String listId) {
				this.listId = listId;
			}
			/**
			 * Shows the placeholder first, then tries the cached file named by picId in imgCache.
			 * Only on a cache miss does it download a copy sized to the screen width by 160 dp,
			 * and it loads that copy from the cache once the download reports code 0.
			 */
			private void loadImage(){
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.an_global_hs_bg_2));
				//判断图片是否已存在
				if(picId == null||picId.length()==0)return;
				if(!SystemUtil.loadBitmap(img,LocalPath.getLocalDir("/imgCache"),picId)){
					// The cast below requires the view's context to be an Activity.
					DisplayMetrics dm = new DisplayMetrics();
			        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
			            .getMetrics(dm);
					float scale = getResources().getDisplayMetrics().density;
					int height = (int)(160*scale);
					int width = dm.widthPixels;
					// Example: a screen 720 pixels wide at density 2.0 gives a height of 320 and
					// the size string "720*320".
					String pix=String.valueOf(width)+"*"+String.valueOf(height);
					new FileHttpPackage() {
				        public void onProgress(FileHttpMessage msg) {}
				        public void onResponse(FileHttpMessage msg) { 
				            if(msg.getCode()==0){
				            	SystemUtil.loadBitmap(img,LocalPath.getLocalDir("/imgCache"),picId);
				            }
				        }
				    }.setUrl("/homeController.do?getPicByIdAndDpi").addParam("picId", picId).addParam("dpi", pix)
					.setLocalDir(LocalPath.getLocalDir("/imgCache/")).setLocalName(picId).commit();
				}
			}
		}
	}
}
