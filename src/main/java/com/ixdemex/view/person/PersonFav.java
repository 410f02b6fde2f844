/*
 * Shows the signed-in user's favourites in a pull-to-refresh list, fetched from the server 20 rows
 * per page. onCreate builds the list, then loads page 1 behind a loading message. A pull-down
 * resets mPage to 1 and a pull-up increments it, and all three paths end in updateDataFromService.
 * Its callback clears mArray on page 1, appends the parsed entries and ends the matching refresh
 * or load-more state. Each FavData binds itself to a recycled FavView row and shows a placeholder,
 * then a cached or downloaded thumbnail.
 */
package com.ixdemex.view.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.RoundedImageView;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.sc.SpDetail;
import com.ixdemex.view.mall.sj.ShJiaHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonFav extends XetBaseActivity {
	ArrayList<FavData> mArray;
	PullDownListView pullList;
	FavAdapter adapter;
	/**
	 * Page number sent as "page". At 1 the response replaces the list, and above 1 it appends; a
	 * failed load-more steps it back.
	 */
	int mPage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_fav_layout);
		init();
		initData();
	}
	
	/**
	 * The adapter is created before setAdapter and reads mArray directly, so every later change to
	 * mArray must be followed by notifyDataSetChanged.
	 */
	private void init(){
		mArray = new ArrayList<FavData>();
		adapter = new FavAdapter();
		
		findViewById(R.id.back).setOnClickListener(onBack);
		pullList = (PullDownListView) findViewById(R.id.pull_list);
		pullList.setDividerHeight(0);
		pullList.setOnRefreshListener(onFresh);
		pullList.setOnLoadListener(onLoad);
		pullList.setOnItemClickListener(onItemClick);
		pullList.setCanRefresh(true);
		pullList.setCanLoadMore(true);
		pullList.setAdapter(adapter);
	}
	
	private void initData(){
		mPage = 1;
		updateDataFromService(true);
	}
	
	private void refreshData(){
		mPage = 1;
		updateDataFromService(false);
	}
	
	private void loadData(){
		mPage++;
		updateDataFromService(false);
	}
	
	/**
	 * needShowLoad picks the blocking loading message for the first load and showNoLoading for
	 * gesture-driven loads. The empty-state layout is hidden first and shown again by the callback
	 * only if the list is still empty.
	 */
	private void updateDataFromService(Boolean needShowLoad){
		if(needShowLoad){
			showLoading("正在获取收藏...");
		}else{
			showNoLoading();
		}
		showNoneLayout(false);
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				// The clear runs before the result code is checked, so a failed refresh leaves an
				// empty list and the empty-state layout.
				if(mPage == 1){
					mArray.clear();
				}
				if(msg.getCode() == 0){
					updateViewData(msg.getData());
				}
				if(mArray.size() == 0){
					showNoneLayout(true);
				}
				adapter.notifyDataSetChanged();
				if(mPage == 1){
					pullList.onRefreshComplete();
				}else{
					pullList.onLoadMoreComplete();
					// Only a non-zero code rolls the page back; for example, a failed request for
					// page 3 returns mPage to 2, so the next pull asks for page 3 again. A
					// successful but empty page keeps the counter advanced.
					if(msg.getCode() != 0){
						mPage--;
					}
				}
			}
		}.setUrl("/socialContactController.do?getMyFavorit")
		 .addParam("userId", AccountService.getUserId())
		 .addParam("page", String.valueOf(mPage))
		 .addParam("row", String.valueOf(20))
		 .commit();
	}
	
	/**
	 * Expects an object with "success" true and a "favorite" array. A parse error or a non-object
	 * element ends the loop silently, and entries already appended stay in mArray.
	 */
	private void updateViewData(String data){
		if(data==null||data.length()==0){return;}
		try{
			JSONObject jd = new JSONObject(data);
			if(jd.optBoolean("success")){
				JSONArray faves = jd.optJSONArray("favorite");
				if(faves==null){
					return;
				}
				for(int i=0;i<faves.length();i++){
					mArray.add(new FavData(faves.optJSONObject(i)));
				}
			}
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Rows map one-to-one onto mArray, and the item id is just the position.
	 */
	class FavAdapter extends BaseAdapter{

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
			if(convertView==null){
				// A new row gets a FavView holder stored in its tag. A recycled row reuses its
				// holder and is rebound to this position's FavData on the next line.
				convertView = LayoutInflater.from(PersonFav.this).inflate(R.layout.fav_cell_layout, null);
				FavView fv = new FavView();
				fv.mImg = (RoundedImageView) convertView.findViewById(R.id.good_pre);
				fv.mName = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(fv);
			}
			mArray.get(position).setView((FavView) convertView.getTag());
			return convertView;
		}
		
	}
	
	/**
	 * View holder for one row. mData points at the FavData currently shown, which lets a finished
	 * download tell whether the row was recycled meanwhile.
	 */
	class FavView{
		RoundedImageView mImg;
		TextView mName;
		FavData mData;
		
		/**
		 * Links holder and data both ways, because loadImage reaches the widgets only through
		 * mView.
		 */
		public void setData(FavData data){
			mData = data;
			mData.mView = this;
		}
	}
	
	class FavData{
		int nType;
		String mId;
		String mPicId;
		FavView mView;
		JSONObject mJD;
		
		public FavData(JSONObject fav){
			mJD = fav;
			nType = fav.optInt("ntype");
			mId = fav.optString("targetId");
			mPicId = fav.optString("targetPicId");
		}
		
		/**
		 * setData must run before loadImage, which dereferences mView.
		 */
		public void setView(FavView view){
			view.setData(this);
			loadImage();
			view.mName.setText(mJD.optString("targetName"));
		}
		
		/**
		 * The placeholder is set first so a recycled row never keeps the previous item's picture.
		 * The bitmap is looked up in the favCache directory under mPicId. On a miss, a 48dp square
		 * is requested, so at density 2.0 the "dpi" parameter is "96*96".
		 */
		private void loadImage(){
			mView.mImg.setImageDrawable(getResources().getDrawable(R.drawable.an_global_bg_1));
			if(mPicId!=null&&mPicId.length()!=0){
				if(!SystemUtil.loadBitmap(mView.mImg, LocalPath.getLocalDir("/favCache"), mPicId)){
					float density = getResources().getDisplayMetrics().density;
					int h = (int) (48*density);
					int w = (int) (48*density);
					String pix = String.valueOf(w)+"*"+String.valueOf(h);
					new FileHttpPackage() {
						@Override
						public void onResponse(FileHttpMessage msg) {
							if(msg.getCode()==0){
								// The holder may have been rebound to another item while the
								// download ran, so the cached file is drawn only if that holder
								// still shows an item with this mId.
								if(mId.equals(mView.mData.mId)){
									SystemUtil.loadBitmap(mView.mImg, LocalPath.getLocalDir("/favCache"), mPicId);
								}
							}
						}
						
						@Override
						public void onProgress(FileHttpMessage msg) {
							
						}
					}.setUrl("/homeController.do?getPicByIdAndDpi")
					 .addParam("picId", mPicId)
					 .addParam("dpi", pix)
					 .setLocalDir(LocalPath.getLocalDir("/favCache/"))
					 .setLocalName(mPicId)
					 .commit();
				}
			}
		}
	}
	
	View.OnClickListener onBack = new View.OnClickListener() {
		public void onClick(View v) {
			PersonFav.this.finish();
		}
	};
	
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FavData data = mArray.get(position - 1);
			// Type 2 opens ShJiaHome with the target id and an empty name, and any other type
			// passes the id as "goodsId" to SpDetail. The list position is shifted down by one
			// before mArray is indexed.
			if(data.nType==2){
				Intent intent = new Intent(PersonFav.this, ShJiaHome.class);
				intent.putExtra("id", data.mId);
				intent.putExtra("name", "");
				startActivity(intent);
			}else{
				Intent intent = new Intent(PersonFav.this, SpDetail.class);
				intent.putExtra("goodsId", data.mId);
				startActivity(intent);
			}
		}
		
	};
	
	PullDownListView.OnRefreshListener onFresh = new PullDownListView.OnRefreshListener() {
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
	
}
