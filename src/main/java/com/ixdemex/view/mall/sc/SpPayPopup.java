/*
 * A product purchase popup where the user picks one size and a quantity, and gets back an order as
 * a JSON string. Callers go through PaymentMethodBuilder. builder creates a fresh popup and keeps
 * its builder in the static mBuilder, setResult and setData supply the callback and the product
 * JSON, and show builds the views and displays them. setData must come before show, because
 * DrawContent reads mJSon. Size buttons share the single selection mHoverGg, and each selection
 * refreshes the price and the stock limit. OK validates and passes the generated JSON to onOk,
 * while cancel calls onCancel.
 */
package com.ixdemex.view.mall.sc;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.domain.AddressData;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpPayPopup {
	/**
	 * Holds only the latest builder. builder() replaces it, and closing its popup in any way clears it.
	 */
	private static PaymentMethodBuilder mBuilder = null;
	protected PopupWindow mPopupWindow = null;
	protected Context mContext = null;
	JSONObject mJSon;
	ImageView mSpImg;
	TextView mSpPriceText;
	TextView mSpKcText;
	TextView mSpCountText;
	LinearLayout mSpGgLayout;
	TextView mSpSendpayText;
	TextView mSpNoSendCountText;
	String businessId;
	String businessName;
	
	private OnSpPayResult mResult;
		
	/**
	 * Stock of the selected size, used by generateData as the upper bound for the quantity.
	 */
	int hotKcCount = 0;
	ArrayList<SpGg> ggArray;
	/**
	 * The selected size, or null when none is selected. While it is null, the plus and minus
	 * buttons do nothing.
	 */
	SpGg mHoverGg = null;
	/**
	 * The quantity starts at 1 and is set to 0 when the product has no sizes.
	 */
	int mSpCount = 1;
	
	private SpPayPopup(Context context) {
		mContext = context;
		ggArray = new ArrayList<SpGg>();
	}
	
	public static PaymentMethodBuilder builder(Context context) {
		mBuilder = new PaymentMethodBuilder(context);
		return mBuilder;
	}
	
	private void setResult(OnSpPayResult result) {
		mResult = result;
	}
	
	public void setData(JSONObject data,AddressData addressData, String businessId, String businessName) {
		this.mJSon = data;
		this.businessId = businessId;
		this.businessName = businessName;
	}
	
	/**
	 * Rebuilds the popup views on every call. addGgButton must run after the price, stock and
	 * count views are found, because selecting the first size writes to them.
	 */
	private void DrawContent(){
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.sp_pay_popup_layout, null);
		mSpImg = (ImageView) contentView.findViewById(R.id.sp_img);
		mSpPriceText =(TextView) contentView.findViewById(R.id.sp_price);
		mSpKcText =(TextView) contentView.findViewById(R.id.sp_kc);
		mSpGgLayout =(LinearLayout) contentView.findViewById(R.id.gg_layout);
		mSpCountText =(TextView) contentView.findViewById(R.id.count);
		mSpCountText.setText(String.valueOf(mSpCount));
		mSpSendpayText =(TextView) contentView.findViewById(R.id.send_pay);
		mSpNoSendCountText =(TextView) contentView.findViewById(R.id.no_send_count);
		
		double sendPay;
		int noSendCount;
		
		// Falls back to the alternative field names when the primary ones are absent
		try {
			sendPay = mJSon.getDouble("sendPay");
		} catch (JSONException e) {
			sendPay = mJSon.optDouble("sendPrice",0);
		}
		try {
			noSendCount = mJSon.getInt("noSendCount");
		} catch (JSONException e) {
			noSendCount = mJSon.optInt("noSendPrice",0);
		}
		// For example, sendPay 8 shows "8.0元", and noSendCount 3 shows "满3件免邮".
		mSpSendpayText.setText(String.format("%.1f元", sendPay));
		if(noSendCount > 0){
			mSpNoSendCountText.setText(String.format("满%d件免邮", noSendCount));
		} else {
			mSpNoSendCountText.setText("");
		}
		
		contentView.findViewById(R.id.jian).setOnClickListener(onJian);
		contentView.findViewById(R.id.jia).setOnClickListener(onJia);
		
		String pic = mJSon.optString("picId");
		// The picture comes from picId, or else from the first element of pics.
		if(pic.isEmpty()){
			try {
				JSONArray pics = mJSon.getJSONArray("pics");
				if(pics.length() > 0){
					JSONObject picJson = pics.getJSONObject(0);
					pic = picJson.optString("picId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		SystemUtil.loadBitmap(mSpImg, LocalPath.getLocalDir("/spCaseCache"), pic);
		addGgButton();
		contentView.findViewById(R.id.cancel).setOnClickListener(onCancel);
		contentView.findViewById(R.id.ok).setOnClickListener(onOk);
		
		// The height given here is replaced by MATCH_PARENT just below. The background, together
		// with focusable and outside-touchable, lets an outside touch or the back key dismiss the
		// popup.
		mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, false);
 		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
 		mPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
 		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.an_tag_half_bg_2));
 		mPopupWindow.setFocusable(true);
 		mPopupWindow.setOutsideTouchable(true);
 		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
 			@Override
 			public void onDismiss() {
 				// The static builder is cleared only if it still belongs to this popup, so a newer
 				// builder made by builder() in the meantime is kept.
 				if (mBuilder != null && mBuilder.mPopup == SpPayPopup.this) {
 					mBuilder = null;
 				}
 			}
 		});
	}
	
	View.OnClickListener onJian = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mHoverGg != null){
				// The minus button floors at 1, so 1 goes to 0 and is reset to 1. The plus button
				// has no cap; the stock limit is checked only in generateData.
				mSpCount--;
				if(mSpCount < 1){
					mSpCount = 1;
				}
				mSpCountText.setText(String.valueOf(mSpCount));
			}
		}
	};
	
	View.OnClickListener onJia = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mHoverGg != null){
				mSpCount++;
				mSpCountText.setText(String.valueOf(mSpCount));
			}
		}
	};
	
	View.OnClickListener onCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissing also runs the onDismiss listener; onCancel is called only from this
			// button.
			mPopupWindow.dismiss();
			mBuilder = null;
			if (mResult != null) {
				mResult.onCancel();
			}
		}
	};
	
	View.OnClickListener onOk = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup closes before validation. When generateData returns null, only its toast
			// appears and neither onOk nor onCancel is called.
			mPopupWindow.dismiss();
			mBuilder = null;
			String res = generateData();
			if(res != null && res.length() != 0){
				if (mResult != null) {
					mResult.onOk(res);
				}
			}
		}
	};
	
	/**
	 * One size button that wraps its size JSON. mHover tracks whether it is the current selection.
	 */
	private class SpGg extends LinearLayout{
		JSONObject mJGg;
		Button button;
		Boolean mHover = false;
		
		public SpGg(Context context, JSONObject jGg) {
			super(context);
			mJGg = jGg;
			init();
		}
		
		private void init(){
			LayoutInflater.from(getContext()).inflate(R.layout.yd_table_time_layout, this);
			button = (Button) findViewById(R.id.table_time_button);
			button.setText(mJGg.optString("cname"));
			button.setOnClickListener(onGg);
		}
		
		OnClickListener onGg = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the selected button again does nothing, so a selection can only be moved
				// to another button.
				if(!mHover){
					setHover(true);
				}
			}
		};
		
		public void setHover(Boolean hover){
			if(hover == mHover){return;}
			
			mHover = hover;
			if(!hover){
				button.setSelected(false);
				mHoverGg = null;
			} else {
				// The previous selection is cleared first, which sets mHoverGg to null. This
				// button then takes the slot and refreshes the price and stock.
				if(mHoverGg != null){
					mHoverGg.setHover(false);
				}
				button.setSelected(true);
				mHoverGg = this;
				changeHoverData(mHoverGg);
			}
		}
	}; 
	
	/**
	 * Adds one button per goodSize entry and selects the first by default. With no sizes, the
	 * price reads "无信息" and the count becomes 0, so OK then stops at the "无规格信息" toast.
	 */
	private void addGgButton(){
		JSONArray jsonArray = mJSon.optJSONArray("goodSize");
		if(jsonArray != null){
			for(int i=0; i<jsonArray.length(); i++){
				SpGg spGg = new SpGg(mContext, jsonArray.optJSONObject(i));
				mSpGgLayout.addView(spGg);
				ggArray.add(spGg);
			}
		}
		
		if(ggArray.size() > 0){
			ggArray.get(0).setHover(true);
		} else {
			changeHoverData(null);
		}
	}
	
	/**
	 * Checks run in order: no size selected, then a quantity of 0, then a quantity above stock.
	 * For example, with stock 5 and a count of 6, the "库存不足" toast appears and null is returned. A
	 * missing stock reads as 0, so any count fails.
	 */
	private String generateData(){
		String res = null;
		if(mHoverGg == null){
			Toast.makeText(mContext, "无规格信息", 1000).show();
			return null;
		}
		
		if(mSpCount == 0){
			Toast.makeText(mContext, "请选择商品数量", 1000).show();
			return null;
		}
		
		if(mSpCount > hotKcCount){
			Toast.makeText(mContext, "库存不足", 1000).show();
			return null;
		}
		
		try {
			JSONObject jRes = new JSONObject();
			jRes.put("businessId",businessId);
			jRes.put("businessName",businessName);
			jRes.put("userId",AccountService.getUserId());
			jRes.put("norderSource", "1");
			jRes.put("norderType", "3");
			jRes.put("address","");
			jRes.put("orderName","");
			jRes.put("orderPhone","");
			jRes.put("orderStatus","1");
			// orderPay takes the size's nsalePrice and goodsPrice takes its nmarketPrice; a
			// special price shown on screen does not change them.
			jRes.put("orderPay",mHoverGg.mJGg.optString("nsalePrice"));
			jRes.put("orderCount",String.valueOf(mSpCount));
			jRes.put("orderPaytype","1");
			jRes.put("orderComment","");
			jRes.put("payType","1");
			
			jRes.put("goodsId",mHoverGg.mJGg.optString("goodsId"));
			// The product name comes from "name", and falls back to "cname" when that is empty.
			String goodsName  = mJSon.optString("name");
			if(goodsName == null || goodsName.length() == 0){
				goodsName  = mJSon.optString("cname");
			}
			jRes.put("goodsName", goodsName);
			jRes.put("goodsUnit",mHoverGg.mJGg.optString("cname"));
			jRes.put("goodsUnitId",mHoverGg.mJGg.optString("id"));
			jRes.put("goodsPrice",mHoverGg.mJGg.optString("nmarketPrice"));
			jRes.put("picId",mJSon.optString("picId"));
			// The full product JSON is embedded as a string. Any exception while building leaves
			// res null.
			jRes.put("data",mJSon.toString());
			
			res = jRes.toString();
		} catch (Exception e) {
		}
	
		return res;
	}
	
	public void showMenu(View parent) {
		// A null parent shows nothing and builds no views.
		if (parent == null) {
			return;
		}
		DrawContent();
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Updates the price, stock and hotKcCount from the chosen size, or clears them and sets the
	 * count to 0 when there is none. With isSpecial equal to 1, the price text is then overridden.
	 * For example, price 0 and score 50 shows "50积分". Only the text changes here.
	 */
	private void changeHoverData(SpGg hoverGg){
		if(hoverGg != null){
			mSpPriceText.setText(hoverGg.mJGg.optString("nsalePrice") + "元");
			mSpKcText.setText("库存" +hoverGg.mJGg.optString("stock"));
			hotKcCount = hoverGg.mJGg.optInt("stock");
		}else{
			mSpPriceText.setText("无信息");
			mSpKcText.setText("");
			mSpCountText.setText("0");
			mSpCount = 0;
		}
		int isSpecial = mJSon.optInt("isSpecial");
		Double specialPrice = mJSon.optDouble("specialPrice");
		int specialScore = mJSon.optInt("specialScore");
		if(isSpecial == 1){
			if(specialPrice > 0 && specialScore > 0){
				mSpPriceText.setText(String.format("%.1f元 + %d积分", specialPrice, specialScore));
			} else if(specialPrice > 0){
				mSpPriceText.setText(String.format("%.1f元", specialPrice));
			} else if(specialScore > 0){
				mSpPriceText.setText(String.format("%d积分", specialScore));
			} else {
				mSpPriceText.setText("");
			}
		}
	}
	
	/**
	 * onOk receives the JSON produced by generateData, and onCancel fires only from the cancel
	 * button.
	 */
	public interface OnSpPayResult {
		void onOk(String jStr);
		void onCancel();
	}
	
	/**
	 * Each builder owns one new popup; show builds and displays that popup at the center of the
	 * parent's window.
	 */
	public static class PaymentMethodBuilder {
		SpPayPopup mPopup = null;
		
		public PaymentMethodBuilder(Context context) {
			mPopup = new SpPayPopup(context);
		}
		
		public PaymentMethodBuilder setResult(OnSpPayResult result) {
			mPopup.setResult(result);
			return this;
		}
		
		public PaymentMethodBuilder setData(JSONObject data,AddressData addressData, String businessId, String businessName) {
			mPopup.setData(data,addressData,businessId,businessName);
			return this;
		}
		
		public void show(View parent) {
			mPopup.showMenu(parent);
		}
	}
}
