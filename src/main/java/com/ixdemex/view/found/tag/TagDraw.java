/*
 * Lets the user place up to six tags on a saved photo before sharing it. The hosting ThumbCreate
 * supplies the photo's directory, its file name and the current watermark. onCreateView reads
 * these, decodes the photo into srcImg and loads the watermark image from cache or by download. A
 * tap on the tag layer stores tagPoint and opens three choices, and each choice opens a search
 * panel in extenLayout. A successful search turns tagPoint into a TagCustomData and a TagView, and
 * either success or cancel clears tagPoint. Location fixes received while the fragment lives are
 * written to SystemUtil for the food search, and the next button hands the watermark, tags and
 * file location back to ThumbCreate.
 */
package com.ixdemex.view.found.tag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.PoiItem;
import com.ixdemex.R;
import com.ixdemex.domain.BusinessInfo;
import com.ixdemex.domain.TagCustomData;
import com.ixdemex.domain.WaterData;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.found.create.ThumbCreate;

import java.util.ArrayList;

public class TagDraw extends TagFragment {

	private View parentView;
	String fileDir;
	String fileName;

	private Animation animFoodOpen = null;
	private Animation animLocalOpen = null;
	private Animation animOtherOpen = null;

	ThumbCreate thumbCreate;	
	Bitmap bitmap;
	/**
	 * Set by each tap the touch listener accepts, and cleared when a search succeeds or is
	 * cancelled; while it is null, a late success adds nothing.
	 */
	Point tagPoint; // 添加标签的坐标点

	/**
	 * Tags placed so far, in order; its size enforces the limit on tags, and the list is what
	 * onNext passes on.
	 */
	ArrayList<TagCustomData> mTagArray;

	ImageView srcImg;
	ImageView waterImg;
	RelativeLayout tagLayout; // 图片的标签层
	LinearLayout functionLayout;
	ImageView foodFunc;
	ImageView locationFunc;
	ImageView otherFunc;

	RelativeLayout extenLayout;
	
	WaterData waterData;
	
	private LocationManagerProxy mLocationManagerProxy;
	private double latitude = 0;
	private double longitude = 0;

