/*
 * Builds a clickable card for one TagIntroduction showing its name, end time, count and preview
 * picture; a tap opens ActionDetail with the whole object as an extra. The picture comes from a
 * local cache directory, or else is downloaded into that directory at a size derived from the
 * screen and then loaded from it.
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
import com.ixdemex.view.found.action.ActionDetail;

public class HomeAction extends LinearLayout{
	TextView titleText;
	RoundedImageView zhuTiImg;
	TextView timeText;
	TextView countText;
	
	TagIntroduction tagIntroduction;
	/**
	 * Everything is built in the constructor, so the TagIntroduction must be complete when the
	 * card is created.
	 */
	public HomeAction(Context context, TagIntroduction tag) {
		super(context);
		tagIntroduction = tag;
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.found_action_layout, this);
		zhuTiImg = (RoundedImageView) findViewById(R.id.zhu_ti);
		titleText = (TextView) findViewById(R.id.title);
		timeText = (TextView) findViewById(R.id.time);
		countText = (TextView) findViewById(R.id.count);
		
		titleText.setText(tagIntroduction.tagName);
		timeText.setText(tagIntroduction.endTimeStr + "结束");
		countText.setText(tagIntroduction.tagCount);
		setOnClickListener(onClick);
		loadImage();
	}
	

	OnClickListener onClick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getContext(), ActionDetail.class);
			// The object is passed whole, so TagIntroduction must be Serializable or Parcelable
			// for this putExtra call.
			intent.putExtra("action", tagIntroduction);
			getContext().startActivity(intent);
		}
	};
	
	private void loadImage() {
		if(tagIntroduction.previewPicId == null || tagIntroduction.previewPicId.length() == 0){
			return;
		}
		// A cached file named by the preview id is shown directly and no request is made.
		if(SystemUtil.loadBitmap(zhuTiImg, LocalPath.getLocalDir("/HomeActionCache"), tagIntroduction.previewPicId)){
			return;
		}
		// The context must be an Activity, since it is cast to one to read the screen size.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		float density = getResources().getDisplayMetrics().density;
		
		// Sized as half the screen width after a 12 dp margin, e.g. 1080 px at density 3.0 gives
		// (1080 - 36) / 2 = 522, so "522*522".
		float side = (dm.widthPixels - 12 * density) / 2;
		String pix = String.valueOf((int)side) + "*"
				+ String.valueOf((int)side);
		new FileHttpPackage() {

			@Override
			public void onProgress(FileHttpMessage msg) {
				
			}

			@Override
			public void onResponse(FileHttpMessage msg) {
				if(msg.getCode() != 0){
					return;
				}
				// The downloaded file is saved under the same directory and name as the cache
				// check, so loading from the cache shows it.
				SystemUtil.loadBitmap(zhuTiImg, LocalPath.getLocalDir("/HomeActionCache"), tagIntroduction.previewPicId);
			}
		}.setUrl("/homeController.do?getPicByIdAndDpi")
		.addParam("picId", tagIntroduction.previewPicId)
		.addParam("dpi", pix)
		.setLocalDir(LocalPath.getLocalDir("/HomeActionCache/"))
		.setLocalName(tagIntroduction.previewPicId)
		.commit();
	}
}
