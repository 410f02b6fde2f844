/*
 * Shows one comment picture thumbnail, identified by a picture id. The constructor inflates the
 * cell layout, then tries to show the image from the /CommPicCache directory. If that fails, it
 * requests a 52 by 52 dp rendition from the server, stores it in the same directory under the id,
 * and loads it again once the response code is 0. Tapping the image opens the full-screen viewer
 * on this single picture.
 */
package com.ixdemex.view.mall.sj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdemex.R;
import com.ixdemex.common.ui.photo.FullScreenImageActivity;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;

public class CommPic extends LinearLayout {
	private Context context;
	
	private String id;
	private ImageView img;
	
	public CommPic(Context context, String id) {
		super(context);
		this.context = context;
		this.id = id;
		init();
		loadImage();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.comm_cell_pic_view, this);
		img = (ImageView) findViewById(R.id.default_pic);
	}
	
	private void browserImage() {
		// The viewer takes an array of picture ids and a start index; here the array holds only
		// this picture, so the index is 0.
		String[] urls = new String[1];
		urls[0] = id;
		Intent intent = new Intent(context,FullScreenImageActivity.class);
		intent.putExtra("URL", urls);//设置图片路径数组
		intent.putExtra("ImageIndex", 0);//设置图片下标
		context.startActivity(intent);
	}

	private void loadImage() {
		// A null or empty id keeps the layout's default picture and attaches no click handler.
		if(id==null || id.length()==0) 
			return;

		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				browserImage();
			}
		});
		
		// Returns whether a cached file for this id could be shown; only a miss triggers the
		// download below.
		boolean isSuccess = SystemUtil.loadBitmap(img,LocalPath.getLocalDir("/CommPicCache"),id);
		if(!isSuccess) {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			float scale = this.getResources().getDisplayMetrics().density;
			// The requested size is 52 dp in pixels: at density 2.0 both sides are 104, so dpi
			// becomes "104*104".
			int pixHeight = (int)(52*scale);
            int pixWidth = (int)(52*scale);
            
            String dpi = String.valueOf(pixWidth)+"*"+String.valueOf(pixHeight);
			new FileHttpPackage() {
	            @Override
	            public void onResponse(FileHttpMessage message) {
	                // The file is saved under the id in the same cache directory, so this second
	                // lookup finds what was just downloaded.
	                if(message.getCode()==0){
	                	SystemUtil.loadBitmap(img,LocalPath.getLocalDir("/CommPicCache"),id);
	                }
	            }
	            @Override
	            public void onProgress(FileHttpMessage message) {}
	        }.setUrl("/homeController.do?getPicByIdAndDpi")
	        .addParam("picId", id)
	        .addParam("dpi", dpi)
	        .setLocalDir(LocalPath.getLocalDir("/CommPicCache/"))
	        .setLocalName(id)
	        .commit();
		}
	}
}
