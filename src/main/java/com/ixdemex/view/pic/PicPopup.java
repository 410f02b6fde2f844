/*
 * Shows a bottom-anchored popup with three buttons: photograph, local picture and cancel. Callers
 * get it through the static builder(), set an OnResult listener, then call show(). Each button
 * dismisses the popup, forwards the choice to the listener if one is set, and clears the static
 * builder reference. Dismissal by other means, such as an outside touch, clears that reference
 * only when it still points at this popup.
 */
package com.ixdemex.view.pic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixdemex.R;

public class PicPopup {
	
	/**
	 * Static: it holds the most recent builder. A new builder() call replaces it, and any button
	 * click or other dismissal of its popup clears it.
	 */
	private static PicPopupBuilder mBuilder;
	/**
	 * Null until a listener is set through the builder; the click handlers check for null before
	 * calling it.
	 */
	private OnResult onResult;
	
	/**
	 * One method per button. onCancel fires only for the cancel button, not for an outside-touch
	 * dismissal.
	 */
	public interface OnResult {		// 各选项的监听事件
		public void onPhotograph();
		public void onLocal();
		public void onCancel();
	}
	
	protected PopupWindow mPopupWindow = null;
	protected Context	mContext = null;
	
	/**
	 * Each call builds a new popup and its whole view tree, and replaces the previous static
	 * builder.
	 */
	public static PicPopupBuilder builder(Context mContext) {
		mBuilder = new PicPopupBuilder(mContext);
		return mBuilder;
	}
	
	private void setOnResultListener(OnResult onResult) {
		this.onResult = onResult;
	}
	
	View.OnClickListener onPhotograph = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup is dismissed before the listener runs, so the listener sees the popup
			// already closed.
			mPopupWindow.dismiss();
			if (onResult != null) {
				onResult.onPhotograph();
			}
			 mBuilder = null;
		}
	};
	
	View.OnClickListener onLocal = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mPopupWindow.dismiss();
			if (onResult != null) {
				 onResult.onLocal();
			}
			 mBuilder = null;
		}
	};
	
	View.OnClickListener onCancel = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			mPopupWindow.dismiss();
			if (onResult != null) {
				 onResult.onCancel();
			}
			 mBuilder = null;
		}
	};
	
	/**
	 * The constructor is private, so popups are only made through PicPopupBuilder.
	 */
	private PicPopup(Context context) {
		this.mContext = context;
		
		DrawContent();
	}
	
	private void DrawContent() {

		// Sizes are in dp and converted to pixels by the screen density. At density 2, a 40 dp
		// button is 80 px high with 32 px margins.
		float mDensity = mContext.getResources().getDisplayMetrics().density;
		LinearLayout MenuLayout = new LinearLayout(mContext);
		MenuLayout.setOrientation(LinearLayout.VERTICAL);
		
		Button Photograph = new Button(mContext);
		LinearLayout.LayoutParams PhotographParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (40 * mDensity));
		PhotographParams.setMargins((int) (16 * mDensity), (int) (16 * mDensity), (int) (16 * mDensity), 0);
		Photograph.setLayoutParams(PhotographParams);
		Photograph.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.login_button_selector));
		Photograph.setText("拍照");
		Photograph.setTextColor(Color.parseColor("#FFFFFF"));
		Photograph.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
	
		Photograph.setOnClickListener(onPhotograph);
		MenuLayout.addView(Photograph);
		
		Button Local = new Button(mContext);
		LinearLayout.LayoutParams LocalParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (40 * mDensity));
		LocalParams.setMargins((int) (16 * mDensity), (int) (16 * mDensity), (int) (16 * mDensity), 0);
		Local.setLayoutParams(LocalParams);
		Local.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.login_wx_button_selector));
		Local.setText("本地照片");
		Local.setTextColor(Color.parseColor("#FFFFFF"));
		Local.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		Local.setOnClickListener(onLocal);
		MenuLayout.addView(Local);

		Button Cancel = new Button(mContext);
		LinearLayout.LayoutParams CancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (40 * mDensity));
		// Only the cancel button gets a bottom margin, which leaves a gap between the last button
		// and the screen edge.
		CancelParams.setMargins((int) (16 * mDensity), (int) (16 * mDensity), (int) (16 * mDensity), (int) (16 * mDensity));
		Cancel.setLayoutParams(CancelParams);
		Cancel.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.login_sina_button_selector));
		Cancel.setText("取消");
		Cancel.setTextColor(Color.parseColor("#FFFFFF"));
		Cancel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		Cancel.setOnClickListener(onCancel);
		MenuLayout.addView(Cancel);
		
		RelativeLayout layout = new RelativeLayout(mContext);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams( //
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams LayoutParams = new RelativeLayout.LayoutParams( //
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		MenuLayout.setLayoutParams(LayoutParams);
		// The translucent black background sits behind the buttons, across the full width.
		layout.setBackgroundColor(Color.parseColor("#AA000000"));
		layout.addView(MenuLayout);
		layout.setLayoutParams(layoutParams);
		
		mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup gets a background and is made focusable and outside-touchable so that outside
		// touches and the back key can dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The identity check stops the dismissal of an older popup from clearing a newer
				// builder made by a later builder() call.
				if (mBuilder != null && mBuilder.mPopup == PicPopup.this) {
					mBuilder = null;
				}
			}
		});
	}
	
	public void show() {
		// The cast requires the popup to have been built with an Activity context; any other
		// Context throws ClassCastException here.
		Activity activity = (Activity) mContext;
		// Anchored to the activity's decor view with BOTTOM gravity and no offset, so the menu
		// sits against the bottom of the window.
		mPopupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * A thin wrapper that creates the popup at construction and chains the listener setter, so
	 * calls read as builder(ctx).setOnResultListener(l).show().
	 */
	public static class PicPopupBuilder {
		
		PicPopup mPopup;
		
		public PicPopupBuilder(Context mContext) {
			mPopup = new PicPopup(mContext);
		}
		
		public PicPopupBuilder setOnResultListener(OnResult onResult) {
			mPopup.setOnResultListener(onResult);
			return this;
		}
		
		public void show() {
			mPopup.show();
		}
	}
}
