/*
 * Shows a swipeable carousel of Advert banners with a row of indicator dots, or a single default
 * image when there are none. init runs in a set order: initData creates one dot and one Advert per
 * array entry, the adapter hands those prebuilt views to the ViewPager, and the page-change
 * listener moves the selected state to the dot that matches the current page. The two lists are
 * filled together in one loop, so page n pairs with indicator child n.
 */
package com.ixdemex.view.mall.wm;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;

import java.util.ArrayList;

import org.json.JSONArray;

public class AdvertManager extends LinearLayout{

	ArrayList<Advert> adverts = new ArrayList<Advert>();
	ViewPager pager;
	LinearLayout indicator;
	AdvertAdapter adapter;
	ImageView defaultImg;
	View currentSelIndicator = null;
	JSONArray advList;

	public AdvertManager(Context context,JSONArray advList) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.cell_wm_index_advert, this);
		this.advList = advList;
		init();
	}
	
	private void init(){
		pager = (ViewPager)this.findViewById(R.id.pager);
		indicator = (LinearLayout)this.findViewById(R.id.indicator);
		// Nothing in this class makes the dot row visible again, so it stays hidden however many
		// adverts load.
		indicator.setVisibility(View.INVISIBLE);
		defaultImg = (ImageView) this.findViewById(R.id.default_advert);
		initData();
		adapter = new AdvertAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(onPageChange);
		// A null or empty array leaves adverts empty, so only the default image shows and no dot
		// is selected.
		if(adverts.size() == 0)
		{
			defaultImg.setVisibility(View.VISIBLE);
		}
		else 
		{
			defaultImg.setVisibility(View.GONE);
			pager.setCurrentItem(0);
			changeCurrentIndicator(indicator.getChildAt(0));
		}
	}
	
	/**
	 * Sets the container height to screenWidth*138/414, the same ratio Advert uses for its
	 * picture; a 414-pixel screen gives 138.
	 */
	public void adjustImageSize()
	{
		RelativeLayout llayout = (RelativeLayout)this.findViewById(R.id.advert_list_container);
		ViewGroup.LayoutParams lps = llayout.getLayoutParams();
		lps.height = XetApplication.getInstance().screenWidth*138/414;
	}
	
	/**
	 * Clears the previous dot's selected state before selecting the new one, so at most one dot is
	 * selected at a time.
	 */
	private void changeCurrentIndicator(View view)
	{
		if (currentSelIndicator != null) {
			currentSelIndicator.setSelected(false);
			currentSelIndicator = null;
		}
		currentSelIndicator = view;
		currentSelIndicator.setSelected(true);
	}
	
	private void initData(){
		if(advList != null){
			LayoutInflater mInflater = LayoutInflater.from(getContext());
			for(int i=0;i<advList.length();i++){
				View view = mInflater.inflate(R.layout.advert_indicator_layout, null);
				indicator.addView(view);
				Advert ad = new Advert(getContext(), advList.optJSONObject(i));
				adverts.add(ad);
			}
		}
	}
	
	private class AdvertAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return adverts.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the Advert view itself, so an identity check is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(adverts.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(adverts.get(position));
			return adverts.get(position);
		}
	}
	
	ViewPager.OnPageChangeListener onPageChange = new ViewPager.OnPageChangeListener(){

		@Override
		public void onPageScrollStateChanged(int arg0){
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int arg0) {
			changeCurrentIndicator(indicator.getChildAt(arg0));
		}
	};
	
}
