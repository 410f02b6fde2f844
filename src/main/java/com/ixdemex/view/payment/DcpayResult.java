/*
 * Shows a receipt for an order: the time it was built, the store name and address from the
 * businessInfo JSON extra, and one row per entry in the orderDetail array of the orderInfo JSON
 * extra, plus a total row. The two JSON blocks are parsed in separate try blocks, so a failure in
 * one leaves the other's views filled. The buttons go back, open Notify, or open DdHome with
 * orderType 2 and close this screen.
 */
package com.ixdemex.view.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.view.dd.DdHome;
import com.ixdemex.view.person.Notify;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DcpayResult extends Activity {

	@Override  
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.dc_pay_result_layout);
        init();
	}
	
	private void init() {
		Date date=new Date();
		// Minute precision in the device's default time zone, e.g. "2024-05-01 18:30" style text.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		TextView timeView = (TextView)findViewById(R.id.time);
		timeView.setText("生成时间： "+format.format(date));
		
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.friend_button).setOnClickListener(onFriend);
		findViewById(R.id.order_button).setOnClickListener(onDd);
		
		Intent data = getIntent();
		String businessInfo = data.getStringExtra("businessInfo");
		String orderInfo = data.getStringExtra("orderInfo");
		// A missing or malformed businessInfo throws here and is swallowed, so the store fields
		// keep their layout text.
		try {
			JSONObject jBusiness = new JSONObject(businessInfo);
			((TextView)findViewById(R.id.store_name)).setText(jBusiness.optString("CNAME"));
			((TextView)findViewById(R.id.store_address)).setText(jBusiness.optString("CADDRESS1"));
		}catch (Exception e) {}
		try {
			LinearLayout layout = (LinearLayout)findViewById(R.id.dc_cai_layout);
			JSONObject jOrder = new JSONObject(orderInfo);
			LayoutInflater inflater = LayoutInflater.from(DcpayResult.this);
			JSONArray jArray = jOrder.optJSONArray("orderDetail");
			// Without an orderDetail array no item rows and no total row are added.
			if(jArray != null){
				double rmbTotal = 0;
				int allCount = 0;
				for(int i=0;i<jArray.length();i++) {
					// A non-object entry gives null here; the exception that follows ends the loop
					// in the outer catch, so earlier rows stay and the total row is not added.
					JSONObject jObj = jArray.optJSONObject(i);
					
					View view = inflater.inflate(R.layout.dc_pay_result_item_layout,null);
					layout.addView(view);
					((TextView)view.findViewById(R.id.cai_name)).setText(jObj.optString("productName"));
					// Missing fields give count 0 and price NaN. Example: count 2, price 12.5 adds
					// 25.0 to rmbTotal and 2 to allCount, and the row shows "25.0元".
					int count = jObj.optInt("productCount");
					double price = jObj.optDouble("productPrice");
					rmbTotal += count*price;
					allCount += count;
					((TextView)view.findViewById(R.id.cai_count)).setText("X"+String.valueOf(count)+"份");
					((TextView)view.findViewById(R.id.rmb_total)).setText(String.valueOf(count*price)+"元");
				}
				
				// Added after all items. Example: rows 2 x 12.5 and 1 x 8 give "合计  X3份  33.0元".
				View view = inflater.inflate(R.layout.dc_pay_result_all_layout,null);
				((TextView)view.findViewById(R.id.rmb_total)).setText("合计  X"+String.valueOf(allCount)+"份  "+String.valueOf(rmbTotal)+"元");
				layout.addView(view);
			}
		}catch (Exception e) {}
	}
	
	
	View.OnClickListener onBack = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener onFriend = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(DcpayResult.this,Notify.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener onDd = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(DcpayResult.this,DdHome.class);
			// Passes orderType 2, the same value PaymentResult labels "我的点菜".
			intent.putExtra("orderType", 2);
			startActivity(intent);
			finish();
		}
	};
	
}
