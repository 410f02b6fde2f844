/*
 * Builds a clickable card for one TagIntroduction showing its name, count and picture; a tap opens
 * TagHome, passing only the tag name. The picture is read from a local cache directory, or else
 * downloaded there at full screen width and a fixed height and then loaded from it.
 */
package com.ixdemex.view.found;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.controll.RoundedImageView;
import com.ixdemex.domain.TagIntroduction;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.found.tag.TagHome;

public class HomeTag extends LinearLayout{
	TextView titleText;
	RoundedImageView zhuTiImg;
	TextView countText;
	
	TagIntroduction tagIntroduction;
	/**
	 * Everything is built in the constructor, so the TagIntroduction must be complete when the
	 * card is created.
	 */
	public HomeTag(Context context, TagIntroduction tag) {
		super(context);
		tagIntroduction = tag;
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.found_tag_layout, this);
		zhuTiImg = (RoundedImageView) findViewById(R.id.zhu_ti);
		titleText = (TextView) findViewById(R.id.title);
		countText = (TextView) findViewById(R.id.count);
		
		setOnClickListener(onClick);
		
		titleText.setText(tagIntroduction.tagName);
		countText.setText(tagIntroduction.tagCount);
		loadImage();
	}

	OnClickListener onClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), TagHome.class);
			// Only the name is passed, so TagHome receives no other field of this tag.
			intent.putExtra("tagName", tagIntroduction.tagName);
			getContext().startActivity(intent);
		}
	};
	
	private void loadImage() {
		// Uses picId, not the previewPicId that the action card uses.
		if(tagIntroduction.picId == null || tagIntroduction.picId.length() == 0){
			return;
		}
		// A cached file named by picId is shown directly and no request is made.
		if(SystemUtil.loadBitmap(zhuTiImg, LocalPath.getLocalDir("/foundTagCache"), tagIntroduction.picId)){
			return;
		}
		// The context must be an Activity, since it is cast to one to read the screen size.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		float density = getResources().getDisplayMetrics().density;
		
		// Requests the full screen width by 160 dp, e.g. 1080 px at density 3.0 gives "1080*480".
		int height_px = (int) (160 * density);
		int width_px = dm.widthPixels;
		String pix = String.valueOf(width_px) + "*"
				+ String.valueOf(height_px);
		new FileHttpPackage() {

			@Override
			public void onProgress(FileHttpMessage msg) {
				
			}

			@Override
			public void onResponse(FileHttpMessage msg) {
				if(msg.getCode() != 0){
					return;
				}
				// The file lands in the directory and under the name checked above, so the cache
				// load now finds it.
				SystemUtil.loadBitmap(zhuTiImg, LocalPath.getLocalDir("/foundTagCache"), tagIntroduction.picId);
			}
		}.setUrl("/homeController.do?getPicByIdAndDpi")
		.addParam("picId", tagIntroduction.picId)
		.addParam("dpi", pix)
		.setLocalDir(LocalPath.getLocalDir("/foundTagCache/"))
		.setLocalName(tagIntroduction.picId)
		.commit();
	}
}
