/*
 * Builds a store introduction page from top to bottom: friend recommendations, recommended dishes,
 * editor comments, dining environment, the store introduction and store news, each filled from the
 * StoreDetail or the JSON object sj. The constructor casts its context to ShJiaHome, so the layout
 * only works inside that activity.
 */
package com.ixdemex.view.mall.sj;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.ixdemex.domain.StoreDetail;
import com.ixdemex.view.circle2.DarenCell;
import com.ixdemex.view.firend.FriendHome;

import org.json.JSONObject;

/**
 * 商家简介
 */
public class IntroLayout extends LinearLayout {
	ShJiaHome shJiaHome;
	public  IntroLayout(Context context) {
		super(context);
		shJiaHome=(ShJiaHome) context;
		setOrientation(VERTICAL);
	}

	
	/**
	 * Must be set before updateData, which hands it to the menu cell; a later change does not
	 * reach that cell.
	 */
	public View.OnClickListener onMenuClick;
	public void updateData(final StoreDetail storeDetail, JSONObject sj){
		
		DarenCell dc=new DarenCell(getContext());
		dc.picId="PICID";
		dc.Id="USERID";
		dc.setTitle("好友推荐");
		dc.setClick(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				 Intent intent=new Intent(getContext(),FriendHome.class);
				 getContext().startActivity(intent);
			}
		});
		// sj must be non-null. A missing key gives a null array or object, and IntroMenuCell and
		// IntroEnvCell hide themselves in that case.
		dc.updateData(sj.optJSONArray("friendsRecommand"));
		addView(dc);
		IntroMenuCell mc=new IntroMenuCell(shJiaHome);
		mc.setOnClickListener(onMenuClick);
		mc.updateData(storeDetail,sj.optJSONArray("recommandProduct"));
		addView(mc);
		IntroEditorCell ec=new IntroEditorCell(getContext());
		// storeDetail must be non-null here and in the menu cell above.
		ec.updateData(storeDetail.getEditComment());
		addView(ec);
		IntroEnvCell ec2=new IntroEnvCell(getContext());
		ec2.updateData(sj.optJSONObject("eatEnv"));
		addView(ec2);
		JsIntroductionFragment ic=new JsIntroductionFragment(getContext(),storeDetail);
		// The introduction's rootView is added directly as a child view rather than through a
		// fragment transaction.
		addView(ic.rootView);
		IntroNewsCell nc=new IntroNewsCell(getContext());
		nc.updateData(storeDetail);
		addView(nc);
		
		
		
	}
}
