/*
 * Shows one store picture, looked up by id, as a pager page. The picture is drawn from a local
 * cache folder; on a miss it is downloaded at the screen width by 180dp and drawn again when the
 * download reports code 0. Tapping the picture opens a full-screen viewer with this single id. The
 * constructor inflates the layout before loading because loading writes into the image view.
 */
package com.ixdemex.view.mall.sj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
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

/**
 * 食家首页图片
 */
public class FoodImage extends LinearLayout {
	/**
	 * Kept so the click handler can start the viewer activity.
	 */
	private Context context;
	private ImageView foodImg;
	private String id;
	public FoodImage(Context context,String id) {
		super(context);
		this.context = context;
		this.id=id;
		init();
		loadImage();
	}
	/*
	 * 加入图片
	 */
	private void init(){
		 LayoutInflater inflater = (LayoutInflater) getContext()
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        inflater.inflate(R.layout.mall_advert_view, this);
	        foodImg=(ImageView) findViewById(R.id.default_advert);
		
	}
	 /**
     * 点击查看大图
     */
    private void browserImage() {
        // The viewer gets an array holding only this id and index 0, so it shows just this
        // picture.
        String[] UUids = {this.id};
        Intent intent = new Intent(context, FullScreenImageActivity.class);
        intent.putExtra("URL", UUids);
        intent.putExtra("ImageIndex", 0);
        context.startActivity(intent);
    }
	/*
	 * 加载图片
	 */
	private void loadImage(){
		// With no id the image keeps the layout's default and gets no click handler.
		if(id==null || id.length()==0){
			return;
		}
		foodImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				browserImage();
			}
		});
		Boolean has=SystemUtil.loadBitmap(foodImg,LocalPath.getLocalDir("/FoodHomeImageCache"), id);
		if(!has){
			DisplayMetrics dm = new DisplayMetrics();
	        ((Activity) this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);  
	      	float scale = this.getResources().getDisplayMetrics().density;  
	           int height=(int) (180*scale);
	           int width=dm.widthPixels;
	           // Example: on a 1080-pixel-wide screen at density 3.0 the size string is
	           // "1080*540".
	           String pix=String.valueOf(width)+"*"+String.valueOf(height);
	           Log.e("home",pix);
	           new FileHttpPackage() {
					
					@Override
					public void onProgress(FileHttpMessage msg) {
						
					}
					
					@Override
					public void onResponse(FileHttpMessage msg) {
						// On code 0 the bitmap is read back from the folder and name the request
						// saved it under.
						if(msg.getCode()==0){
							SystemUtil.loadBitmap(foodImg, LocalPath.getLocalDir("/FoodHomeImageCache"), id);
						}
						
					}
				}
					.setUrl("/homeController.do?getPicByIdAndDpi")
					.addParam("picId", id)
					.addParam("dpi", pix)
					.setLocalDir(LocalPath.getLocalDir("/FoodHomeImageCache/"))
					.setLocalName(id)
					.commit();
		}
	}
}
