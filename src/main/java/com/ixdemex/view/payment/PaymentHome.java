/*
 * Sits between an order screen and PaymentResult and shows a loading tip while it works. onCreate
 * decides the outcome: when no payment is needed it reports success at once; with a non-empty
 * credential it starts the app's own wxapi.WXPayEntryActivity and waits in onActivityResult;
 * otherwise it reports -1. toResult forwards the order extras and a payMethod code to
 * PaymentResult and closes this screen, except when orderType is -1, where it only closes.
 */
package com.ixdemex.view.payment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdemex.R;

public class PaymentHome extends Activity {

	String credential = null;
	/**
	 * Defaults to 1 when the extra is absent; -1 makes toResult close without a result screen.
	 */
	int orderType = 1;
	boolean needPay = true;
	String orderContent;
	String orderTitle;
	String orderTip;
	String orderTime;
	
	RelativeLayout mLoadingLayout;
	TextView mLoadTip;
	
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.payment_home_layout);
        
        Intent data = getIntent();
        credential = data.getStringExtra("credential");
        orderType = data.getIntExtra("orderType", 1);
        needPay = data.getBooleanExtra("needPay", true);
        orderContent = data.getStringExtra("orderContent");
        orderTitle = data.getStringExtra("orderTitle");
        orderTip = data.getStringExtra("orderTip");
        orderTime = data.getStringExtra("orderTime");
        
        init();
        
        // needPay false skips the credential check entirely, so it reports success even with no
        // credential.
        if(!needPay) {//不需要支付
        	toResult(1);
        }else{
        	if(credential!=null && credential.length() != 0) {
        		toPay();
        	}else{
        		toResult(-1);
        	}
        }
	}
	
	private void init() {
		mLoadingLayout = (RelativeLayout)findViewById(R.id.loading_base_layout);
		mLoadTip = (TextView)findViewById(R.id.tip);
		
		showLoading("正在微信支付中...");
	}
	
	private void toPay() {
		Intent intent = new Intent();
        String packageName = getPackageName(); //获取当前应用的包名
        // The target class name is built from the running package, so that activity must be
        // declared in this app's manifest or the start call throws ActivityNotFoundException.
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", credential);
         // Request code 1 is the value onActivityResult checks for.
         startActivityForResult(intent, 1);
	}
	
      @Override
      protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	//支付页面返回处理
          if (requestCode == 1) {//REQUEST_CODE_PAYMENT
              if (resultCode == Activity.RESULT_OK) {
                  // Only a "pay_result" of exactly "success" maps to 1; empty, null, "fail",
                  // "invalid" and any other text map to 0.
                  String result = data.getExtras().getString("pay_result");
                  if(result == null || result.length() == 0) {//未知错误
                	  toResult(0);
                  }else{
                	  if (result.equals("success")) {
                        toResult(1);
                      }else if (result.equals("fail")) {
                        toResult(0);
                      }else if (result.equals("invalid")) {
                    	  toResult(0);
                      }else{
                    	  toResult(0);
                      } 
                  }
              }
              else if (resultCode == Activity.RESULT_CANCELED) {
            	  toResult(0);
              }
              else if (resultCode == 2) {
            	  toResult(0);
              }
          }
          super.onActivityResult(requestCode, resultCode, data);
      }
      
      private final static int REQUEST_CODE_PAYMENT = 1;
      
      private void toResult(int result) {
    	  
    	  if(orderType == -1) {
    		  finish();
    	  }else{
    		  Intent intent = new Intent(this,PaymentResult.class);
        	  // The credential is only forwarded when non-empty, so PaymentResult reads null
        	  // otherwise.
        	  if(credential!=null && credential.length() > 0){
        		  intent.putExtra("credential", credential);
        	  }
        	  intent.putExtra("orderType", orderType);
        	  
        	  intent.putExtra("orderContent", orderContent);
        	  intent.putExtra("orderTitle", orderTitle);
        	  intent.putExtra("orderTip", orderTip);
        	  intent.putExtra("orderTime", orderTime);
        	  
              intent.putExtra("needPay", needPay);
              // payMethod is 0 for failure, 1 for success and -1 for no credential; any other
              // value adds no extra and PaymentResult then reads its default -1.
              switch (result) {
  				case 0: {
  					intent.putExtra("payMethod", 0);//支付失败
  					break;
  				} 
  				
  				case 1: {
  					intent.putExtra("payMethod", 1);//支付成功
  					break;
  				} 
  				
  				case -1: {
  					intent.putExtra("payMethod", -1);//无支付凭证
  					break;
  				} 
  			}
        	  
        	  startActivity(intent);
              // Closing here means back from the result screen does not return to this loading
              // screen.
              finish();
    	  }
    	  
      }
      
      /**
       * Shows the loading layout and its text together; hiddenLoading reverses both.
       */
      public void showLoading(String str) {
  		mLoadingLayout.setVisibility(View.VISIBLE);
  		mLoadTip.setText(str);
  	}
  	
  	public void hiddenLoading() {
  		mLoadingLayout.setVisibility(View.GONE);
  		mLoadTip.setText("");
  	}
	
	
}
