/*
 * Shows a full-screen popup for picking a payment method, used as
 * builder(context).setResult(listener).show(anchor). The static mBuilder holds the most recent
 * builder and is cleared by either button or by a dismiss of the popup it still refers to. OK
 * reports pay type 1 through OnPayMethodResult.onOk and Cancel calls onCancel; a dismiss by any
 * other means calls neither.
 */
package com.ixdemex.view.payment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.ixdemex.R;

public class PaymentMethod {

	protected PopupWindow mPopupWindow = null;
	protected Context mContext = null;
	/**
	 * Static, so it is shared by all popups; each builder() call replaces it.
	 */
	private static PaymentMethodBuilder mBuilder;
	private OnPayMethodResult mResult;
	
	/**
	 * Private, so instances are only made through PaymentMethodBuilder.
	 */
	private PaymentMethod(Context context) {
		mContext = context;
	}
	
	public static PaymentMethodBuilder builder(Context c) {
		mBuilder = new PaymentMethodBuilder(c);
		return mBuilder;
	}
	 
	public static class PaymentMethodBuilder {
		
		PaymentMethod mPopup;
		
		public PaymentMethodBuilder(Context c) {
			mPopup = new PaymentMethod(c);
		}
		
		public PaymentMethodBuilder setResult(OnPayMethodResult result) {
			mPopup.setResult(result);
			return this;
		}
		
		/**
		 * Without setResult the buttons only close the popup.
		 */
		public void show(View view) {
			mPopup.showMenu(view);
		}
	}
	
	private void setResult(OnPayMethodResult result) {
		mResult = result;
	}  
	
	private void DrawContent() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.palyment_method_layout, null);
		
		// The wx option starts selected, and OK always reports type 1 whatever is selected.
		view.findViewById(R.id.wx).setSelected(true);
		
		view.findViewById(R.id.cancel).setOnClickListener(onCancel);
		view.findViewById(R.id.ok).setOnClickListener(onOk);

		
		// The WRAP_CONTENT height given here is replaced by MATCH_PARENT below, so the popup
		// covers the whole anchor window over the half background.
		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.an_tag_half_bg_2));
		// With a background set, focusable and outside touch let a back press or an outside touch
		// dismiss the popup without calling mResult.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true); 
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears the shared builder only when it still belongs to this popup, so a newer
				// builder made since is kept.
				if (mBuilder != null && mBuilder.mPopup == PaymentMethod.this) {
					mBuilder = null;
				}
			}
		});
	}
	
	View.OnClickListener onCancel = new View.OnClickListener() {
		public void onClick(View v) {
			mPopupWindow.dismiss();
			mBuilder = null;
			if(mResult!=null) mResult.onCancel();
		}
	};
	
	View.OnClickListener onOk = new View.OnClickListener() {
		public void onClick(View v) {
			mPopupWindow.dismiss();
			mBuilder = null;
			if(mResult!=null) mResult.onOk(1);
		}
	};

	public void showMenu(View view) {
		if (view != null) {
			// Each show builds a new window and content view; a null anchor shows nothing.
			DrawContent();
			mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}
	
	public interface OnPayMethodResult{
		void onOk(int payType);
		void onCancel();
	}
	
}
