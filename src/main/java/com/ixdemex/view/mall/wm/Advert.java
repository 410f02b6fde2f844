/*
 * Builds one tappable advert banner from a JSON record: the constructor stores the record,
 * inflates the banner layout and loads its picture, and a click handler reads the record's advType
 * to decide where a tap leads.
 */
package com.ixdemex.view.mall.wm;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.view.bulletin.WebActivity;
import com.ixdemex.view.mall.sj.ShJiaHome;

import org.json.JSONObject;

public class Advert extends LinearLayout{

	private JSONObject jData;

	public Advert(Context context, JSONObject jData) {
		super(context);
		this.jData = jData;
		init();
	}

	private void init() {
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.mall_advert_view, this);
		// Height is screenWidth*138/414, keeping a 414:138 shape; a 414-pixel screen gives 138 and
		// a 1080-pixel screen gives 360.
		XetApplication.getInstance().loadImage(
				(ImageView) this.findViewById(R.id.default_advert),
				jData.optString("picId"),
				XetApplication.getInstance().screenWidth,
				XetApplication.getInstance().screenWidth*138/414);
		this.setOnClickListener(onViewClick);
	}

	OnClickListener onViewClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// optString yields an empty string for a missing key, so an absent or unlisted type
			// falls through both branches and the tap does nothing.
			String type = jData.optString("advType");
			if(type.equals("0")){
				Intent it = new Intent(getContext(),WebActivity.class);
				it.putExtra("url", jData.optString("advUrl"));
				getContext().startActivity(it);
			}
			else if(type.equals("4"))
			{
				Intent intent = new Intent(getContext(), ShJiaHome.class);
				intent.putExtra("id", jData.optString("businessId"));
				intent.putExtra("name", jData.optString("businessName"));
				getContext().startActivity(intent);
			}
		}
	};
	
}
