/*
 * Shows one liking user's head picture as a clickable view that opens that user's PersonOtherHome
 * page. loadImage first tries the local imgCache directory through SystemUtil.loadBitmap. If that
 * returns false, it downloads the picture into that directory at a 32dp square size, and on a
 * response with code 0 it loads it from disk again.
 */
package com.ixdemex.view.thumb;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdemex.R;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.person.other.PersonOtherHome;

public class ThumbUserHead extends LinearLayout {
	
	ThumbLaudUser user;
	ImageView headImg;
	String banUserId;

	public ThumbUserHead(Context context, String banUserId, ThumbLaudUser user) {
		super(context);
		this.user = user;
		this.banUserId = banUserId;
		init();
		// init must run before loadImage, since loadImage draws into headImg, which init finds.
		loadImage();
		setOnClickListener(onHeadClick);
		// The head of banUserId is disabled, and a disabled view does not deliver clicks, so it
		// opens no profile.
		if (user.userId.equals(banUserId)) {
			this.setEnabled(false);
		}else{
			this.setEnabled(true);
		}
		
	}
	
	public String getUserId(){
		return user.userId;
	}

	private void init() {
		LayoutInflater inflate = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflate.inflate(R.layout.thumb_user_head_layout, this);
		headImg = (ImageView)findViewById(R.id.head);
	}
	
	OnClickListener onHeadClick = new OnClickListener(){

		@Override
		public void onClick(View view) {
			Intent personHome = new Intent(getContext(), PersonOtherHome.class);
			personHome.putExtra("userId", user.userId);
			personHome.putExtra("headId", user.headId);
			getContext().startActivity(personHome);
		}
		
	};

	private void loadImage() {
		// A null or empty headId loads nothing and keeps the layout's default image.
		if (user.headId != null && user.headId.length() != 0){
			if (!SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/imgCache"), user.headId)){
				float d = getResources().getDisplayMetrics().density;
				int h = (int)(32*d);
				int w = (int)(32*d);
				// Requested size as width*height in pixels; for example, density 2.0 gives
				// "64*64".
				String pix = String.valueOf(w) + "*" + String.valueOf(h);
				new FileHttpPackage(){
					@Override
					public void onResponse(FileHttpMessage msg) {
						// Only code 0 triggers a second load from the same cache path.
						if (msg.getCode() == 0) {
	    					SystemUtil.loadBitmap(headImg, LocalPath.getLocalDir("/imgCache"), user.headId);
	    				}
					} 
					@Override
					public void onProgress(FileHttpMessage msg) {
						
					}
				}.setUrl("/homeController.do?getPicByIdAndDpi")
				.addParam("picId", user.headId)
				.addParam("dpi", pix)
				.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
				.setLocalName(user.headId)
				.commit();
			}
		}
	}

}
