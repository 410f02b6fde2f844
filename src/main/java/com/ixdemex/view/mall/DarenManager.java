/*
 * A mall home cell that parses a JSON array string into Daren cards stacked in its content layout;
 * setType sets the heading text.
 */
package com.ixdemex.view.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DarenManager extends LinearLayout implements MallHomeCell{

	private TextView typeText;
	private LinearLayout contentLayout;
	private String contentData;
	
	public DarenManager(Context context,String data) {
		super(context);
		LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.mall_goods_home_view, this);
		@SuppressWarnings("unused")
		LayoutInflater in=LayoutInflater.from(context);
		contentData=data;
		init();
	}

	private void init() {
		typeText=(TextView) findViewById(R.id.type);
		contentLayout=(LinearLayout) findViewById(R.id.content_layout);
		initData();
	}
	private void initData(){
		// Cleared first, so only the cards built from this data are shown.
		contentLayout.removeAllViews();
		// A string shorter than two characters cannot be a JSON array, so the section stays empty.
		if(contentData==null||contentData.length()<2){
			// 无数据时不添加内容
		}
		else{
			JSONArray jArray;
			try {
				jArray = new JSONArray(contentData);
				for(int i=0;i<jArray.length();i++){
					JSONObject jobj=jArray.optJSONObject(i);
					Daren info=new Daren(getContext(),jobj.toString());
					contentLayout.addView(info);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
	}
	
	@Override
	public MallHomeCell setType(String type) {
		typeText.setText(type);
		return this;
	}

	/**
	 * No-op: content is taken only from the constructor data.
	 */
	@Override
	public void setContent(String content) {
	
	}
}
