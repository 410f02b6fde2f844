/*
 * Shows a store's recommended dishes as IntroMenuInfo items built from a JSON array. When the
 * store takes orders, tapping a dish opens StoreDcHome with store data read from the ShJiaHome
 * activity plus that dish's ID. The business's Norder string controls this: "0" hides the menu
 * title and makes taps do nothing. A null or empty array hides the cell.
 */
package com.ixdemex.view.mall.sj;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.domain.StoreDetail;
import com.ixdemex.view.mall.sj.dc.StoreDcHome;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐菜品
 */
public class IntroMenuCell extends RelativeLayout {
	LinearLayout container;
	ShJiaHome shJiaHome;
	TextView menuTitle;
	public IntroMenuCell(Context context) {
		super(context);
		// The context must be a ShJiaHome because the click handler reads its fields and starts
		// the activity from it.
		shJiaHome=(ShJiaHome)context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cell_sj_intro_menu, this);
		init();
	}
	private void init(){
		container=(LinearLayout)findViewById(R.id.container_image);
		menuTitle=(TextView)findViewById(R.id.sj_home_menu_title);
	}
	
	public void updateData(final StoreDetail storeDetail, JSONArray ps){
		
		// INVISIBLE keeps the title's space in the layout, unlike GONE, so the items do not shift
		// when ordering is off.
		menuTitle.setVisibility(storeDetail.getBusiness().getNorder().equals("0")?View.INVISIBLE:View.VISIBLE);
		if(ps==null || ps.length()<=0){
			setVisibility(View.GONE);
		}else{
			for(int i=0;i<ps.length();i++){
				// Declared final so each click handler keeps its own dish; optJSONObject returns
				// null for a non-object entry.
				final JSONObject p=ps.optJSONObject(i);
				IntroMenuInfo info= new IntroMenuInfo(getContext());
				info.updateData(p);
				info.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						
						if(!storeDetail.getBusiness().getNorder().equals("0")){
							// The ordering screen starts only when checkLogin returns true;
							// otherwise the tap has no further effect here.
							if(shJiaHome.checkLogin(null, null)){
								String res= shJiaHome.convertToDcJSon();
								Intent intent = new Intent(shJiaHome,com.ixdemex.view.mall.sj.dc.StoreDcHome.class);
								intent.putExtra("title", shJiaHome.cName);
								intent.putExtra("takeAway", "0");//false,不是外卖
								intent.putExtra("businessId", shJiaHome.storeDetail.getBusiness().getId());
								intent.putExtra("orderInfo", res);
								intent.putExtra("businessType",1);
								intent.putExtra("businessInfo",shJiaHome.businessInfo);
								// optString gives an empty string when the dish has no "ID".
								intent.putExtra("productId", p.optString("ID"));
								shJiaHome.startActivity(intent);
							}
						}
						
					}
					
				});
				container.addView(info);
			}
		}
	}
}
