/*
 * Abstract fragment showing a goods item's preview from the JSON response passed to its
 * constructor: an image pager or a default image, a like count with up to five liker heads, and a
 * like button. onCreateView inflates the layout, binds views in init, then fills them in initData.
 * The button's click goes to laudSp, which subclasses supply.
 */
package com.ixdemex.view.mall.sc;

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
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.domain.LaudInfo;
import com.ixdemex.view.mall.sj.FoodImage;
import com.ixdemex.view.mall.sj.LaudHead;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GoodsFragment extends Fragment {

	private View rootView;
	ViewPager pager;
	ImageView defaultImg;
	TextView laudCount;
	Button laudButton;
	LinearLayout headLayout;
	
	ArrayList<FoodImage> goodsImgArray;
	/**
	 * Read once in initData: the first "goodsInfo" element gives the pictures, "laudInfo" the
	 * likers, and "isLaud" the button state.
	 */
	JSONObject mJResponse;
	
	GoodsPreAdapter adapter;
	
	public GoodsFragment(JSONObject jResponse){
		mJResponse = jResponse;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.goods_pre_view, container,false);
		init();
		initData();
		return rootView;
	}
	private void init(){
		pager = (ViewPager) rootView.findViewById(R.id.pager);
		defaultImg = (ImageView) rootView.findViewById(R.id.default_advert);
		laudCount = (TextView) rootView.findViewById(R.id.laud_count);
		laudButton = (Button) rootView.findViewById(R.id.laud_button);
		laudButton.setOnClickListener(onLaud);
		headLayout = (LinearLayout) rootView.findViewById(R.id.head_layout);
	}
	
	private void initData() {
		
		JSONArray jLaudArray = null;
		JSONObject jGoodsInfo = null;
		JSONArray jPicArray = null;

		// Likers are read only when "goodsInfo" is an array, so a response without it also hides
		// the like count and heads.
		if(mJResponse != null && mJResponse.optJSONArray("goodsInfo") != null){
			JSONArray jArray = mJResponse.optJSONArray("goodsInfo");
			if(jArray.length()>0)jGoodsInfo = jArray.optJSONObject(0);
			jLaudArray = mJResponse.optJSONArray("laudInfo");
		}

		if(jGoodsInfo != null){
			jPicArray = jGoodsInfo.optJSONArray("pics");
		}
		// With no pictures the pager is hidden and never gets an adapter, and the default image
		// shows instead.
		if (jPicArray == null || jPicArray.length() == 0) {
			pager.setVisibility(View.GONE);
			defaultImg.setVisibility(View.VISIBLE);
		} else {
			pager.setVisibility(View.VISIBLE);
			defaultImg.setVisibility(View.GONE);
			goodsImgArray = new ArrayList<FoodImage>();
			for (int i = 0; i < jPicArray.length(); i++) {
				// One FoodImage view per "pics" entry, keyed by its "picId"; the pager adds and
				// removes these same instances.
				goodsImgArray.add(new FoodImage(getActivity(), jPicArray.optJSONObject(i).optString("picId")));
			}
			adapter = new GoodsPreAdapter(goodsImgArray);
			pager.setAdapter(adapter);
		}

		if (jLaudArray == null || jLaudArray.length() == 0) {
			laudCount.setVisibility(View.GONE);
			headLayout.setVisibility(View.GONE);
		} else {
			laudCount.setVisibility(View.VISIBLE);
			// The count shows every liker, while the head row below is capped.
			laudCount.setText(String.valueOf(jLaudArray.length()));
			headLayout.setVisibility(View.VISIBLE);
			int laudtemp = 5;
			// Caps the heads at five; e.g. 8 likers show "8" and five heads.
			int count = jLaudArray.length() > laudtemp ? laudtemp : jLaudArray.length();
			for (int j = 0; j < count; j++) {
				LaudInfo laudInfo = new LaudInfo();
				JSONObject jLaudInfo = jLaudArray.optJSONObject(j);
				laudInfo.setId(jLaudInfo.optString("ID"));
				laudInfo.setUserId(jLaudInfo.optString("USER_ID"));
				LaudHead laudHead = new LaudHead(getActivity(), laudInfo);
				// Each head is 28dp square with a 4dp left margin, scaled by density; e.g. density
				// 3 gives 84px with a 12px margin.
				float f = headLayout.getResources().getDisplayMetrics().density;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (28 * f),
						(int) (28 * f));
				params.setMargins((int) (4 * f), 0, 0, 0);
				laudHead.setLayoutParams(params);
				headLayout.addView(laudHead);
			}
		}
		// With no response the button is hidden; otherwise "isLaud", false when missing, sets both
		// its label and its selected state.
		if(mJResponse == null){
			laudButton.setVisibility(View.GONE);
		}else{
			if(mJResponse.optBoolean("isLaud")){
				laudButton.setText("已赞");
			}else{
				laudButton.setText("赞");
			}
			laudButton.setSelected(mJResponse.optBoolean("isLaud"));
		}
		
		
	}
	/**
	 * Called on every button click; subclasses decide what liking does.
	 */
	public abstract void laudSp();
	View.OnClickListener onLaud = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			laudSp();
		}
	};
	/**
	 * Each page is the prebuilt FoodImage view itself, so isViewFromObject compares identity.
	 */
	private class GoodsPreAdapter extends PagerAdapter
	{
		private List<FoodImage> mLists;
		public GoodsPreAdapter(List<FoodImage> lists)
		{
			mLists = lists;
		}
		@Override
		public int getCount()
		{
			return mLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(mLists.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(mLists.get(position));
			return mLists.get(position);
		}
	}

}
