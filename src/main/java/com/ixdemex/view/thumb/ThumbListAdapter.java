/*
 * A list adapter that shows ThumbData items as rows. Each row is inflated once by getThumbView,
 * which stores the row's views in a ThumbViewData holder set as the row's tag. getView reuses that
 * holder for recycled rows. It asks the shared static BitmapUtils to load the item's picture from
 * a URL built from picId. It then passes the holder to the item. While the picture loads,
 * CustomBitmapLoadCallBack shows the row's progress layout; when loading ends it hides it, and on
 * success it fades the bitmap in.
 */
package com.ixdemex.view.thumb;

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
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.ixdemex.R;
import com.ixdemex.controll.gpu.BitmapHelp;
import com.ixdemex.net.asyn.AsyHttpCaseManager;

import java.util.ArrayList;

public class ThumbListAdapter extends BaseAdapter {
	
	/**
	 * Kept by reference, so changes the caller makes to this same list show after
	 * notifyDataSetChanged.
	 */
	ArrayList<ThumbData> arrayList;
	Context mContext;
	/**
	 * Screen width in pixels. It is used as the side of the square picture area and as the maximum
	 * decoded bitmap size.
	 */
	int mLength;

	/**
	 * Static and shared by every adapter, so each new adapter configures the same instance again.
	 */
	public static BitmapUtils bitmapUtils;
    /**
     * The first layer of the fade-in transition, so the bitmap appears out of transparency.
     */
    @SuppressWarnings("deprecation")
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
    		android.graphics.Color.TRANSPARENT);
    
    /**
     * Bound to one row holder, so the progress layout it toggles belongs to the row whose picture
     * is loading.
     */
    public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

    	private final ThumbViewData holder;

        public CustomBitmapLoadCallBack(ThumbViewData holder) {
            this.holder = holder;
            // Shown when the callback is created, which getView does just before starting the
            // load.
            holder.proLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
        }

        @Override
        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            // Completion is shown with a fade-in instead of the default display; then the progress
            // indicator is hidden.
            fadeInDisplay(container, bitmap);
            holder.proLayout.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
            // The default failure handling runs first, then the progress indicator is hidden as on
            // success.
            super.onLoadFailed(container, uri, drawable);
            holder.proLayout.setVisibility(View.GONE);
        }
    }



	public ThumbListAdapter(ArrayList<ThumbData> array, Context context){
		arrayList = array;
		mContext = context;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
	
		mLength = dm.widthPixels;
		
		bitmapUtils = BitmapHelp.getBitmapUtils(mContext.getApplicationContext());
		bitmapUtils.configDefaultLoadingImage(R.drawable.an_thumb_pic_bg);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.an_thumb_pic_bg);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	    // Scales from nothing to full size about the image centre, over 800 ms, as the default
	    // load animation.
	    ScaleAnimation sa = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
	            Animation.RELATIVE_TO_SELF, 0.5f,
	            Animation.RELATIVE_TO_SELF, 0.5f);
	    sa.setDuration(800);
	    bitmapUtils.configDefaultImageLoadAnimation(sa);
		// Decoding is capped at width by width; for example, a 1080 px wide screen caps pictures
		// at 1080×1080.
		bitmapUtils.configDefaultBitmapMaxSize(mLength, mLength);
	}
	/**
	 * 改变关注状态，在关注用户后调用此函数
	 * @param userId 作者用户ID
	 * @param attend 关注状态
	 * @param enable，  true:可以用户设定为关注，可以将用户设定为取消关注，false：将用户设定为取消关注后，不能重新关注
	 */
	public void changeAttendState(String userId, Boolean attend, Boolean enable){
		
		// Every item by the same author is updated, not just the first, and then the list is
		// redrawn once.
		for(ThumbData t : arrayList){
			if (t.authorId.equals(userId)){
				t.changeAttend(attend, enable);
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null instead of throwing.
		if (position >= 0 && position < arrayList.size()){
			return arrayList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThumbViewData tag = null;
		// A new row is built only when there is no recycled view; otherwise the holder stored on
		// the recycled row is reused.
		if (convertView == null){
			tag = new ThumbViewData();	
			convertView = getThumbView(tag, mContext, mLength);
			convertView.setTag(tag);
		}else{
			tag = (ThumbViewData) convertView.getTag();
		}
		
		if (position >= 0 && position < arrayList.size()){
			
			String picId = arrayList.get(position).picId;
			// For example, picId "p1" gives host +
			// "/homeController.do?getPicByIdAndDpi&picId=p1&dpi=&p1.png", with dpi left empty.
			String url = AsyHttpCaseManager.getHost() + "/homeController.do?getPicByIdAndDpi" + "&picId=" + picId + "&dpi=" + "&" + picId + ".png";
			bitmapUtils.display(tag.thumbPic, url, new CustomBitmapLoadCallBack(tag));
			// Each bind, recycled rows included, hands this row's holder to the item at this
			// position.
			arrayList.get(position).setView(tag);
			
			
		}
		
		   
		return convertView;
	}
	
	
	/**
	 * Cross-fades from transparent to the bitmap over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable =
                new TransitionDrawable(new Drawable[]{
                        TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap)
                });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }
	
	/**
	 * The layout is inflated with no root, so the picture sizes are set in code. The picture frame
	 * is full width and mLength tall, and the picture itself is mLength square. Every holder field
	 * is filled from the row's views.
	 */
	public static View getThumbView(ThumbViewData tag, Context mContext, int mLength){
		View view = LayoutInflater.from(mContext).inflate(R.layout.tag_list_case_layout, null);
		RelativeLayout picLayout;
		picLayout = (RelativeLayout)view.findViewById(R.id.pic_layout);
		LinearLayout.LayoutParams pLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mLength);
		picLayout.setLayoutParams(pLayoutParams);
		tag.thumbPic = (ImageView)view.findViewById(R.id.thumb_pic);
		RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(mLength, mLength);
		tag.thumbPic.setLayoutParams(picParams);
		tag.thumbWaterPic = (ImageView)view.findViewById(R.id.thumb_pic_water);
		tag.tagLayout = (RelativeLayout)view.findViewById(R.id.tag_layout);
		tag.authImg = (ImageView)view.findViewById(R.id.head_img);
		tag.authVImg = (ImageView)view.findViewById(R.id.head_v_img);
		tag.authName = (TextView)view.findViewById(R.id.user_text);
		tag.createTime = (TextView)view.findViewById(R.id.create_time);
		tag.addressText = (TextView)view.findViewById(R.id.address);
		tag.linkLayout = (LinearLayout)view.findViewById(R.id.link_layout);
		tag.linkName = (TextView)view.findViewById(R.id.link_name_text);
		tag.contentLayout = (LinearLayout)view.findViewById(R.id.content_layout);
		tag.contentText = (TextView)view.findViewById(R.id.content);
		
		tag.userLayout = (LinearLayout)view.findViewById(R.id.user_layout);
		tag.userHeadLayout = (LinearLayout)view.findViewById(R.id.user_head_layout);
		tag.userCountText = (TextView)view.findViewById(R.id.user_count_text);
		
		tag.commLayout = (LinearLayout)view.findViewById(R.id.comm_layout);
		tag.commName = (TextView)view.findViewById(R.id.comm_name);
		tag.commContent = (TextView)view.findViewById(R.id.comm_content);
		
		tag.commAllLayout = (LinearLayout)view.findViewById(R.id.comm_all_layout);
		tag.commLook = (TextView)view.findViewById(R.id.comm_look);
		tag.commFill = (ImageView)view.findViewById(R.id.comm_fill);
		tag.likeFill = (ImageView)view.findViewById(R.id.like_fill);
		tag.otherFill = (ImageView)view.findViewById(R.id.other_fill);
		tag.attendButton = (Button)view.findViewById(R.id.attend);
		tag.proLayout = (LinearLayout)view.findViewById(R.id.pro_layout);
		// Hidden until a load callback shows it.
		tag.proLayout.setVisibility(View.GONE);
		
		
		
		
		return view;
	}
}
