/*
 * Shows one ranking entry as a clickable image tile built from a JSON object string. The
 * constructor inflates the layout and attaches the click listener, then parses the string to keep
 * the object and its picId. It then asks XetApplication to load that picture into the rounded
 * image view. A click opens the entry's listUrl in WebActivity when listType is 3, or RankActivity
 * with the entry's id and listType otherwise; if the data was empty or unparsable, clicks do
 * nothing.
 */
package com.ixdemex.view.mall;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.controll.RoundedImageView;
import com.ixdemex.view.bulletin.WebActivity;
import com.ixdemex.view.mall.rank.RankActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RankInfo extends LinearLayout{

	String contentData;
	JSONObject jData;
	String picId;
	
	RoundedImageView goodsPre;
	
	public RankInfo(Context context, String data) {
		super(context);
		contentData = data;
		init();
		
		initData();
		showContent();
		// Runs after initData so that picId is set; it stays null when the data was empty or
		// unparsable.
		XetApplication.getInstance().loadImageDP(goodsPre, picId, 155, 60);
	}
	
	private void showContent(){
		
	}

	private void init(){
		LayoutInflater layoutInflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.mall_rank_info_view, this);
		
		goodsPre = (RoundedImageView) findViewById(R.id.good_pre);
		
		setOnClickListener(onViewClick);
	}
	
	private void initData(){
		if (contentData == null || contentData.length() == 0) return;
		try {
			jData = new JSONObject(contentData);
			
            picId = jData.optString("picId");
            
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*****************************************************
	 * 响应事件
	 *****************************************************/
	OnClickListener onViewClick = new OnClickListener() {//列表内容事件
		@Override
		public void onClick(View v) {
			if (jData == null) return;
			if (jData.optInt("listType") == 3){//网页链接
				Intent intent = new Intent(getContext(), WebActivity.class);
				intent.putExtra("url", jData.optString("listUrl"));
				getContext().startActivity(intent);
			} else {
				Intent intent = new Intent(getContext(), RankActivity.class);
				intent.putExtra("id", jData.optString("id"));
				intent.putExtra("type", jData.optInt("listType"));
				getContext().startActivity(intent);
			}
		}
	};
	
}
