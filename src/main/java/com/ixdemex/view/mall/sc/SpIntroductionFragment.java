/*
 * Fills a product introduction screen from the detail JSON held by the host SpDetail activity. The
 * screen shows the name, the prices, sales, shipping text and a special-price override, plus a
 * button that opens the full description in a web page. It also shows a row of similar goods.
 * onCreateView inflates the layout, copies the activity's mJDetail, then init fills the views.
 * Each similar item is a SameSp tile that shows its picture from a local cache or downloads it,
 * and opens another SpDetail when tapped.
 */
package com.ixdemex.view.mall.sc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.RoundedImageView;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.bulletin.WebActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpIntroductionFragment extends Fragment{
	JSONObject mJResponse;
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sp_intro_layout, container, false);
		// The cast requires the host to be SpDetail, and mJDetail must already be set here, or
		// init fills nothing.
		mJResponse = ((SpDetail)getActivity()).mJDetail;
		
		init();
		
		return rootView;
	}

	private void init() {
		// Only the first goodsInfo element is used. If the response is null or goodsInfo is
		// missing or empty, nothing below runs: no texts, no more-button listener and no similar
		// goods.
		JSONObject jGoodsInfo = null;
		if(mJResponse != null){
			JSONArray jGoodsArray = mJResponse.optJSONArray("goodsInfo");
			if(jGoodsArray != null &&  jGoodsArray.length() > 0){
				jGoodsInfo = jGoodsArray.optJSONObject(0);
			}
		}
		
		if(jGoodsInfo != null){
			((TextView)rootView.findViewById(R.id.sp_name)).setText(jGoodsInfo.optString("cname"));
			((TextView)rootView.findViewById(R.id.sp_price)).setText("¥" + jGoodsInfo.optString("nsalePrice"));
			((TextView)rootView.findViewById(R.id.sp_market_price)).setText("¥" +  jGoodsInfo.optString("nmarketPrice"));
			((TextView)rootView.findViewById(R.id.sp_market_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			((TextView)rootView.findViewById(R.id.sp_pay_count)).setText("已售" + jGoodsInfo.optString("nsaleAmount") 
					+ jGoodsInfo.optString("cunit"));
			((TextView)rootView.findViewById(R.id.sp_ps_content)).setText(jGoodsInfo.optString("cfreightDesc"));
			((TextView)rootView.findViewById(R.id.sp_info)).setText(jGoodsInfo.optString("cdistritutionDesc"));
			
			// With isSpecial equal to 1, the special price replaces the sale price set above. For
			// example, specialPrice 12.5 and specialScore 100 gives "12.5元 + 100积分", and both zero
			// gives an empty text. optDouble yields NaN for a missing key, and NaN > 0 is false,
			// so a missing price counts as absent.
			TextView price = ((TextView)rootView.findViewById(R.id.sp_price));
			int isSpecial = jGoodsInfo.optInt("isSpecial");
			Double specialPrice = jGoodsInfo.optDouble("specialPrice");
			int specialScore = jGoodsInfo.optInt("specialScore");
			if(isSpecial == 1){
				if(specialPrice > 0 && specialScore > 0){
					price.setText(String.format("%.1f元 + %d积分", specialPrice, specialScore));
				} else if(specialPrice > 0){
					price.setText(String.format("%.1f元", specialPrice));
				} else if(specialScore > 0){
					price.setText(String.format("%d积分", specialScore));
				} else {
					price.setText("");
				}
			}
			
			rootView.findViewById(R.id.sp_more).setOnClickListener(onMore);
			
			JSONArray jsonArray = mJResponse.optJSONArray("sameGoods");
			// The whole similar-goods section is hidden when sameGoods is absent or empty.
			if(jsonArray == null || jsonArray.length() == 0){
				rootView.findViewById(R.id.sp_layout).setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.sp_layout).setVisibility(View.VISIBLE);
				LinearLayout sameLayout = (LinearLayout) rootView.findViewById(R.id.same_sp_layout);
				for(int i=0; i<jsonArray.length(); i++){
					sameLayout.addView(new SameSp(getActivity(), jsonArray.optJSONObject(i)));
				}
			}
		}
	}
	
	View.OnClickListener onMore = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The description page is chosen by the activity's goodsId and passed to WebActivity
			// through the "url" extra.
			String url = AsyHttpCaseManager.getHost() + "/mallInfoController.do?getGoodsDesc&goodsId=" + ((SpDetail)getActivity()).goodsId;
			Intent intent = new Intent(getActivity(),WebActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
		}
	};
	
	/**
	 * One similar-goods tile. Its JSON keys are uppercase, unlike those of goodsInfo.
	 */
	private class SameSp extends LinearLayout{
		RoundedImageView mPicImg;
		String mSpId;
		String mSpPicId;
		public SameSp(Context context, JSONObject jsonData) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.same_sp_view_layout,this);
			// These ids must be set before init, because loadImage and the click listener read
			// them.
			mSpId = jsonData.optString("ID");
			mSpPicId = jsonData.optString("PICID");
			init(jsonData);
		}
		
		private void init(JSONObject jsonData){
			mPicImg = (RoundedImageView) findViewById(R.id.good_pre);
			mPicImg.setOnClickListener(onSp);
			
			loadImage();
			
			((TextView) findViewById(R.id.name)).setText(jsonData.optString("CNAME"));
			((TextView) findViewById(R.id.pay_count)).setText("已售" + jsonData.optString("NSALE_AMOUNT"));
			((TextView) findViewById(R.id.pay_price)).setText("¥" + jsonData.optString("NMARKET_PRICE"));
		}
		
		OnClickListener onSp = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),SpDetail.class);
				intent.putExtra("goodsId", mSpId);
				startActivity(intent);
			}
		};
		
		// Uses the cached picture if present, otherwise downloads it sized for the view
		private void loadImage(){
			// An empty picture id leaves the image unset. When loadBitmap reports false for the
			// cached file, the picture is downloaded.
			if(mSpPicId != null && mSpPicId.length() != 0){
				if(!SystemUtil.loadBitmap(mPicImg, LocalPath.getLocalDir("/goodsCache"), mSpPicId)){
					DisplayMetrics dm = new DisplayMetrics(); 
					((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm); 
					// The requested size is 110 by 90 dp in pixels. At density 2.0 this gives
					// width 220 and height 180, so the server receives "220*180".
					float scale = getResources().getDisplayMetrics().density;
					int height = (int) (90 * scale);  
				    int width = (int) (110 * scale); 
				    String pix = String.valueOf(width) + "*" + String.valueOf(height);
					new FileHttpPackage(){
						@Override
						public void onProgress(FileHttpMessage msg) {
						}
						@Override
						public void onResponse(FileHttpMessage msg) {
							// Code 0 means the file was saved under the picture id in the cache
							// folder, so loading from the cache again now shows it.
							if(msg.getCode() == 0){
								SystemUtil.loadBitmap(mPicImg, LocalPath.getLocalDir("/goodsCache"), mSpPicId);
							}
						}
					}.setUrl("/homeController.do?getPicByIdAndDpi")
					.addParam("picId", mSpPicId)
					.addParam("dpi",pix)
					.setLocalDir(LocalPath.getLocalDir("/goodsCache/"))
					.setLocalName(mSpPicId)
					.commit();
				}
			}
			
		}
	};
}
