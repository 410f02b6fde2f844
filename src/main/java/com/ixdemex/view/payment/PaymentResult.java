/*
 * Displays the outcome of a payment or exchange from the extras PaymentHome sends. The title word
 * depends on needPay, the success or failure text on payMethod, and the order button label on
 * orderType. The order fields from the extras fill the text views, and the retry button is visible
 * only when payMethod is 0. Retry sends the order extras back to PaymentHome; the order button
 * opens DdHome with the same orderType; both close this screen.
 */
package com.ixdemex.view.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdemex.R;
import com.ixdemex.view.dd.DdHome;
import com.ixdemex.view.person.Notify;

public class PaymentResult extends Activity {

	String credential = null;
	/**
	 * The field starts at -1, but the intent read below defaults to 1.
	 */
	int orderType = -1;
	boolean needPay = true;
	int payMethod = -1;
	String orderContent;
	String orderTitle;
	String orderTip;
	String orderTime;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.payment_result_layout);
        Intent data = getIntent();
        credential = data.getStringExtra("credential");
        orderType = data.getIntExtra("orderType", 1);
        needPay = data.getBooleanExtra("needPay", true);
        orderContent = data.getStringExtra("orderContent");
        orderTitle = data.getStringExtra("orderTitle");
        orderTip = data.getStringExtra("orderTip");
        orderTime = data.getStringExtra("orderTime");
        // An absent payMethod reads as -1, which is not treated as a failure.
        payMethod = data.getIntExtra("payMethod", -1);
        init();
	}
	
	private void init() {
		String tip = "支付";
		// "兑换" replaces "支付" when no payment was needed, e.g. a points exchange gives "兑换成功".
		if(!needPay) {
			tip = "兑换";
		}
		// Types 1 to 4 share one pattern: success title, changed to failure only for payMethod 0,
		// so -1 (no credential) still shows success. Any other type shows "退款" and keeps the
		// button's layout text.
		if(orderType == 1){
			((TextView)findViewById(R.id.title)).setText(tip+"成功");
			((Button)findViewById(R.id.order_button)).setText("我的订单");
			if(payMethod == 0){
				((TextView)findViewById(R.id.title)).setText(tip+"失败");
			}
		}else if(orderType == 2){
			((TextView)findViewById(R.id.title)).setText(tip+"成功");
			((Button)findViewById(R.id.order_button)).setText("我的点菜");
			if(payMethod == 0){
				((TextView)findViewById(R.id.title)).setText(tip+"失败");
			}
		}else if(orderType == 3){
			((TextView)findViewById(R.id.title)).setText(tip+"成功");
			((Button)findViewById(R.id.order_button)).setText("我的预订");
			if(payMethod == 0){
				((TextView)findViewById(R.id.title)).setText(tip+"失败");
			}
		}else if(orderType == 4){
			((TextView)findViewById(R.id.title)).setText(tip+"成功");
			((Button)findViewById(R.id.order_button)).setText("我的外卖");
			if(payMethod == 0){
				((TextView)findViewById(R.id.title)).setText(tip+"失败");
			}
		}else{
			((TextView)findViewById(R.id.title)).setText("退款");
		}
		
		((TextView)findViewById(R.id.contact_name)).setText(orderTitle);
		((TextView)findViewById(R.id.tip_content)).setText(orderContent);
		((TextView)findViewById(R.id.time)).setText(orderTime);
		((TextView)findViewById(R.id.comm_content)).setText(orderTip);
		
		findViewById(R.id.back).setOnClickListener(onBack);
		findViewById(R.id.payment).setOnClickListener(onPay);
		findViewById(R.id.notify_button).setOnClickListener(onNotify);
		findViewById(R.id.friend_button).setOnClickListener(onFriend);
		findViewById(R.id.order_button).setOnClickListener(onDd);
		
		// The retry button stays visible only after a failure (payMethod 0).
		if(payMethod != 0) {
			findViewById(R.id.payment).setVisibility(View.GONE);
		}
	}
	
	View.OnClickListener onBack = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener onPay = new View.OnClickListener() {
		public void onClick(View v) {
			// No needPay extra is sent, so PaymentHome takes its default true and needs the
			// credential; a null credential there reports -1.
			Intent intent = new Intent(PaymentResult.this,PaymentHome.class);
			intent.putExtra("credential", credential);
			intent.putExtra("orderType", orderType);
			intent.putExtra("orderContent", orderContent);
			intent.putExtra("orderTitle", orderTitle);
			intent.putExtra("orderTip", orderTip);
			intent.putExtra("orderTime", orderTime);
			startActivity(intent);
			finish();
		}
	};
	
	View.OnClickListener onNotify = new View.OnClickListener() {
		public void onClick(View v) {
			// Only toggles the button's selected state; nothing else reads it here.
			v.setSelected(!v.isSelected());
		}
	};
	
	View.OnClickListener onFriend = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(PaymentResult.this,Notify.class);
			startActivity(intent);
		}
	};
	
	View.OnClickListener onDd = new View.OnClickListener() {
		public void onClick(View v) {
			//外卖、预订、点菜、订单
			Intent intent = new Intent(PaymentResult.this,DdHome.class);
			// The same orderType that chose the button label is passed on.
			intent.putExtra("orderType", orderType);
			startActivity(intent);
			finish();
		}
	};
	
}
