/*
 * Binds one SubThumb to a reusable grid cell and opens that post's detail screen when the cell's
 * image is tapped. ThumbGridView's adapter sets the tile width and calls setView each time a cell
 * is shown, so a recycled TagCaseView is relinked to whichever TagCase it currently displays.
 */
package com.ixdemex.view.found;

import android.content.Intent;
import android.view.View;

import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.found.master.SubThumb;
import com.ixdemex.view.thumb.ThumbDetailEdit;

public class TagCase {
	
	public SubThumb subThumb;
	
	int subWidth = 0;
	
	public TagCase(SubThumb s){
		subThumb = s;
	}

	public void setWidth(int width){
		subWidth = width;
	}
	
	TagCaseView mView;
	/**
	 * Links the case and the cell to each other through TagCaseView.setData and replaces the
	 * image's click listener, so a recycled cell opens the item it now shows.
	 */
	public void setView(TagCaseView v){
		mView = v;
		mView.setData(this);
		mView.picImg.setOnClickListener(onClick);
	}
	
	
	/**
	 * Opens ThumbDetailEdit for this post's id with the input box closed; does nothing when there
	 * is no SubThumb.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(subThumb != null){
				Intent intent = new Intent(v.getContext(), ThumbDetailEdit.class);
				intent.putExtra("thumbId", subThumb.id);
				intent.putExtra("openInput", false);
				v.getContext().startActivity(intent);
			}
		}
	};
	
	private void loadPicImg(){
		
		if(subThumb == null || subThumb.picId == null || subThumb.picId.length() == 0){
			return ;
		}
		
		boolean hasFile = SystemUtil.loadBitmap(mView.picImg, LocalPath.getLocalDir("/ThumbCaseCache"), subThumb.picId);
		if(hasFile){
			return ;
		}
		
		String pix = String.valueOf(subWidth) + "*" + String.valueOf(subWidth);
		FileHttpPackage filePackage = new FileHttpPackage(){
			@Override
			public void onProgress(FileHttpMessage msg) {
			}
			@Override
			public void onResponse(FileHttpMessage msg) {
				if(msg.getCode() == 0 && mView.tagCase.subThumb.id.equals(subThumb.id)){
					SystemUtil.loadBitmap(mView.picImg, LocalPath.getLocalDir("/ThumbCaseCache"), subThumb.picId);
				} 
			}
		};
		filePackage.setUrl("/homeController.do?getPicByIdAndDpi")
		.addParam("picId", subThumb.picId)
		.addParam("dpi", pix)
		.setLocalDir(LocalPath.getLocalDir("/ThumbCaseCache/"))
		.setLocalName(subThumb.picId)
		.commit();
	}
	
}
