/*
 * Shows a store's dining-environment tags by turning each value of the given JSON object into one
 * IntroEnvInfo chip. A null object or one without keys hides the cell.
 */
package com.ixdemex.view.mall.sj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixdemex.R;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 就餐环境
 */
public class IntroEnvCell extends RelativeLayout {
	LinearLayout container;
	
	public IntroEnvCell(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cell_sj_intro_env, this);
		init();
	}
	private void init(){
		container=(LinearLayout)findViewById(R.id.container);
	}
	
	public void updateData(JSONObject es){
		if(es==null){
			setVisibility(View.GONE);
			return;
		}
		// Only the values are shown; the keys just drive the loop, so chips follow the object's
		// key order.
		Iterator<String> it=es.keys();
		if(it.hasNext()){
			while (it.hasNext()) {
				// optString yields an empty string for a missing value, so each key still produces
				// a chip.
				String  e= es.optString(it.next());
				IntroEnvInfo info= new IntroEnvInfo(getContext());
				info.updateData(e);
				container.addView(info);
			}
		}else{
			setVisibility(View.GONE);
		}	
	}
}
