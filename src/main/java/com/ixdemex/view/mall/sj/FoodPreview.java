/*
 * Abstract fragment for the top of a store page. It shows an auto-scrolling pager of store
 * pictures, the cuisine label, the per-person spend, and the opening time, which appears only
 * while the store is open. It also shows up to five avatars of people who liked the store, a like
 * count when above five, and a like button whose action the subclass supplies through laudShiJia.
 * onCreateView inflates the layout, init looks up the views, and initData fills them from the
 * StoreDetail handed to the constructor. The scroll timer starts in initData and stops in
 * onDestroyView.
 */
package com.ixdemex.view.mall.sj;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.common.PicScrollTimer;
import com.ixdemex.domain.LaudInfo;
import com.ixdemex.domain.StoreDetail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class FoodPreview extends Fragment {
	ViewPager pager;
	ImageView defaultImg;
	/**
	 * One FoodImage per picture id; the adapter adds and removes these same view instances as
	 * pages come and go.
	 */
	ArrayList<FoodImage> foodImgArray;
	private View rootView;
	/**
	 * Stays null when there are no pictures, since it is only created alongside the pager.
	 */
	PicScrollTimer timer;
	FoodPreAdapter adapter;
	RelativeLayout infoLayout;//用来装商家名称和大众评价和人均价格的layout
	TextView cookLabel;//菜系标签
	TextView pay;//每人的消费费用
	TextView laudCount;//赞数目
	Button laudButton;//喜欢按钮
	LinearLayout headLayout;//用户头像的layout
	RelativeLayout openTimeLayout;//营业时间layout
	TextView openTime;//营业时间
	/**
	 * May be null; initData checks it before each use and hides the pager, info block, like count
	 * and button in that case.
	 */
	private StoreDetail storeDetail;
	public FoodPreview(StoreDetail storeDetail){
		this.storeDetail=storeDetail;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 rootView = inflater.inflate(R.layout.food_pre_view, container, false);
		 // init must run first because initData writes into the views it looks up.
		 init();
		 initData();
		return rootView;
	}
	@Override
	public void onDestroyView() {
		// The pager goes with the view, so its auto-scroll stops here.
		if(timer!=null)timer.stop();
		super.onDestroyView();
	}
	private  void init(){
		 pager = (ViewPager) rootView.findViewById(R.id.pager);
		 defaultImg=(ImageView) rootView.findViewById(R.id.default_advert);
		 infoLayout=(RelativeLayout) rootView.findViewById(R.id.info_layout);
		 cookLabel=(TextView) rootView.findViewById(R.id.cook_lable);
		 pay=(TextView) rootView.findViewById(R.id.pay);
		 laudCount=(TextView) rootView.findViewById(R.id.laud_count);
		 laudButton=(Button) rootView.findViewById(R.id.laud_button);
		// Clicks go through onLaud to the subclass's laudShiJia.
		laudButton.setOnClickListener(onLaud);
		 headLayout=(LinearLayout) rootView.findViewById(R.id.head_layout);
		 openTimeLayout=(RelativeLayout) rootView.findViewById(R.id.open_time_layout);
		 openTime=(TextView) rootView.findViewById(R.id.open_time);
		
		
	}
	private void initData(){
		// A null detail or an empty picture list shows the default image instead of the pager.
		if(storeDetail==null || storeDetail.getPics().size()==0){
			pager.setVisibility(View.GONE);
			defaultImg.setVisibility(View.VISIBLE);
		}else{
			pager.setVisibility(View.VISIBLE);
			defaultImg.setVisibility(View.GONE);
			foodImgArray = new ArrayList<FoodImage>();
			ArrayList<String> imgArray=storeDetail.getPics();
			for(int i=0;i<imgArray.size();i++){
	        	// getActivity is passed as context because FoodImage casts it to Activity when a
	        	// picture is not cached.
	        	FoodImage image=new FoodImage(getActivity(),imgArray.get(i));
	        	foodImgArray.add(image);
	        }
	        adapter = new FoodPreAdapter(foodImgArray);
	        pager.setAdapter(adapter);
	        timer = new PicScrollTimer() {

				@Override
				public void update() {
					// Wraps to the first page after the last: with 3 pictures the pages go 0, 1,
					// 2, 0.
					int c=pager.getCurrentItem()+1;
			        if(c>=storeDetail.getPics().size())
			        	c=0;
			        pager.setCurrentItem(c,true);
				}
	        	
	        };
	        timer.start();
	        
	        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageScrollStateChanged(int state) {
					
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}

				@Override
				public void onPageSelected(int position) {
					// Any page change, from the timer or from a swipe, calls restart on the timer.
					timer.restart();
				}
	        
	        });
		}
		if(null==storeDetail){
			infoLayout.setVisibility(View.GONE);
			laudCount.setVisibility(View.GONE);
			laudButton.setVisibility(View.GONE);
		}else{
			infoLayout.setVisibility(View.VISIBLE);
			if(storeDetail.getBusiness()!=null){
				cookLabel.setText(storeDetail.getBusiness().getCookLable());
				 pay.setText("人均消费:"+storeDetail.getBusiness().getPlay()+"元");
				 //营业时间
				 showOpenTime(storeDetail.getBusiness().getOpenTime(),storeDetail.getBusiness().getCloseTime());
				//商家大众点评
				 int laudtemp=5;
				 // The count arrives as a string and is parsed; only counts above 5 show, so "6"
				 // shows and "5" hides.
				 if(Integer.parseInt(storeDetail.getBusiness().getNlaudCount())>laudtemp){//大于五个，才显示大众评价赞数量
					 laudCount.setVisibility(View.VISIBLE);
					 laudCount.setText(storeDetail.getBusiness().getNlaudCount());
				 }else{
					 laudCount.setVisibility(View.GONE);
				 }
			}else{
				cookLabel.setText("");
				pay.setText("");
				// showOpenTime is not called without business data, so the opening-time row is
				// hidden here instead.
				openTimeLayout.setVisibility(View.GONE);
				laudCount.setVisibility(View.GONE);
			}
		}
		
		 //大众点评，展示大众点评中点赞的前五个人
		 ArrayList<LaudInfo> laudInfos=storeDetail==null?null:storeDetail.getLauds();
		 int laudtemp=5;
		 if(null==laudInfos || laudInfos.size()==0){
			 headLayout.setVisibility(View.GONE);
			 laudCount.setVisibility(View.GONE);
		 }else{
			 headLayout.setVisibility(View.VISIBLE);
			 // At most five avatars: with 8 likes end is 5, with 3 likes end is 3.
			 int end=laudInfos.size()>laudtemp?laudtemp:laudInfos.size();	
			
			 for(int i=0;i<end;i++){
					LaudHead laudHead=new LaudHead(getActivity(),laudInfos.get(i));
					float scale = headLayout.getResources().getDisplayMetrics().density;
					// Each avatar is 28dp square with a 4dp left margin, e.g. 56 by 56 pixels with
					// an 8-pixel margin at density 2.0.
					LinearLayout.LayoutParams params =new LinearLayout.LayoutParams((int) (28*scale), (int) (28*scale));
					params.setMargins((int) (4*scale), 0, 0, 0);
					laudHead.setLayoutParams(params);
				 headLayout.addView(laudHead);
				}
		 }
		
		// The button text and its selected state both follow whether the current user has liked
		// the store; without a detail both show the not-liked state.
		boolean laud=storeDetail!=null && storeDetail.getLaud();
		if(laud){//当前用户是否点过赞
			laudButton.setText("已赞");
		}else{
			laudButton.setText("赞");
			
		}
		laudButton.setSelected(laud);
	}
	/**
	 * Pages are the prebuilt FoodImage views themselves, so isViewFromObject compares identity,
	 * and destroyItem removes the same view that instantiateItem added.
	 */
	private class FoodPreAdapter extends PagerAdapter {
        private List<FoodImage> mLists;

        public FoodPreAdapter(List<FoodImage> pLists) {
            mLists     = pLists;
        }

        @Override
        public int getCount() {
            return mLists.size();
        }

        @Override
        public boolean isViewFromObject(View view,Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        	((ViewPager) container).removeView(mLists.get(position));
        }

        @Override
        public Object instantiateItem(View container,int position) {
            ((ViewPager) container).addView(mLists.get(position));
            return mLists.get(position);
        }

    }
	/*
	 * 将营业时间格式化
	 */
	private void showOpenTime(String openTime,String closeTime){
		//判断这个时间是否在营业时间内
		Date now=new Date();
		// Times are "HH:mm" strings compared with the device's current hour and minute, and the
		// row shows "open-close" only when now falls inside the range; a missing time hides it.
		if(openTime!=null && closeTime!=null){	
			try{
				String[] open=openTime.split(":");
				String[] close=closeTime.split(":");
				int nowHours=now.getHours();
				int nowMinutes=now.getMinutes();
				int openHours=Integer.parseInt(open[0]);
				int openMinutes=Integer.parseInt(open[1]);
				int closeHours=Integer.parseInt(close[0]);
				int closeMinutes=Integer.parseInt(close[1]);
				// Same hour: for 12:10-12:50, the row shows only from 12:10 to 12:50 inclusive.
				if(openHours==closeHours){//如果营业开始时间的整数和结束时间的整数相等，说明是在同一个小时
					if(openHours==nowHours && openMinutes<=nowMinutes && nowMinutes<=closeMinutes){
						openTimeLayout.setVisibility(View.VISIBLE);
						this.openTime.setText(openTime+"-"+closeTime);
					}else{
						openTimeLayout.setVisibility(View.GONE);
					}
				}else{
					// Across hours, for 09:30-21:00: 09:20 hides because it is before the opening
					// minute, 15:05 shows, 21:00 shows and 21:01 hides.
					if(openHours<=nowHours && nowHours<=closeHours){
						if(openHours==nowHours){
							if(openMinutes<=nowMinutes){
								openTimeLayout.setVisibility(View.VISIBLE);
								this.openTime.setText(openTime+"-"+closeTime);
							}else{
								openTimeLayout.setVisibility(View.GONE);
							}
						}else if(closeHours==nowHours){
							if(closeMinutes>=nowMinutes){
								openTimeLayout.setVisibility(View.VISIBLE);
								this.openTime.setText(openTime+"-"+closeTime);
							}else{
								openTimeLayout.setVisibility(View.GONE);
							}
						}else{
							openTimeLayout.setVisibility(View.VISIBLE);
							this.openTime.setText(openTime+"-"+closeTime);
						}
					}else{
						openTimeLayout.setVisibility(View.GONE);
					}
				}
				
			}catch(Exception e){
				// A non-numeric part or a time without ":" throws during parsing or indexing and
				// lands here, hiding the row.
				openTimeLayout.setVisibility(View.GONE);
			}
			
		}else{
			openTimeLayout.setVisibility(View.GONE);
		}
	}
	//喜欢事件
	View.OnClickListener onLaud=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			laudShiJia();
		}
	};
	/**
	 * Subclasses supply the like action; this class does not change the button's text or state
	 * after a click.
	 */
	public abstract void laudShiJia();
}
