/*
 * Turns a JSON array string into a vertical list of RankInfo tiles inside the inflated rank
 * layout, one tile per array element, in order. The list is built once in the constructor. Input
 * shorter than two characters, such as null or empty, leaves the list empty, and a malformed array
 * is logged and also leaves it empty.
 */
package com.ixdemex.view.mall;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ixdemex.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankManager extends LinearLayout implements MallHomeCell {

	private String contentData;
	private LinearLayout contentLayout;
	
	public RankManager(Context context, String data) {
		super(context);

		LayoutInflater layoutinflater = 
			    (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutinflater.inflate(R.layout.mall_goods_rank_view, this);

		LayoutInflater.from(context);
		
		contentData = data;
		
		init();
	}

	private void init(){
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		
		initData();
	}
	
	private void initData(){
		contentLayout.removeAllViews();
		// "[]" passes the length check and yields no tiles.
		if (contentData == null || contentData.length() < 2) return;
		try {
			JSONArray jArray = new JSONArray(contentData);
			
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jobj = jArray.optJSONObject(i);
				RankInfo info = new RankInfo(getContext(), jobj.toString());
				contentLayout.addView(info);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public MallHomeCell setType(String type) {
		return this;
	}

	@Override
	public void setContent(String data) {
	
		
	}

}
