package com.ixdemex.view.mall.sj;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;

import org.json.JSONObject;

/**
 * 推荐菜的cell: one dish's picture and name. IntroMenuCell sets its tap (ordering in StoreDcHome).
 */
public class IntroMenuInfo extends LinearLayout {
	ImageView img;
	TextView name;
	public IntroMenuInfo(Context context) {
		super(context);
		init();
	}
	private void init(){
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cell_sj_intro_menu_info, this);
		img=(ImageView)findViewById(R.id.img);
		name=(TextView)findViewById(R.id.name);
	}
	/**
	 * dish is one recommandProduct element: {ID, CNAME, PICID}.
	 */
	public void updateData(JSONObject dish){
		name.setText(dish.optString("CNAME"));
		String picId=dish.optString("PICID");
		if(picId.length()!=0){
			XetApplication.getInstance().loadImageDP(img, picId, 80, 80);
		}
	}
}