	/**
	 * Starts location updates when the fragment is created. Valid fixes are stored through SystemUtil, where
	 * the food search later reads its coordinates.
	 */
	public TagDraw() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Updates requested here are removed in onDestroy, so the listener does not outlive the
		// fragment.
		mLocationManagerProxy = LocationManagerProxy.getInstance(getActivity());
		mLocationManagerProxy.requestLocationData("lbs",
				-1, 15, locationListener);
	}

	@Override
	public void onDestroy() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	private void initThumbParent() {
		thumbCreate = (ThumbCreate) getActivity();
		
		waterData = thumbCreate.mCurrentWater;
		fileDir = thumbCreate.mSavePicAdapter.getLocalDir();
		fileName = thumbCreate.mSavePicAdapter.getLocalName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.tag_draw_layout, null);

		mTagArray = new ArrayList<TagCustomData>();
		// Must run before init, because init decodes the file named by fileDir and fileName, and
		// loadWaterImage reads waterData.
		initThumbParent();

		init();
		return parentView;
	}

	AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onLocationChanged(AMapLocation location) {
			// Only this overload acts. A fix is stored only when it is present and its error code
			// is 0, and its street is passed along with each coordinate; a failed fix makes no
			// SystemUtil call.
			if (location != null && location.getAMapException().getErrorCode() == 0) {
				SystemUtil.setLatitude(location.getLatitude(), location.getStreet());
				SystemUtil.setLongitude(location.getLongitude(), location.getStreet());
			}
		}
	};

	private void init(){
    	Button backButton = (Button) parentView.findViewById(R.id.back);
    	backButton.setOnClickListener(onBack);
    	Button nextButton = (Button) parentView.findViewById(R.id.next);
    	nextButton.setOnClickListener(onNext);

		animFoodOpen = AnimationUtils.loadAnimation(getActivity(), R.anim.tag_food_top_in);
		animLocalOpen = AnimationUtils.loadAnimation(getActivity(), R.anim.tag_location_top_in);
		animOtherOpen = AnimationUtils.loadAnimation(getActivity(), R.anim.tag_other_top_in);

		srcImg = (ImageView) parentView.findViewById(R.id.src_pic);
		waterImg = (ImageView) parentView.findViewById(R.id.water_pic);
		// The decoded photo is kept in bitmap because loadWaterImage uses its width and height to
		// size the watermark request, which is why loadWaterImage is called last.
		bitmap = BitmapFactory.decodeFile(fileDir + "/" + fileName);
		Log.e("img", "bmWidth:" + bitmap.getWidth() + "bmHeight:" + bitmap.getHeight());
		srcImg.setImageBitmap(bitmap);

		tagLayout = (RelativeLayout) parentView.findViewById(R.id.tag_lable_layout);
		// Touch coordinates are reported relative to this layer and become each tag's x and y.
		tagLayout.setOnTouchListener(onTouchListener);

		functionLayout = (LinearLayout) parentView.findViewById(R.id.tag_type_layout);
		foodFunc = (ImageView) parentView.findViewById(R.id.tag_food);
		locationFunc = (ImageView) parentView.findViewById(R.id.tag_location);
		otherFunc = (ImageView) parentView.findViewById(R.id.tag_other);
		// A click on the menu area outside the three options closes it without a choice, and
		// tagPoint stays as it was until the next tap replaces it.
		functionLayout.setOnClickListener(onFuncClick);
		foodFunc.setOnClickListener(onFoodClick);
		locationFunc.setOnClickListener(onLocalClick);
		otherFunc.setOnClickListener(onOtherClick);

		extenLayout = (RelativeLayout) parentView.findViewById(R.id.exten_layout);
		
		loadWaterImage();
	}

	// 添加一个标签
	private void addTagView(TagCustomData data) {
		// The data goes into mTagArray as well as into the view tree, because onNext and the tag
		// limit read only the list.
		TagView tagView = new TagView(getActivity(), tagLayout, data);
		mTagArray.add(data);
		tagLayout.addView(tagView);
	}

	/**
	 * 自定义标签事件
	 */
	@SuppressWarnings("deprecation")
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP acts, so the point is taken when the finger lifts; returning true for
			// every action, ACTION_DOWN included, keeps the rest of the gesture coming to this
			// listener.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// 最多六个标签
				if (mTagArray.size() < 6) {
					// Coordinates are truncated to whole pixels. With five tags placed a tap still
					// opens the menu, but with six every tap is ignored.
					int x = (int) event.getX();
					int y = (int) event.getY();
					tagPoint = new Point(x, y);
					openFunction();
				}
				break;
			}

			return true;
		}
	};
	
	View.OnClickListener onFuncClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeFunction();
		}
	};

	View.OnClickListener onFoodClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
    		// The menu closes before the search panel opens in extenLayout.
    		closeFunction();
			
    		// The search starts from the coordinates last stored by locationListener.
    		new TagFoodSearch(getActivity()){
				@Override
				public void onSearchSuccess(BusinessInfo info) {
					if (tagPoint != null){
						TagCustomData data = new TagCustomData();
						data.name = info.getStoreName();
						data.x = tagPoint.x;
						data.y = tagPoint.y;
						// Type codes by source: food search 3, location search 1, free text 0.
						data.type = "3";
						
						addTagView(data);
						// Cleared so that a second success callback without a new tap cannot add
						// another tag at the same point.
						tagPoint = null;
					}
				}

				@Override
				public void onSearchCancel() {
					// Cancelling drops the pending point, so a new tap is needed before the next
					// tag.
					tagPoint = null;
				}    			
    		}.setLoacation(SystemUtil.getLatitude(), SystemUtil.getLongitude()).show(extenLayout);
		}
	};

	View.OnClickListener onLocalClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closeFunction();

			new TagLocationSearch(getActivity()){
				@Override
				public void onSearchSuccess(PoiItem item) {
					if (tagPoint != null){
						TagCustomData data = new TagCustomData();
						// The tag name is the title of the chosen point of interest.
						data.name = item.getTitle();
						data.x = tagPoint.x;
						data.y = tagPoint.y;
						data.type = "1";
						
						addTagView(data);
						tagPoint = null;
					}
				}

				@Override
				public void onSearchCancel() {
					tagPoint = null;
				}    			
    		}.show(extenLayout);
		}
	};


	View.OnClickListener onOtherClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
    		closeFunction();

    		new TagOtherSearch(getActivity()){
				@Override
				public void onSearchSuccess(String item) {
					if (tagPoint != null){
						TagCustomData data = new TagCustomData();
						// The text returned by the search becomes the tag name unchanged.
						data.name = item;
						data.x = tagPoint.x;
						data.y = tagPoint.y;
						data.type = "0";
						
						addTagView(data);
						tagPoint = null;
					}
				}

				@Override
				public void onSearchCancel() {
					tagPoint = null;
				}    			
    		}.show(extenLayout);
		}
	};
    
	// 显示功能
	private void openFunction() {
		// Each option is made visible and animated separately, using the animations loaded in
		// init.
		functionLayout.setVisibility(View.VISIBLE);

		foodFunc.setVisibility(View.VISIBLE);
		foodFunc.startAnimation(animFoodOpen);
		locationFunc.setVisibility(View.VISIBLE);
		locationFunc.startAnimation(animLocalOpen);
		otherFunc.setVisibility(View.VISIBLE);
		otherFunc.startAnimation(animOtherOpen);
	}

	private void closeFunction() {
		// Hiding functionLayout also hides the options inside it, whatever their own visibility,
		// and openFunction makes all three visible again.
		functionLayout.setVisibility(View.GONE);
		foodFunc.setVisibility(View.VISIBLE);
		locationFunc.setVisibility(View.GONE);
		otherFunc.setVisibility(View.GONE);
	}

	View.OnClickListener onBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getActivity().finish();
		}
	};

	View.OnClickListener onNext = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tagging is optional, so next also works with an empty list; mTagArray itself is
			// passed, with no copy made here.
			thumbCreate.openTagShareFragment(waterData, mTagArray, fileDir, fileName);
		}
	};
    	
    /**
     * Shows the watermark's picture only when the current watermark has a non-empty picId. The
     * picture is loaded from the image cache first; otherwise it is requested at the photo's pixel
     * size and loaded from the same cache folder once the download succeeds. Example: a 1080 by
     * 1440 photo sends dpi "1080*1440".
     */
    private void loadWaterImage(){
    	if (waterData == null || waterData.picId == null || waterData.picId.length() == 0)
    		return;
    	
    	if (!SystemUtil.loadBitmap(waterImg, LocalPath.getLocalDir("/imgCache"), waterData.picId)){
            String pix = String.valueOf(bitmap.getWidth()) + "*" + String.valueOf(bitmap.getHeight());
			new FileHttpPackage() {
				@Override
				public void onProgress(FileHttpMessage msg) {
				}
				
				@Override
				public void onResponse(FileHttpMessage msg) {
					// Progress is ignored, and a download with a nonzero code leaves waterImg as
					// it was.
					if (msg.getCode() == 0)
				        SystemUtil.loadBitmap(waterImg, LocalPath.getLocalDir("/imgCache"), waterData.picId);
				}
			}
			.setUrl("/homeController.do?getPicByIdAndDpi")
			.addParam("picId", waterData.picId)
			.addParam("dpi", pix)
			.setLocalDir(LocalPath.getLocalDir("/imgCache/"))
			.setLocalName(waterData.picId)
			.commit();
    	}
    }


}
