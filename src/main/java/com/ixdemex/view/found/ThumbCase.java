/*
 * Builds a square tile, thumbWidth pixels on each side, that shows one SubThumb's picture and
 * opens the post's detail screen when tapped. On construction the picture is looked up in the
 * local ThumbCaseCache directory; if it is missing, it is downloaded at thumbWidth*thumbWidth into
 * that directory and then loaded from there. The static BitmapUtils factory and the fade-in
 * callback offer a second loading path through the xUtils library, with one configured instance
 * shared by all tiles.
 */
package com.ixdemex.view.found;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.ixdemex.R;
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.found.master.SubThumb;
import com.ixdemex.view.thumb.ThumbDetailEdit;

public class ThumbCase extends LinearLayout {

	/**
	 * The fields are set before init because init sizes the layout from thumbWidth and loadPicImg
	 * reads subThumb.
	 */
	public ThumbCase(Context context,SubThumb thumb,int width) {
		super(context);
		subThumb = thumb;
		thumbWidth = width;
		init();
	}

	SubThumb subThumb;
	int thumbWidth = 0;
	ImageView thumbPre;

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.tag_thumb_case, this);
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_layout);
		thumbPre = (ImageView) findViewById(R.id.thumb_pre);
		// 改边大小
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbWidth, thumbWidth);
		relativeLayout.setLayoutParams(params);
		setOnClickListener(onClick);
		loadPicImg();
	}

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (subThumb != null) {
				Intent intent = new Intent(getContext(), ThumbDetailEdit.class);
				intent.putExtra("thumbId", subThumb.id);
				intent.putExtra("openInput", false);
				getContext().startActivity(intent);
			}
		}
	};

	/**
	 * Returns early when there is no picId, and a cache hit ends here. Otherwise the download's
	 * success handler repeats the same cache lookup, which now finds the saved file.
	 */
	private void loadPicImg() {
		if (subThumb == null || subThumb.picId == null || subThumb.picId.length() == 0) {
			return;
		}
		boolean hasFile = SystemUtil.loadBitmap(thumbPre, LocalPath.getLocalDir("/ThumbCaseCache"), subThumb.picId);
		if (hasFile) {
			return;
		}
		// The requested size is the tile width on both sides as text, so width 360 gives
		// "360*360".
		String pix = String.valueOf(thumbWidth) + "*" + String.valueOf(thumbWidth);
		FileHttpPackage filePackage = new FileHttpPackage() {
			@Override
			public void onProgress(FileHttpMessage msg) {
			}
			@Override
			public void onResponse(FileHttpMessage msg) {
				if (msg.getCode() == 0) {
					SystemUtil.loadBitmap(thumbPre, LocalPath.getLocalDir("/ThumbCaseCache"), subThumb.picId);
				}
			}
		};
		filePackage.setUrl("/homeController.do?getPicByIdAndDpi").addParam("picId", subThumb.picId).addParam("dpi", pix)
				.setLocalDir(LocalPath.getLocalDir("/ThumbCaseCache/")).setLocalName(subThumb.picId).commit();
	}

	private static BitmapUtils bitmapUtils;
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.graphics.Color.TRANSPARENT);
	/**
	 * Cross-fades from a transparent drawable to the bitmap over 500 ms.
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { TRANSPARENT_DRAWABLE,
				new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}

	/**
	 * Lazily creates one shared instance, so the placeholder images, bitmap config, 800 ms centre
	 * scale-in animation and maximum size all come from the first call, and later width arguments
	 * are ignored. RGB_565 stores two bytes per pixel and has no alpha.
	 */
	public static BitmapUtils getBitmapUtils(Context appContext, int width) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
			bitmapUtils.configDefaultLoadingImage(R.drawable.an_global_bg_1);
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.an_global_bg_1);
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			animation.setDuration(800);
			bitmapUtils.configDefaultImageLoadAnimation(animation);
			bitmapUtils.configDefaultBitmapMaxSize(width, width);
		}
		return bitmapUtils;
	}

	/**
	 * Shows each loaded bitmap through fadeInDisplay in place of the library's default display.
	 */
	public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {
		private final ThumbCase holder;
		public CustomBitmapLoadCallBack(ThumbCase holder) {
			this.holder = holder;
		}
		@Override
		public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, long total, long current) {
		}
		@Override
		public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {
			fadeInDisplay(container, bitmap);
		}
	}

}
