/*
 * Binds one tag introduction to a list row and opens its detail screen when the row is tapped.
 * setView links the data and the holder both ways and fills the title, end time and count.
 * loadImage then shows the cover picture, either from the local cache or, when it isn't cached,
 * after downloading it into that cache at a size fitted to the screen.
 */
package com.ixdemex.view.found.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;

import com.ixdemex.domain.TagIntroduction;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;

public class ActionSimpleData {
	ActionSimpleView mView;
	TagIntroduction mIntroduction;
	Context mContext;
	
	public ActionSimpleData(TagIntroduction introduction, Context context){
		this.mIntroduction = introduction;
		this.mContext = context;
	}
	
	public void setView(ActionSimpleView view){
		view.setData(this);
		view.titleText.setText(this.mIntroduction.tagName);
		view.timeText.setText(this.mIntroduction.endTimeStr + "结束");
		view.countText.setText(this.mIntroduction.tagCount);
		view.rootView.setOnClickListener(onClick);
		
		loadImage();
	}
	
	private void loadImage(){
		// Clearing the image first keeps a recycled row from showing the previous item's picture
		// while this one loads.
		mView.zhuTiImg.setImageDrawable(null);
		if ((this.mIntroduction.picId != null) && (this.mIntroduction.picId.length() != 0)){
			if (!SystemUtil.loadBitmap(mView.zhuTiImg, LocalPath.getLocalDir("/ActionSimpleCache"), this.mIntroduction.picId)){
				DisplayMetrics dm = new DisplayMetrics();   
				((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);    
				float scale = mContext.getResources().getDisplayMetrics().density;  
				// The height requested is half the screen width minus two 6dp margins. Example: a
				// width of 1080 px at density 3 gives (1080 - 36) / 2 = 522, so pix is "1080*522".
				float iHeight = (dm.widthPixels - (2*6*scale))/2;
				String  pix = ""+(dm.widthPixels)+"*"+((int)iHeight);
				new FileHttpPackage() {
					public void onProgress(FileHttpMessage msg) {
					}
				
					public void onResponse(FileHttpMessage msg) {
						if (msg.getCode() == 0){
							// the cell may have been reused for another item meanwhile
							if (mView.mData.mIntroduction.id.equals(mIntroduction.id)){
								SystemUtil.loadBitmap(mView.zhuTiImg, LocalPath.getLocalDir("/ActionSimpleCache"), mIntroduction.picId);
							}
						}
					}
				}.setUrl("/homeController.do?getPicByIdAndDpi")
				 .addParam("picId", this.mIntroduction.picId)
				 .addParam("dpi", pix)
				 .setLocalDir(LocalPath.getLocalDir("/ActionSimpleCache/"))
				 .setLocalName(this.mIntroduction.picId)
				 .commit();
			}
		}
	}
	
	View.OnClickListener onClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The whole TagIntroduction travels in the intent under the key "action".
			Intent intent = new Intent(v.getContext(), ActionDetail.class);
			intent.putExtra("action", mIntroduction);
			v.getContext().startActivity(intent);
		}
	};
}
