/*
 * Hosts the whole login flow in one container, showing one fragment at a time: splash, login
 * choices, phone entry, verification, phone registration and Sina or WeChat registration. The type
 * extra picks the start (-1 or missing opens the splash, 0 opens login) and the exit: from -1
 * success opens HallHome, otherwise the activity finishes and, when a nextClass extra was given,
 * starts that class with the bundle extra. Each step is an anonymous fragment subclass whose
 * callbacks call the next open method, and changeFragment performs every swap.
 */
package com.ixdemex.view.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.AnalyticsConfig;
import com.ixdemex.R;
import com.ixdemex.view.hall.HallHome;

public class AppEntry extends FragmentActivity {
	
	/**
	 * Last fragment handed to changeFragment; onActivityResult forwards results to it.
	 */
	Fragment currentFragment =null;
	
	Class<?>  nextClass;
	Bundle parentBundle =null;
	/**
	 * True while the splash is showing, during which the back key is swallowed.
	 */
	Boolean isFlexOpened = false;
	/**
	 * Tracks pause so changeFragment can pick a commit that tolerates saved state.
	 */
	private Boolean paused = false;
	String  type;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置屏幕常亮
		setContentView(R.layout.app_control_activity);
		//设置渠道为应用汇
		AnalyticsConfig.setChannel("应用汇"); 
		Intent intent =getIntent();
		nextClass=(Class<?>) intent.getSerializableExtra("nextClass");
		parentBundle=intent.getBundleExtra("bundle");
		type=intent.getStringExtra("type");
		if(type==null||type.length()==0){
			type="-1";// -1为从启动页进入，0为从大厅进入
		}
		nextClass= (Class<?>) intent.getSerializableExtra("nextClass");
		parentBundle=intent.getBundleExtra("bundle");
		paused=false;
		PushManager.getInstance().initialize(this.getApplicationContext());
		init();
	}
	
	@Override
	protected void onStart() {
		paused=false;
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		paused=true;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		paused=false;
		super.onResume();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	if(isFlexOpened==true){
	    		return  true;
	    	}
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	
	private void init(){
		// A type other than -1 or 0 opens no fragment.
		if (type.equals("-1")) {
			isFlexOpened=true;
			openFlex();
		}else if(type.equals("0")){
			openLogin();
		}
	} 
	
	
    private void openFlex(){
    	// Leaving the splash clears the back-key block, then goes straight to HallHome if already
    	// logged in, else to login.
    	AppFlex flex=new AppFlex() {
  			@Override
  			public void onFinish(Boolean isLogin) {

  				isFlexOpened=false;
				if (isLogin) {
					Intent intent = new Intent(getActivity(), HallHome.class);
					startActivity(intent);
					finish();
				}else {
					openLogin();
				}
  			}
  		};
    	changeFragment(flex);
    }
    
    
    private void openLogin(){
    	AppLogin appLogin=new AppLogin() {
			@Override
			public void onGoHall() {
				// From the splash start, going to the hall opens HallHome; from the hall start the
				// activity only closes, returning to the caller.
				if(type.equals("-1")){
					Intent intent = new Intent(getActivity(), HallHome.class);
					startActivity(intent);
					finish();
				}else{
					finish();
				}
			}
			
			@Override
			public void onAccount() {
				openAccountLogin(null);
			}

			@Override
			public void onSinRegister(SinaUserInfo userInfo) {
				openSinaRegister(userInfo);
			}
			
			@Override
			public void onWxRegister(WxUserInfo userInfo) {
				openWxRegister(userInfo);
			}
			
			@Override
			public void onWebLoginSuccess() {
				// The callback may arrive after the fragment is detached, when getActivity() is
				// null and no intent can be built.
				if(getActivity() == null)
					return;
				if(type.equals("-1")){
					finish();
					Intent intent = new Intent(getActivity(), HallHome.class);
					startActivity(intent);
				}else{
					finish();
					if (nextClass != null) {
						Intent  intent=new Intent(getActivity(), nextClass);
						if (parentBundle!=null) {
				     		intent.putExtra("bundle", parentBundle);
				     	}
						startActivity(intent);
					}
				}
			}

			
		};
		changeFragment(appLogin);
    }
    
    
    private void openWxRegister(WxUserInfo userinfo){
    	WxRegister  register=new WxRegister(userinfo) {
			
			@Override
			public void onRegisterSuccess() {
				if(getActivity() == null)
					return;
				if(type.equals("-1")){
					finish();
					Intent intent = new Intent(getActivity(), HallHome.class);
					startActivity(intent);
				}else{
					finish();
					if (nextClass != null) {
						Intent  intent=new Intent(getActivity(), nextClass);
						if (parentBundle!=null) {
				     		intent.putExtra("bundle", parentBundle);
				     	}
						startActivity(intent);
					}
				}
			}
			
			@Override
			public void onRegisterFailure() {
				
			}
			
			@Override
			public void onRegisterCancel() {
				openLogin();
			}
		};
		changeFragment(register);
    }
    
    
    private void openSinaRegister(SinaUserInfo userInfo){
    	SinaRegister  register=new SinaRegister(userInfo) {
			
			@Override
			public void onRegisterSuccess() {
				if(getActivity() == null)
					return;
				if(type.equals("-1")){
					finish();
					Intent intent = new Intent(getActivity(), HallHome.class);
					startActivity(intent);
				}else{
					finish();
					if (nextClass != null) {
						Intent  intent=new Intent(getActivity(), nextClass);
						if (parentBundle!=null) {
				     		intent.putExtra("bundle", parentBundle);
				     	}
						startActivity(intent);
					}
				}
			}
			
			@Override
			public void onRegisterFailure() {
				
			}
			
			@Override
			public void onRegisterCancel() {
				openLogin();
			}
		};
		changeFragment(register);
    }
    
   
    private void openAccountLogin(String phone){
    
    	AccountLogin  accountLogin =new AccountLogin(phone) {
 			@Override
 			public void onAccountPer() {
 				openLogin();
 			}
 			
 			@Override
 			public void onAccountNext(String phone,int type) {
 				openAccountVerify(phone,type);
 			}
 	
 		};
 		changeFragment(accountLogin);
    }
    
    
    /**
     * A verify step that ends in onNext means the user is done in password mode, but in code mode
     * the phone goes on to registration.
     */
    private void openAccountVerify(String phone,int type){
    	AccountVerify accountVerify=new AccountVerify(phone,type) {
 			@Override
 			public void onPre(String phone) {
 				openAccountLogin(phone);
 			}
 			
 			@Override
 			public void onNext(String phone,int type) {
 				if (type==0) {
 					// AppEntry.this.type is the entry source string, distinct from the int
 					// parameter type.
 					if(AppEntry.this.type.equals("-1")){
 						finish();
 						Intent intent = new Intent(getActivity(), HallHome.class);
 						startActivity(intent);
 					}else{
 						finish();
 						if (nextClass != null) {
 							Intent  intent=new Intent(getActivity(), nextClass);
 							if (parentBundle!=null) {
 								intent.putExtra("bundle", parentBundle);
 							}
 							startActivity(intent);
 						}
 					}
				}else {
					openRegister(phone);
				}
 			}
 		};
 		changeFragment(accountVerify);
    }
    
    
   private void openRegister(String phone){
	
	   AccountRegister  accountRegister=new AccountRegister(phone) {
			@Override
			public void onRegisterSuccess(String phone) {
				if(getActivity() == null)
					return;
				if(type.equals("-1")){
					finish();
					Intent intent = new Intent(getActivity(), HallHome.class);
					startActivity(intent);
				}else{
					finish();
					if (nextClass != null) {
						Intent  intent=new Intent(getActivity(), nextClass);
						if (parentBundle!=null) {
							intent.putExtra("bundle", parentBundle);
						}
						startActivity(intent);
					}
				}
			}
			
			@Override
			public void onRegisterFailure() {
				
			}
			
			@Override
			public void onRegisterCancel() {
				openLogin();
			}
		};
		changeFragment(accountRegister);	
   }
   
   
    /**
     * Does nothing once the activity is finishing; replaces the container with tag "fragment" and
     * a fade, using commitAllowingStateLoss while paused because commit() is refused once state
     * may have been saved.
     */
    private void changeFragment(Fragment f) {
		if (!isFinishing()) {
			currentFragment=f;
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction().replace(R.id.app_fragment, f,"fragment").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			if (paused) {
				ft.commitAllowingStateLoss();
			} else {
				ft.commit();
			}
		}
	}


	/**
	 * Results are forwarded only when the current fragment is an AppLogin; any other type makes
	 * the cast throw and the result falls to the default handling.
	 */
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		if (currentFragment != null) {
			//返回的数据交给当前的登录fragment去处理
			try {
				AppLogin appLogin = (AppLogin)currentFragment;
			    if (appLogin != null) {
			    	appLogin.onActivityResult(requestCode, resultCode, data);	
				}else {
					super.onActivityResult(requestCode, resultCode, data);
				}
			}catch (Exception e) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);	
		}
	}
	
}
