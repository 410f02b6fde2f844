/*
 * Takes a photo from the camera or the gallery, lets the user crop it, then apply a pixel filter
 * and pick a watermark, before handing over to the tag drawing and sharing screens. The mode in
 * the "pic" extra chooses camera or gallery, and every result is decoded into mTempBitmap and
 * shown in ClipFragment. OK on the clip writes the cropped bitmap to a file named by a new
 * PicAdapter stored in mSavePicAdapter, and WatermarkFragment reads its picture back from that
 * file, so the write must come before the fragment is shown. Each step replaces the one container
 * through changeFragment, and the chosen watermark and the values for the share step are kept in
 * activity fields.
 */
package com.ixdemex.view.found.create;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.ixdemex.R;
import com.ixdemex.common.ui.photo.ActivityPhtotoPop;
import com.ixdemex.controll.TagClipImageView;
import com.ixdemex.controll.fillter.BlackWhiteFilter;
import com.ixdemex.controll.fillter.BlindFilter;
import com.ixdemex.controll.fillter.ColorToneFilter;
import com.ixdemex.controll.fillter.Distort.RippleFilter;
import com.ixdemex.controll.fillter.EdgeFilter;
import com.ixdemex.controll.fillter.HslModifyFilter;
import com.ixdemex.controll.fillter.IImageFilter;
import com.ixdemex.controll.fillter.Image;
import com.ixdemex.controll.fillter.MirrorFilter;
import com.ixdemex.controll.fillter.Textures.CloudsTexture;
import com.ixdemex.controll.fillter.Textures.LabyrinthTexture;
import com.ixdemex.controll.fillter.Textures.MarbleTexture;
import com.ixdemex.controll.fillter.Textures.TexturerFilter;
import com.ixdemex.controll.fillter.Textures.WoodTexture;
import com.ixdemex.controll.fillter.ThreeDGridFilter;
import com.ixdemex.controll.fillter.TileReflectionFilter;
import com.ixdemex.controll.fillter.VideoFilter;
import com.ixdemex.controll.fillter.YCBCrLinearFilter;
import com.ixdemex.controll.fillter.YCBCrLinearFilter.Range;
import com.ixdemex.controll.fillter.ZoomBlurFilter;
import com.ixdemex.controll.gpu.GPUImage;
import com.ixdemex.controll.gpu.GPUImageFilter;
import com.ixdemex.domain.TagCustomData;
import com.ixdemex.domain.WaterData;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.found.tag.TagDraw;
import com.ixdemex.view.found.tag.TagShare;
import com.ixdemex.view.pic.PicAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThumbCreate extends ActivityPhtotoPop {
	/**
	 * Read from the "pic" intent extra; its mode picks camera or gallery, and without it the
	 * activity closes at once.
	 */
	PicAdapter mAdapter = null;
	/**
	 * Screen density, used to size watermark preview tiles at 60 dp, e.g. 2.0 gives 120 px.
	 */
	float mScale;
	/**
	 * Cropped bitmap, kept only until openWatermarkView has written it to disk.
	 */
	Bitmap mSaveBitmap = null;
	/**
	 * Decoded source picture, handed to ClipFragment through this field because that fragment is
	 * built with no arguments.
	 */
	Bitmap mTempBitmap = null;
	/**
	 * Names the file the current picture was last written to; it is replaced with a new PicAdapter
	 * on every save.
	 */
	public PicAdapter mSavePicAdapter = null;
	/**
	 * Watermark the user picked last; loadWaterImage reads it.
	 */
	public WaterData mCurrentWater = null;
	/**
	 * When set, the watermark list keeps only the first entry whose name matches this, ignoring
	 * case, and selects it at once.
	 */
	String selectTagName = null;
	/**
	 * These four fields are set together by openTagShareFragment just before the share step is
	 * shown.
	 */
	public WaterData realWaterData;
	public ArrayList<TagCustomData> realTagArray;
	public String realDir;
	public String realFileName;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.tag_camera_layout);
		Intent intent = this.getIntent();
		this.mAdapter = (PicAdapter) intent.getSerializableExtra("pic");
		this.selectTagName = intent.getStringExtra("selectTagName");
		this.mScale = this.getResources().getDisplayMetrics().density;
		if (this.mAdapter == null) {
			this.finish();
		} else {
			this.initCamera();
		}
	}

	/**
	 * Also runs from the "retake" button, so both bitmaps from an earlier round are recycled
	 * before a new source is opened. Mode "0" opens the camera, "1" opens the gallery, and any
	 * other value closes the activity.
	 */
	private void initCamera() {
		if (mTempBitmap != null) {
			mTempBitmap.recycle();
			mTempBitmap = null;
		}
		if (this.mSaveBitmap != null) {
			this.mSaveBitmap.recycle();
			this.mSaveBitmap = null;
		}
		if ("0".equals(this.mAdapter.getMode())) {
			//拍照
			this.openCapture();
		} else if ("1".equals(this.mAdapter.getMode())) {
			//访问相册
			this.openPhoto();
		} else {
			this.finish();
		}
	}

	@Override
	protected void onCaptureComplete(File captureFile) {
		this.clipPic(captureFile.getAbsolutePath(), 800);
	}

	@Override
	protected void onGalleryComplete(String path) {
		this.clipPic(path, 800);
	}

	@Override
    protected void onCropComplete(Bitmap bitmap){//图像裁剪完成
    	this.openClipView(bitmap);
    }
	
	@Override
	public void clipPic(String imagePath, int size) {
		 BitmapFactory.Options newOpts = new BitmapFactory.Options();
	        newOpts.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(imagePath, newOpts);
	        // 默认按宽度拉伸
	        newOpts.inJustDecodeBounds = false;
	        int w = newOpts.outWidth;
	        int h = newOpts.outHeight;
	        float maxHeight = 1028f;// 设置高度为1028f
	        float maxWidth = 720f;// 设置宽度为720f
	        int sampleSize = 1;// sampleSize=1表示不缩放
	        // Worked numbers: 3000x2000 gives sampleSize = (int)(3000/720) = 4; 1536x2048 gives
	        // sampleSize = (int)(2048/1028) = 1. A square image matches neither branch and keeps
	        // sampleSize = 1 whatever its size, and so does a file whose bounds could not be read.
	        if (w > h && w > maxWidth) {// 按宽度拉伸
	            sampleSize = (int) (newOpts.outWidth / maxWidth);
	        } else if (w < h && h > maxHeight) {// 按高拉伸
	            sampleSize = (int) (newOpts.outHeight / maxHeight);
	        }
	        if (sampleSize <= 0)
	            sampleSize = 1;
	        // BitmapFactory rounds this down to a power of two, so a computed 3 decodes at half
	        // size, not a third.
	        newOpts.inSampleSize = sampleSize;// 设置缩放比例
	
	        Bitmap bitmap2 = BitmapFactory.decodeFile(imagePath, newOpts);
	        this.openClipView(bitmap2);
		return;
	}

	
	private void openCamera(){
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE); 
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(this.mAdapter.getLocalDir(), this.mAdapter.getLocalName())));
		startActivityForResult(intent, 5001);
	}
	 private void openLocal(){
	        Intent intent = new Intent();  
            intent.setType("image/*");  
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, 5002);
	    }
	
	private void clearDir(){
		File file = new File(this.mAdapter.getLocalDir());
		if(file.exists() && file.isDirectory() ){
			File[] childFile = file.listFiles();
			if(childFile == null || childFile.length == 0 ){
				return;
			}
			for (File f : childFile) {
				DeleteFile(f);
			}
		}
	}
	
	/**
	 * Deletes depth-first, removing children before their directory, because File.delete only
	 * removes empty directories. A missing path returns at once, and the results of the deletes
	 * are not checked.
	 */
	public void DeleteFile(File file) {
		if (file.exists() == false) {
			return;
		} else {
			if (file.isFile()) {
				file.delete();
				return;
			}
			if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				if (childFile == null || childFile.length == 0) {
					file.delete();
					return;
				}
				for (File f : childFile) {
					DeleteFile(f);
				}
				file.delete();
			}
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super runs first so the base class handles the capture and gallery results it owns.
		if(resultCode==RESULT_CANCELED){//按下返回按钮
			this.finish();
		}
	}

	private void loadFromContent(Intent data){
		if(data == null){
			this.finish();
			return;
		}
		Uri mImageCaptureUri = data.getData();  
        if(mImageCaptureUri == null){
        	this.finish();
        	return;
        }
		String filePath = this.getAbsoluteImagePath(mImageCaptureUri); 
		
		 BitmapFactory.Options newOpts = new BitmapFactory.Options();
	        newOpts.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(filePath, newOpts);
	        // 默认按宽度拉伸
	        newOpts.inJustDecodeBounds = false;
	        int w = newOpts.outWidth;
	        int h = newOpts.outHeight;
	        float maxHeight = 1028f;// 设置高度为1028f
	        float maxWidth = 720f;// 设置宽度为720f
	        int sampleSize = 1;// sampleSize=1表示不缩放
	        if (w > h && w > maxWidth) {// 按宽度拉伸
	            sampleSize = (int) (newOpts.outWidth / maxWidth);
	        } else if (w < h && h > maxHeight) {// 按高拉伸
	            sampleSize = (int) (newOpts.outHeight / maxHeight);
	        }
	        if (sampleSize <= 0)
	            sampleSize = 1;
	        newOpts.inSampleSize = sampleSize;// 设置缩放比例
	        Bitmap bitmap1 = BitmapFactory.decodeFile(filePath, newOpts);
	        this.openClipView(bitmap1);
	}
	
	
	private void loadCameraImage(){
		String filePath = this.mAdapter.getLocalDir() + "/" + this.mAdapter.getLocalName();
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, newOpts);
        // 默认按宽度拉伸
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float maxHeight = 1028f;// 设置高度为1028f
        float maxWidth = 720f;// 设置宽度为720f
        int sampleSize = 1;// sampleSize=1表示不缩放
        if (w > h && w > maxWidth) {// 按宽度拉伸
            sampleSize = (int) (newOpts.outWidth / maxWidth);
        } else if (w < h && h > maxHeight) {// 按高拉伸
            sampleSize = (int) (newOpts.outHeight / maxHeight);
        }
        if (sampleSize <= 0)
            sampleSize = 1;
        newOpts.inSampleSize = sampleSize;// 设置缩放比例
        Bitmap bitmap1 = BitmapFactory.decodeFile(filePath, newOpts);
        this.openClipView(bitmap1);
	}
	
	/**
	 * Looks up the file path in the MediaStore DATA column of the first row returned for the URI;
	 * managedQuery ties the cursor's lifetime to this activity.
	 */
	protected String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	
	/**
	 * The bitmap must be stored before the fragment is replaced, because ClipFragment reads
	 * mTempBitmap in its init.
	 */
	private void openClipView(Bitmap bm) {
		this.mTempBitmap = bm;
		this.changeFragment(new ClipFragment());
	}

	/**
	 * Order matters here: the source is recycled, the cropped bitmap is written to the file named
	 * by a new mSavePicAdapter and recycled, and only then is WatermarkFragment shown, because it
	 * decodes its picture from that file.
	 */
	private void openWatermarkView(Bitmap bm){
		mSaveBitmap = bm;
		if (mTempBitmap != null) {
			mTempBitmap.recycle();
			mTempBitmap = null;
		}
		if(this.mSaveBitmap !=null){
			this.mSavePicAdapter = new PicAdapter();
        	saveImage(this.mSavePicAdapter.localDir, this.mSavePicAdapter.localName, this.mSaveBitmap);
        	this.mSaveBitmap.recycle();
        	this.mSaveBitmap = null;
			this.changeFragment(new WatermarkFragment());
		}
	}
	
	/**
	 * Skipped while finishing. commitAllowingStateLoss lets the swap run from callbacks that
	 * arrive after the state is saved, such as activity results. Every step uses the same
	 * container and tag, so only one step is on screen at a time.
	 */
	private void changeFragment(Fragment targetFragment) {
		if (isFinishing())
			return;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.camera_layout, targetFragment, "fragment")
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
				.commitAllowingStateLoss();
	}

	/**
	 * Shows the decoded source in a TagClipImageView. Cancel recycles it and closes the activity;
	 * OK crops it and moves on to the watermark step.
	 */
	private class ClipFragment extends Fragment {
		View parentView;
		Bitmap bm;
		TagClipImageView clipImg;
		Bitmap saveBitmap = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			parentView = inflater.inflate(R.layout.tag_clip_fragment_layout,
					null);
			this.init();
			return parentView;
		}

		private void init() {
			// This is the same Bitmap object as mTempBitmap, so recycling either one frees both.
			this.bm = ThumbCreate.this.mTempBitmap;
			this.clipImg = (TagClipImageView) this.parentView
					.findViewById(R.id.src_pic);
			Button btn = (Button) this.parentView.findViewById(R.id.back);
			btn.setOnClickListener(this.onCancel);
			btn = (Button) this.parentView.findViewById(R.id.ok);
			btn.setOnClickListener(this.onOk);
			this.clipImg.setImageBitmap(bm);
		}

		View.OnClickListener onCancel = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bm != null) {
					bm.recycle();
					bm = null;
				}
				ThumbCreate.this.finish();
			}
		};

		View.OnClickListener onOk = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The crop is queued on the view, so the loading indicator set here takes effect
				// before the crop runs on the UI thread; the indicator is hidden once the
				// watermark step has been started.
				ThumbCreate.this.showLoading("");
				v.post(new Runnable() {
					@Override
					public void run() {
						saveBitmap = clipImg.clip();
						float density = getResources().getDisplayMetrics().density;
						ThumbCreate.this.openWatermarkView(saveBitmap);
						ThumbCreate.this.hiddenLoading();
					}
				});
			}
		};

	}

	/**
	 * Holds a working copy of the cropped picture in saveBitmap, which each filter result
	 * replaces. It asks the server for watermarks when it opens, and OK saves the working copy and
	 * opens the tag drawing step.
	 */
	private class WatermarkFragment extends Fragment {
		View parentView;
		Bitmap saveBitmap = null;
		ImageView srcImg;
		ImageView waterImg;
		LinearLayout filterLayout;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			parentView = inflater.inflate(
					R.layout.tag_watermark_fragment_layout, null);
			this.init();
			return parentView;
		}

		private void init() {
			// Reads the file openWatermarkView just wrote; if that fails, the result is null.
			this.saveBitmap = this.loadBitmap();
			this.srcImg = (ImageView) parentView.findViewById(R.id.src_pic);
			this.waterImg = (ImageView) parentView.findViewById(R.id.water_img);
			this.srcImg.setImageBitmap(this.saveBitmap);
			TextView reside = (TextView) parentView .findViewById(R.id.reside_camera);
			reside.setOnClickListener(this.onReside);
			ImageView img = (ImageView) parentView.findViewById(R.id.camera_ok);
			img.setOnClickListener(this.onOk);
			Button btn = (Button) parentView.findViewById(R.id.back);
			btn.setOnClickListener(this.onCancel);
			this.filterLayout = (LinearLayout) parentView.findViewById(R.id.water_mark_layout);
			this.requestWater();
		}
		
		 /**
		  * Decodes the saved file at full size on every call, and processImageTask calls it again.
		  * Every filter therefore starts from the cropped original rather than from the last
		  * filter's result, so filters do not stack.
		  */
		 private Bitmap loadBitmap() {
			Bitmap tmpBitmap = null;
			FileInputStream fis = null;
			try {// 从sd卡中读取数据
				fis = new FileInputStream(mSavePicAdapter.getLocalDir()+ "/" + mSavePicAdapter.getLocalName());
				tmpBitmap = BitmapFactory.decodeStream(fis);
			} catch (Exception e) {
			} finally {
				try {
					if (fis != null)
						fis.close();
				} catch (Exception e) {
				}
				fis = null;
			}
			return tmpBitmap;
		}


		public void switchFilter(IImageFilter filter) {
			// The loading indicator shown here is hidden in onPostExecute, whether the filter
			// worked or not.
			ThumbCreate.this.showLoading("渲染中...");
			new processImageTask(filter).execute();
		}
		
		public void switchWater(WaterData waterData) {
			ThumbCreate.this.mCurrentWater = waterData;
			this.loadWaterImage();
		}
		
		/**
		 * Looks in the /imgCache folder first, by picId. Only when that misses does it download
		 * the watermark, sized to the working bitmap, and it loads from the cache again once the
		 * download reports code 0.
		 */
		private void loadWaterImage(){
			 if(mCurrentWater == null || mCurrentWater.picId ==null || mCurrentWater.picId.length() ==0){
			    	return;
			    }
		    	if(SystemUtil.loadBitmap(this.waterImg, LocalPath.getLocalDir("/imgCache"), mCurrentWater.picId))
		    		return;
		    	// For example, a 720 by 960 working bitmap sends dpi "720*960".
		    	String pix = String.valueOf(this.saveBitmap.getWidth()) +"*" +String.valueOf(this.saveBitmap.getHeight());
		    	new FileHttpPackage(){
		    		@Override
		    		public void onProgress(FileHttpMessage msg) {
		    			
		    		}
		    		@Override
		    		public void onResponse(FileHttpMessage msg) {
		    			if(msg.getCode() == 0){
		    				SystemUtil.loadBitmap(waterImg, LocalPath.getLocalDir("/imgCache"), mCurrentWater.picId);
		    			}
		    		}
		    	}.setUrl("/homeController.do?getPicByIdAndDpi")
		    	.addParam("picId", mCurrentWater.picId)
		    	.addParam("dpi", pix)
		    	.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
		    	.setLocalName(mCurrentWater.picId)
		    	.commit();
		}
		
		/**
		 * Asks for watermarks of type "0". Code 0 fills the strip, any other code shows the server
		 * message as a toast, and the loading indicator is hidden in every case, even when no data
		 * came back.
		 */
		private void requestWater() {
			ThumbCreate.this.showLoading("正在加载...");
			new AsyHttpReqPackage() {
				@Override
				public void onResponse(AsyHttpMessage msg) {
					if (msg.getData() != null) {
						if (msg.getCode() == 0)
							WatermarkFragment.this.updateWaterSample(msg.getData());
						else
							Toast.makeText(WatermarkFragment.this.getActivity(), msg.getMsg(), 1000).show();
					}
					ThumbCreate.this.hiddenLoading();
				}
			}.setUrl("/socialContactController.do?getWaterImageList")
			.addParam("type", "0").commit();
		}
		private void readFilter() {
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"原图",R.drawable.ycb_crlinear_filter,new MirrorFilter(false)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"苞蕾",R.drawable.ycb_crlinear_filter,new MirrorFilter(true)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"大海",R.drawable.ycb_crlinear_filter,new TileReflectionFilter(20,8,45,(byte)2)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"柔和",R.drawable.ycb_crlinear_filter,new VideoFilter(VideoFilter.VIDEO_TYPE.VIDEO_STAGGERED)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"森林",R.drawable.ycb_crlinear_filter,new YCBCrLinearFilter(new Range(-0.3f, 0.3f))));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"幸运草",R.drawable.ycb_crlinear_filter,new TexturerFilter(new CloudsTexture(), 0.8f, 0.8f)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"怀旧",R.drawable.ycb_crlinear_filter,new TexturerFilter(new LabyrinthTexture(), 0.8f, 0.8f)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"古典",R.drawable.ycb_crlinear_filter,new TexturerFilter(new MarbleTexture(), 1.8f, 0.8f)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"皮克斯",R.drawable.ycb_crlinear_filter,new TexturerFilter(new WoodTexture(), 0.8f, 0.8f)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"概念",R.drawable.ycb_crlinear_filter,new HslModifyFilter(300f)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"情迷",R.drawable.ycb_crlinear_filter,new ZoomBlurFilter(30)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"破晓",R.drawable.ycb_crlinear_filter,new ThreeDGridFilter(16, 100)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"沙滩",R.drawable.ycb_crlinear_filter,new ColorToneFilter(0x00ff00, 192)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"阳光",R.drawable.ycb_crlinear_filter,new BlindFilter(true, 96, 100, 0xffffff)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"望远镜",R.drawable.ycb_crlinear_filter,new RippleFilter(38, 15, true)));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"牛奶",R.drawable.ycb_crlinear_filter,new BlackWhiteFilter()));
			this.filterLayout.addView(new TagFilter(parentView.getContext(),"反差",R.drawable.ycb_crlinear_filter,new EdgeFilter()));
		}
		
		/**
		 * Expects {"success":true,"waters":[...]}. Each entry becomes a WaterData whose six fields
		 * are read with optString, so a missing key gives "". Parse errors are caught and dropped,
		 * leaving the strip without watermark tiles.
		 */
		private void updateWaterSample(String data){
			if(data!=null && data.length() ==0 );
			try {
				JSONObject jData = new JSONObject(data);
				if(jData.optBoolean("success")){
					JSONArray jsonArray = jData.optJSONArray("waters");
					if(jsonArray!=null){
						for(int i=0;i<jsonArray.length();i++){
							JSONObject jWater = jsonArray.getJSONObject(i);
							WaterData wData = new WaterData();
							wData.id = jWater.optString("id");
							wData.createTime= jWater.optString("createTime");
							wData.previewPicId= jWater.optString("previewPicId");
							wData.name= jWater.optString("name");
							wData.picId= jWater.optString("picId");
							wData.type= jWater.optString("type");
							// With a tag name, a single tile is added, for the first match, and it
							// is selected straight away. With no match nothing is added. Without a
							// name, every entry gets a tile.
							if(ThumbCreate.this.selectTagName !=null && !ThumbCreate.this.selectTagName.isEmpty()){
								if(ThumbCreate.this.selectTagName.equalsIgnoreCase(wData.name)){
									this.filterLayout.addView(new TagWaterFilter(parentView.getContext(),wData));
									this.switchWater(wData);
									return;
								}
							}else{
								this.filterLayout.addView(new TagWaterFilter(parentView.getContext(),wData));
							}
							
						}
						return;
					}
				}
			} catch (Exception e) {
			}
		}

		/**
		 * A strip tile with a label, an icon and one pixel filter; tapping it runs that filter on
		 * the picture.
		 */
		private class TagFilter extends LinearLayout {
			View.OnClickListener onFilter = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					WatermarkFragment.this.switchFilter(mFilter);
				}
			};
			ImageView filterImg;
			IImageFilter mFilter;

			public TagFilter(Context context, String name, int id,IImageFilter filter) {
				super(context);
				this.mFilter = filter;
				this.initFilter(name, id);
			}

			private void initFilter(String name, int id) {
				LayoutInflater inflater = (LayoutInflater) getContext() .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.tag_filter_view, this);
				this.filterImg = (ImageView) this.findViewById(R.id.filter_img);
				TextView text = (TextView) this.findViewById(R.id.filter_name);
				text.setText(name);
				this.filterImg.setImageDrawable(getResources().getDrawable(id));
				this.setOnClickListener(onFilter);
			}

		}


		/**
		 * A strip tile for one watermark; tapping it makes that watermark the current one and
		 * loads its image.
		 */
		private class TagWaterFilter extends LinearLayout {
			View.OnClickListener onFilter = new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					WatermarkFragment.this.switchWater(waterData);
				}
			};
			ImageView filterImg;
			GPUImageFilter mFilter;
			Boolean isFilter = false;
			GPUImage gpuImage = null;
			WaterData waterData = null;

			public TagWaterFilter(Context context, WaterData water) {
				super(context);
				this.isFilter = false;
				this.waterData = water;
				this.initFromWater();
			}

			private void initFromWater() {
				LayoutInflater inflater = (LayoutInflater) getContext() .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(R.layout.tag_filter_view, this);
				this.filterImg = (ImageView) this.findViewById(R.id.filter_img);
				TextView text = (TextView) this.findViewById(R.id.filter_name);
				text.setText(this.waterData.name);
				this.setOnClickListener(onFilter);
				this.loadPreImage();
			}
			
			/**
			 * The shared loader is built on the first call only, so the 60 dp maximum size taken
			 * then stays for later tiles. Tiles with no preview id keep their placeholder.
			 * Completed loads fade in through CustomBitmapLoadCallBack.
			 */
			private void loadPreImage() {
				BitmapUtils loader = ThumbCreate.getBitmapUtils(ThumbCreate.this.getApplicationContext(),(int) ( 60 * ThumbCreate.this.mScale));
				if(this.waterData == null || this.waterData.previewPicId ==null || this.waterData.previewPicId.length()==0){
					return;
				}
				String picId = this.waterData.previewPicId;
				String url = AsyHttpCaseManager.getHost()+"/homeController.do?getPicByIdAndDpi&picId="+ picId +"&dpi="+"&"+picId+".png";
				loader.display(this.filterImg,url, new CustomBitmapLoadCallBack());
			}
		}


		/**
		 * Runs one filter off the UI thread on a fresh decode of the saved file.
		 */
		public class processImageTask extends AsyncTask<Void, Void, Bitmap> {

			private IImageFilter filter;
			private Activity activity = null;

			public processImageTask(IImageFilter imageFilter) {
				this.filter = imageFilter;
				this.activity = ThumbCreate.this;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public Bitmap doInBackground(Void... params) {
				Image img = null;
				try {
					img = new Image(WatermarkFragment.this.loadBitmap());
					// without a filter the loaded image is returned unchanged
					if (this.filter != null) {
						img = this.filter.process(img);
						img.copyPixelsFromBuffer();
					}
					return img.getImage();
				} catch (Exception e) {
					if (img != null && !img.destImage.isRecycled()) {
						img.destImage.recycle();
						img.destImage = null;
						System.gc();
					}
				} finally {
					if (img != null && !img.image.isRecycled()) {
						img.image.recycle();
						img.image = null;
						System.gc();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// Only a successful result replaces the working bitmap, and the previous one is
				// recycled first. After a failure the old picture stays on screen.
				if (result != null) {
					super.onPostExecute(result);
					if(WatermarkFragment.this.saveBitmap != null){
						WatermarkFragment.this.saveBitmap.recycle();
						WatermarkFragment.this.saveBitmap = null;
					}
					WatermarkFragment.this.saveBitmap = result;
					WatermarkFragment.this.srcImg.setImageBitmap(result);
				}
				ThumbCreate.this.hiddenLoading();
			}
		}

		/**
		 * Starts over from choosing a source; initCamera recycles the activity's bitmaps and
		 * reopens the camera or gallery for the current mode.
		 */
		OnClickListener onReside = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ThumbCreate.this.initCamera();
			}
		};
		OnClickListener onCancel = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ThumbCreate.this.mSaveBitmap != null) {
					ThumbCreate.this.mSaveBitmap.recycle();
					ThumbCreate.this.mSaveBitmap = null;
				}
				ThumbCreate.this.finish();
			}
		};
		/**
		 * Writes the filtered working bitmap to a new file and points mSavePicAdapter at it, so
		 * the next step sees the filtered picture. The watermark is not drawn into it here; the
		 * choice stays in mCurrentWater. Nothing happens if there is no working bitmap.
		 */
		OnClickListener onOk = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(WatermarkFragment.this.saveBitmap !=null){
					ThumbCreate.this.mSavePicAdapter = new PicAdapter();
		        	saveImage(ThumbCreate.this.mSavePicAdapter.localDir, ThumbCreate.this.mSavePicAdapter.localName, WatermarkFragment.this.saveBitmap);
		        	WatermarkFragment.this.saveBitmap.recycle();
		        	WatermarkFragment.this.saveBitmap = null;
		        	ThumbCreate.this.openTagDrawFragment();
				}
			}
		};
	}
	
	/**
	 * Writes the bitmap as PNG to folderName/fileName, e.g. "/x" and "a.png" give "/x/a.png",
	 * creating parent folders first. PNG ignores the quality value of 100. The stream is closed in
	 * finally, and a file that cannot be opened is only logged.
	 */
	private void saveImage(String folderName, String fileName, Bitmap image) {
		String filePath =  Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
		File file = new File(folderName + "/" + fileName);
		try {
			file.getParentFile().mkdirs();
			Log.e("img","width:"+image.getWidth()+ "imgHeight:"+image.getHeight());
			FileOutputStream out = new FileOutputStream(file);
			try {
				image.compress(Bitmap.CompressFormat.PNG,100,out);
			} finally {
				try {
					out.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void openTagDrawFragment(){
		changeFragment(new TagDraw());
	}
	
	/**
	 * The fields are assigned before the replace, so they are already set when TagShare is
	 * created.
	 */
	public void openTagShareFragment(WaterData data,ArrayList<TagCustomData> tagArray,String realDir,String realFileName){
		this.realWaterData = data;
		this.realTagArray = tagArray;
		this.realDir = realDir;
		this.realFileName = realFileName;
		changeFragment(new TagShare());
	}
	
	/**
	 * Cross-fades from the shared transparent drawable to the bitmap over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable( new Drawable[] { TRANSPARENT_DRAWABLE,new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}
	
	/**
	 * Replaces the loader's default display with the fade-in and ignores progress events.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		@Override
		public void onLoading(ImageView container, String uri,BitmapDisplayConfig config, long total, long current) {

		}
		@Override
		public void onLoadCompleted(ImageView container, String uri,Bitmap bitmap, BitmapDisplayConfig config,BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}
	}
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			Color.TRANSPARENT);
	/**
	 * One loader is shared by every instance of this activity, and the width passed on later calls
	 * has no effect.
	 */
	private static BitmapUtils bitmapUtils;
	 /**
	  * Configures a transparent image for both loading and failure, RGB_565 decoding at 2 bytes
	  * per pixel, an 800 ms scale-up from the centre, and a square maximum size of width by width.
	  */
	 public static BitmapUtils getBitmapUtils(Context appContext,int width) {
	        if (bitmapUtils == null) {
	            bitmapUtils = new BitmapUtils(appContext);
	            bitmapUtils.configDefaultLoadingImage(R.drawable.trans);
	            bitmapUtils.configDefaultLoadFailedImage(R.drawable.trans);
	            bitmapUtils.configDefaultBitmapConfig(Config.RGB_565);
	            ScaleAnimation animation =new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f ,Animation.RELATIVE_TO_SELF, 0.5f ,Animation.RELATIVE_TO_SELF, 0.5f);  
	            animation.setDuration(800) ;  
	            bitmapUtils.configDefaultImageLoadAnimation(animation);  

	            bitmapUtils.configDefaultBitmapMaxSize(width,width);
	        }
	        return bitmapUtils;
	    }
	 
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	if(keyCode == KeyEvent.KEYCODE_BACK && this.isLoading()){
	    		return true;
	    	}
	        return super.onKeyDown(keyCode, event);
	 }
}
