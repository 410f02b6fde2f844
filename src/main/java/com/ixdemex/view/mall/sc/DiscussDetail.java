/*
 * Shows a paged, pull-to-refresh list of comments for one goods item, whose id arrives in the
 * "spId" intent extra. onCreate wires up the list and then requests page 1 with a loading
 * indicator. Pull-down resets pageNo to 1 and pull-up increments it, and both go through
 * updateDataFromService. Its response callback parses the "comment" array into SpDiscussData rows
 * appended to mArray. The adapter binds each row to a recycled CommView holder, and each row then
 * loads its author's avatar from a local cache or from the server.
 */
package com.ixdemex.view.mall.sc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.XetBaseActivity;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.PullDownListView;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.mall.sj.CommPic;
import com.ixdemex.view.person.other.PersonOtherHome;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussDetail extends XetBaseActivity {

	/**
	 * Goods id sent as "goodsId"; the empty-string assignment is overwritten at once, so this is
	 * null when the extra is absent.
	 */
	String spId;
	PullDownListView pullList;
	ArrayList<SpDiscussData> mArray;
	DiscussDetailAdapter mAdapter;
	
	/**
	 * One-based page of the newest request, shared by refresh, load-more and the response callback
	 * that compares against it.
	 */
	int pageNo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_discuss_detail_layout);
		spId = "";
		spId = getIntent().getStringExtra("spId");
		// init must run first because the response callback started by initData uses pullList,
		// mArray and mAdapter.
		init();
		initData();
	}
	private void init(){
		mArray = new ArrayList<SpDiscussData>();
		findViewById(R.id.back).setOnClickListener(onBack);
		pullList = (PullDownListView) findViewById(R.id.pull_list);
		pullList.setOnRefreshListener(onRefresh);
		pullList.setOnLoadListener(onLoad);
		pullList.setCanRefresh(true);
		pullList.setCanLoadMore(true);
		pullList.setDividerHeight(0);
		mAdapter = new DiscussDetailAdapter();
		pullList.setAdapter(mAdapter);
	}
	private void initData(){
		pageNo = 1;
		updateDataFromService(true);
	}
	//下拉刷新
	private void updateData(){
		pageNo = 1; 
		updateDataFromService(false);
	}
	//加载更多
	private void loadData() {
		// The page number advances before the request is sent and steps back if that request fails.
		pageNo++;
		updateDataFromService(false);
	}
	private void updateDataFromService(Boolean showLoading){
		if(showLoading)showLoading("正在加载...");
		else showNoLoading();
		showNoneLayout(false);
		// Captures the page at send time so the callback knows which request answered; e.g.
		// load-more sends page 3, a refresh sets pageNo to 1, and page 3 then arrives with reqPage
		// 3 > 1 and is discarded.
		final int reqPage = pageNo;
		new AsyHttpReqPackage(){
			@Override
			public void onResponse(AsyHttpMessage msg) {
				hiddenLoading();
				// A later page answered after a refresh reset pageNo is dropped.
				if(reqPage > pageNo){
					pullList.onLoadMoreComplete();
					return;
				}
				// The requested page is kept with the request, so a refresh keeps the old rows on
				// screen until page 1 comes back.
				if(reqPage == 1)mArray.clear();
				// Code 0 means success; a failed page-1 request still leaves the list cleared, so
				// the empty layout appears.
				if(msg.getCode() == 0){
					updateDataToView(msg.getData());
				}else if(reqPage > 1){
					pageNo = reqPage - 1;
				}
				// Checked after parsing, so an empty or unparsable first page shows the empty
				// layout.
				if(mArray.size() == 0)showNoneLayout(true);
				mAdapter.notifyDataSetChanged();
				// Page 1 closes the refresh header and later pages close the load-more footer,
				// matching the gesture that started the request.
				if(reqPage == 1)pullList.onRefreshComplete();
				else pullList.onLoadMoreComplete();
			}
		}.setUrl("/mallInfoController.do?getProMoreComment")
			.addParam("goodsId", spId)
			.addParam("pageNo", String.valueOf(pageNo))
			.commit();
	}
	/**
	 * Appends one SpDiscussData per element of the "comment" array; null or empty data and a
	 * missing or empty array add nothing, and any exception is swallowed so rows added before it
	 * stay.
	 */
	private void updateDataToView(String data) {
		if(data == null)return;
		if(data.length() == 0)return;
		try {
			JSONArray jsonArray = new JSONObject(data).optJSONArray("comment");
			if(jsonArray == null)return;
			if(jsonArray.length() == 0)return;
			for(int i = 0; i < jsonArray.length(); i++){
				JSONObject jData = jsonArray.optJSONObject(i);
				// A non-object element gives null here, the constructor then throws, and the catch
				// ends the loop while keeping earlier rows.
				mArray.add(new SpDiscussData(jData));
			}
		} catch (Exception e) {}
	}
	
	View.OnClickListener onBack = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	PullDownListView.OnRefreshListener onRefresh = new PullDownListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			updateData();
		}
	};
	PullDownListView.OnLoadMoreListener onLoad = new PullDownListView.OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() {
			loadData();
		}
	};

	/**
	 * List adapter over mArray; the item id is just the position.
	 */
	private class DiscussDetailAdapter extends BaseAdapter{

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
			CommView cell;
			
			// Child views are looked up once per inflated row and cached in a CommView tag;
			// recycled rows reuse that tag.
			if(convertView == null){
				convertView = LayoutInflater.from(DiscussDetail.this).inflate(R.layout.sj_comm_intr_layout, null);
				cell = new CommView();
				cell.headImg = (ImageView) convertView.findViewById(R.id.user_head);
				cell.userNameText = (TextView) convertView.findViewById(R.id.user_name);
				cell.timeText = (TextView) convertView.findViewById(R.id.time);
				cell.contentText = (TextView) convertView.findViewById(R.id.content);
				cell.addressIcon = convertView.findViewById(R.id.address_icon);
				cell.addressText = (TextView) convertView.findViewById(R.id.address_name);
				cell.picLayout = (LinearLayout) convertView.findViewById(R.id.pic_layout);
				cell.soundButton = (Button) convertView.findViewById(R.id.sound);
				cell.splitImg = (ImageView) convertView.findViewById(R.id.split);
				convertView.setTag(cell);
			}else{
				cell = (CommView) convertView.getTag();
			}
			// Always passes true, so every row shows its split image.
			mArray.get(position).setView(cell, true);
			return convertView;
		}
		
	}
	/**
	 * View holder for one row; mData points back to the row currently bound, which the avatar
	 * callback reads to tell whether the cell was recycled.
	 */
	private class CommView{
		ImageView headImg;
		TextView userNameText; 
		TextView timeText;
		TextView contentText;
		
		View addressIcon;
		TextView addressText;
		
		LinearLayout picLayout;
		
		Button soundButton;
		
		ImageView splitImg;
		
		SpDiscussData mData;
		/**
		 * Links both ways, so loadImage on the data object can reach this holder through mView.
		 */
		public void setData(SpDiscussData data){
			mData = data;
			mData.mView = this;
		}
	}
	/**
	 * One comment row built from a JSON object; author fields are read once here, while display
	 * text is read from mJComment on every bind.
	 */
	private class SpDiscussData{
		JSONObject mJComment;
		CommView mView;
		Boolean split;
		
		String headId;
		String personId;
		String personName;
		
		public SpDiscussData(JSONObject jsonObject) {
			mJComment = jsonObject;
			split = true;
			headId = mJComment.optString("userHeadId");
			personId = mJComment.optString("userId");
			personName = mJComment.optString("nickName");
		}

		/**
		 * Every part of the holder is reset because a recycled cell keeps the previous row's
		 * state: the address is hidden when empty, and the sound button is always hidden.
		 */
		private void setView(CommView view,Boolean split){
			view.setData(this);
			view.userNameText.setText(mJComment.optString("nickName"));
			view.timeText.setText(mJComment.optString("commentTime"));
			view.contentText.setText(mJComment.optString("commentContent"));
			String commentAddress = mJComment.optString("commentAddress");
			if(commentAddress == null || commentAddress.length() == 0){
				view.addressIcon.setVisibility(View.GONE);
				view.addressText.setVisibility(View.GONE);
			}else{
				view.addressIcon.setVisibility(View.VISIBLE);
				view.addressText.setVisibility(View.VISIBLE);
				view.addressText.setText(commentAddress);
			}

			// Clearing first stops a recycled cell from keeping the previous row's pictures; one
			// CommPic is added per "picIds" entry.
			view.picLayout.removeAllViews();
			JSONArray jPicArray = mJComment.optJSONArray("picIds");
			if(jPicArray == null || jPicArray.length() < 1){
				view.picLayout.setVisibility(View.GONE);
			}else{
				view.picLayout.setVisibility(View.VISIBLE);
				for(int i = 0 ; i < jPicArray.length(); i++){
					view.picLayout.addView(new CommPic(DiscussDetail.this, jPicArray.optString(i)));
				}
			}
			view.soundButton.setVisibility(View.GONE);
			if(split){
				view.splitImg.setVisibility(View.VISIBLE);
			}else{
				view.splitImg.setVisibility(View.GONE);
			}
			// The listener belongs to this data object, so a tap opens the profile of this row's
			// author.
			view.headImg.setOnClickListener(onHead);
			loadImage();
		}
		
		/**
		 * Shows a placeholder, then tries the cache directory; only on a cache miss does it
		 * download the avatar and reload it from the cache once saved.
		 */
		private void loadImage(){
			// Resetting the placeholder covers recycled cells and rows without a headId.
			mView.headImg.setImageDrawable(getResources().getDrawable(R.drawable.edit_aw));
			if(headId == null || headId.length()==0){
				return;
			}
			Boolean isCache = SystemUtil.loadBitmap(
					mView.headImg,
					LocalPath.getLocalDir("/CommentimgCache"),
					headId);
			if(!isCache){
				float f = getResources().getDisplayMetrics().density;
				
				// Avatar size in pixels for the "dpi" parameter; e.g. density 2.0 gives 56, sent
				// as "56*56".
				int with = (int) (28 * f);
				int height = (int) (28 * f);
				String pix = String.valueOf(with) + "*" + String.valueOf(height);
				
				new FileHttpPackage(){
					@Override
					public void onProgress(FileHttpMessage msg) {}
					@Override
					public void onResponse(FileHttpMessage msg) {
						if(msg.getCode() == 0){
							// only update if the recycled cell still shows this author
							if(personId.equals(mView.mData.personId)){
								SystemUtil.loadBitmap(
										mView.headImg,
										LocalPath.getLocalDir("/CommentimgCache"),
										headId);
							}
						}
					}
				}.setUrl("/homeController.do?getPicByIdAndDpi")
				.addParam("picId", headId)
				.addParam("dpi", pix)
				.setLocalDir(LocalPath.getLocalDir("/CommentimgCache/"))
				.setLocalName(headId)
				.commit();
			}
		}
		View.OnClickListener onHead = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),PersonOtherHome.class);
				intent.putExtra("userId", personId);
				intent.putExtra("headId", headId);
				v.getContext().startActivity(intent);
			}
		};
	}
	
}
