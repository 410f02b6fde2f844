/*
 * Shows SubThumb pictures as a non-scrolling three-column grid whose square cells are one third of
 * the screen width. caseArray is the adapter's backing list: addNewThumbCase replaces its contents
 * and loadThumbCase appends to it, and each then refreshes the grid. Each cell view is recycled
 * through a TagCaseView holder, and getView rebinds the current TagCase to it and asks a shared
 * xUtils BitmapUtils, cached under "gridPic", to load the picture with a fade-in callback.
 */
package com.ixdemex.view.found;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.ixdemex.R;
import com.ixdemex.app.XetApplication;
import com.ixdemex.controll.NoScrollGridView;
import com.ixdemex.net.asyn.AsyHttpCaseManager;

import java.util.ArrayList;

public class ThumbGridView extends LinearLayout {

	public ThumbGridView(Context context) {
		super(context);
		init();
		initData();
	}
	
	NoScrollGridView gridView;
	GridAdapter adapter;
	public ArrayList<TagCase> caseArray;
	private void initData() {
		
	}
	int gridWidth = 0;
	BitmapUtils mBitmapUtils;
	/**
	 * The context must be an Activity, because the screen width is read through its window
	 * manager; the shared bitmap loader is also set up here.
	 */
	private void init() {
		// 单个图片大小
		DisplayMetrics dm = new DisplayMetrics(); 
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// Integer division sets the cell width, so a 1080-pixel-wide screen gives 360-pixel cells
		// and a 1081-pixel one also gives 360.
		gridWidth = dm.widthPixels / 3;
		//图片缓存
		mBitmapUtils = getBitmapUtils(XetApplication.getInstance().getApplicationContext(),gridWidth,"gridPic");
		
		LayoutInflater.from(getContext()).inflate(R.layout.thumb_grid_layout, this);
		
		gridView = (NoScrollGridView) findViewById(R.id.grid);
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		gridView.setNumColumns(3);
		// With zero spacing, three columns of gridWidth fill the screen width apart from any
		// pixels dropped by the division.
		gridView.setColumnWidth(gridWidth);
		

		caseArray = new ArrayList<TagCase>();
		adapter = new GridAdapter(caseArray);
		gridView.setAdapter(adapter);
		
		this.setClickable(true);
	}
	
	/**
	 * Replaces every entry; a null array keeps the current contents.
	 */
	public void addNewThumbCase(ArrayList<TagCase> array){
		if(array != null){
			caseArray.clear();
			caseArray.addAll(array);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends after the existing entries; a null array is ignored.
	 */
	public void loadThumbCase(ArrayList<TagCase> array){
		if(array != null){
			caseArray.addAll(array);
			adapter.notifyDataSetChanged();
		}
	}
	
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[]{TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap)});
        imageView.setImageDrawable(transitionDrawable);
        // A zero-length transition shows the bitmap at once.
        transitionDrawable.startTransition(0);
    }
	
	private static BitmapUtils bitmapUtils;
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.graphics.Color.TRANSPARENT);
	/**
	 * Lazily creates one instance shared by all grids, so the cache path, placeholder images,
	 * RGB_565 config and maximum size come from the first call only.
	 */
	public static BitmapUtils getBitmapUtils(Context appContext,int width,String path) {
        if (bitmapUtils == null) {
        	bitmapUtils = new BitmapUtils(appContext,path);
        	bitmapUtils.configDefaultLoadingImage(R.drawable.an_global_bg_1);
        	bitmapUtils.configDefaultLoadFailedImage(R.drawable.an_global_bg_1);
        	bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        	bitmapUtils.configDefaultBitmapMaxSize(width,width);
        }
        return bitmapUtils;
    }
	
	private class GridAdapter extends BaseAdapter{
		
		ArrayList<TagCase> mArray;
		public GridAdapter(ArrayList<TagCase> array){
			mArray = array;
		}

		@Override
		public int getCount() {
			return mArray.size();
		}

		@Override
		public Object getItem(int i) {
			return mArray.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup group) {
			TagCaseView cell = null;
			// A new cell gets a full-width layout gridWidth tall, which makes it square; a
			// recycled cell reuses the holder stored in its view tag.
			if(view == null){
				view = LayoutInflater.from(getContext()).inflate(R.layout.tag_thumb_case, null);
				RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.layout_layout);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, gridWidth);
				relativeLayout.setLayoutParams(params);
				cell = new TagCaseView();
				cell.picImg = (ImageView) view.findViewById(R.id.thumb_pre);
				view.setTag(cell);
			}else{
				cell = (TagCaseView) view.getTag();
			}
			mArray.get(i).setWidth(gridWidth);

			// The picture URL is built from the server host and the picId, and the callback fades
			// the picture in once it is loaded.
			String picId = mArray.get(i).subThumb.picId;
			String picUrl = AsyHttpCaseManager.getHost()+ "/homeController.do?getPicByIdAndDpi&picId=" + picId
					+ "&dpi=&" + picId + ".png";
			mBitmapUtils.display(cell.picImg, picUrl, new CustomBitmapLoadCallBack(cell));
			
			// Binding here points the recycled holder at this position's TagCase and resets the
			// click target to this item.
			mArray.get(i).setView(cell);
			return view;
		}
		public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
	        private final TagCaseView holder;
	        public CustomBitmapLoadCallBack(TagCaseView holder) {
	            this.holder = holder;
	            // Makes the image visible as soon as a load starts for this cell.
	            this.holder.picImg.setVisibility(ImageView.VISIBLE);
	        }
	        @Override
	        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
	        }
	        @Override
	        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
	        	fadeInDisplay(container, bitmap);
	        }
	    }
		
	}

}
