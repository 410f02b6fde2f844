/*
 * A mall home cell that combines a paged advert carousel with three shortcut buttons. The
 * constructor parses a JSON array into Advert views and one indicator dot per advert, hands the
 * list to the pager, and starts a timer that advances one page per tick and wraps back to the
 * first. Selecting a page moves the selected state to the matching dot and restarts the timer;
 * attaching to the window restarts the timer and detaching stops it. With no adverts, a default
 * image shows and no timer is created.
 */
package com.ixdemex.view.mall;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.common.PicScrollTimer;
import com.ixdemex.view.card.CardHomeActivity;
import com.ixdemex.view.mall.order.OrderMake;
import com.ixdemex.view.mall.wm.WMIndex;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertManager extends LinearLayout implements MallHomeCell{

	ViewPager pager;
	LinearLayout indicator;
	ImageView defaultImg;
	
	/**
	 * Dot currently in the selected state; changeCurrentIndicator keeps at most one dot selected.
	 */
	View currentSelIndicator=null;
	/**
	 * The same list instance the adapter pages over; indicator child i lines up with adverts entry
	 * i.
	 */
	ArrayList<Advert> adverts;
	
	AdvertAdapter adapter;
	private String contentData;
	PicScrollTimer timer;
	
	
	public AdvertManager(Context context,String data) {
		super(context);
		LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mall_advert_home_view, this);
		@SuppressWarnings("unused")
		LayoutInflater in=LayoutInflater.from(context);
		contentData=data;
		init();
	}

	private void init() {
		adverts=new ArrayList<Advert>();
		pager=(ViewPager) findViewById(R.id.pager);
		indicator=(LinearLayout) findViewById(R.id.indicator);
		defaultImg=(ImageView) findViewById(R.id.default_advert);
		//绑定餐饮点击事件
		Button orderButton=(Button) findViewById(R.id.order);
		orderButton.setOnClickListener(onOrder);
		//绑定商家点击事件
		Button sellButton=(Button) findViewById(R.id.sell);
		sellButton.setOnClickListener(onSell);
		//绑定购物点击事件
		Button goMallButton=(Button) findViewById(R.id.go_mall);
		goMallButton.setOnClickListener(onGoMall);
		
		// Must run before the adapter is built, so the pager sees every advert, and before
		// indicator child 0 is read below.
		initData();
		
		adapter=new AdvertAdapter(adverts);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(onPageChange);
		if(adverts.size()==0){
			defaultImg.setVisibility(VISIBLE);
		}
		else{
			defaultImg.setVisibility(GONE);
			pager.setCurrentItem(0);
			changeCurrentIndicator(indicator.getChildAt(0));
			timer=new PicScrollTimer(){
				@Override
				public void update() {
					int c=pager.getCurrentItem()+1;
					// Wrap around: with 3 adverts, page 2 advances to 3, which is reset to 0.
					if(c>=adverts.size())c=0;
					pager.setCurrentItem(c,true);
				}
			};
			timer.start();
		}
	}
	
	// The banners turn only while the cell is on screen.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(timer!=null)timer.restart();
	}

	@Override
	protected void onDetachedFromWindow() {
		if(timer!=null)timer.stop();
		super.onDetachedFromWindow();
	}
	
	public void adjustImageSize(){
		RelativeLayout container=(RelativeLayout) findViewById(R.id.advert_list_container);
		ViewGroup.LayoutParams lps=container.getLayoutParams();
		int width=XetApplication.getInstance().screenWidth;
		// Same integer ratio as Advert's image request; for example, a width of 1080 gives a
		// height of 540.
		lps.height=width*207/414;
	}
	
	
	//切换当前选中的图标
	private void changeCurrentIndicator(View view){
		if(currentSelIndicator!=null){
			currentSelIndicator.setSelected(false);
			currentSelIndicator=null;
		}
		
		currentSelIndicator=view;
		currentSelIndicator.setSelected(true);
	}

	/**
	 * 初始化页面View
	 */
	private void initData(){
		LayoutInflater inflater=LayoutInflater.from(getContext());
		// A string shorter than two characters cannot be a JSON array; adverts stays empty and
		// init shows the default image.
		if(contentData==null||contentData.length()<2){
			//显示默认广告页
		}
		else{
			JSONArray jArray;
			try {
				jArray = new JSONArray(contentData);
				for(int i=0;i<jArray.length();i++){
					// One indicator dot per advert, so dot i corresponds to page i.
					View view=inflater.inflate(R.layout.advert_indicator_layout, null);
					JSONObject jobj=jArray.optJSONObject(i);
					Advert advert=new Advert(getContext(),jobj.toString());
					adverts.add(advert);
					indicator.addView(view);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}
	
	
	
	private class AdvertAdapter extends PagerAdapter{

		private List<Advert> mLists;
		
		public AdvertAdapter(List<Advert> pLists){
			this.mLists = pLists;
		}
		
		@Override
		public int getCount() {
			return mLists.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are the Advert views themselves, so an identity comparison is enough.
			return arg0 == arg1;
		}
		

		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(mLists.get(position));
		}

		/**
		 * Adds the prebuilt Advert view at that position instead of inflating a new one;
		 * destroyItem removes the same view.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(mLists.get(position));
			return mLists.get(position);
		}
	
	}

	/**
	 * Both MallHomeCell hooks do nothing here; content comes only from the constructor data.
	 */
	@Override
	public MallHomeCell setType(String type) {
		return this;
	}

	@Override
	public void setContent(String content) {
		
	}


	ViewPager.OnPageChangeListener onPageChange=new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			// Moves the selection to the dot with the same index, then restarts the timer after
			// every selection, whether it came from the timer or from a swipe.
			changeCurrentIndicator(indicator.getChildAt(arg0));
			timer.restart();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
	};
	
	OnClickListener onOrder=new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			Intent orderIntent=new Intent(getContext(),OrderMake.class);
			orderIntent.putExtra("isNear", true);
			getContext().startActivity(orderIntent);
		}
		
	};
	
	OnClickListener onSell=new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			Intent sellIntent=new Intent(getContext(),WMIndex.class);
			getContext().startActivity(sellIntent);
		}
		
	};

	OnClickListener onGoMall=new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			Intent mallIntent=new Intent(getContext(),CardHomeActivity.class);
			getContext().startActivity(mallIntent);
		}
		
	};

	
	
}
