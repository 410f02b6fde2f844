/*
 * Builds a second login step for one phone number: type 0 asks for a password, and any other type
 * asks for a six-character verification code and shows a resend button. Next checks the input
 * locally, then posts it through AsyHttpReqPackage. On success it either stores the account fields
 * or checks the server's valid flag, then removes its inflated view from the host layout and calls
 * the abstract onNext. Errors appear in a text view that a Timer hides three seconds later through
 * the handler, and the first pre-draw paints a blurred snapshot behind an overlay. Callers must
 * pass an Activity context and call show before any button is used.
 */
package com.ixdemex.view.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.view.ViewHelper;
import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.BlurUtils;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PhoneVerification {
	
	private Context context=null;
	private View view = null;
	private RelativeLayout parent=null;
	private RelativeLayout loadLayout=null;
	
	private EditText verificationText=null;
	private TextView errorText=null;
	/**
	 * Message code posted by the timer task and matched in handler to hide the error view.
	 */
	private final int MSG_HIDE_ERROR = 1;
	
	private String phoneNum=null;
	/**
	 * 0 selects the password flow; any other value selects the code flow, both in init and in
	 * onNext.
	 */
	private int type=0;
	
	private Animation animErrOpen=null;
	private Animation animErrClose=null;
	
	private View rootLayout=null;
	private View overlayLayout = null;
	private Drawable overlayBackground=null;
	private Bitmap scaled=null;
	
	/**
	 * Pending error-hide timer; read and replaced under a lock on this instance because the timer
	 * thread also clears it.
	 */
	private Timer timer=null;	
	Loading loading=null;
	/**
	 * Set on the first pre-draw so the blur is built once, although the listener stays registered
	 * and runs before each draw.
	 */
	private Boolean fuzzyLoad=false;

	public PhoneVerification(Context context,String phoneNum,int type){
		this.context = context;
		this.phoneNum=phoneNum;
		this.type = type;
		init();
	}
	
	private void init(){
		this.animErrOpen = AnimationUtils.loadAnimation(this.context,R.anim.push_top_in);
		this.animErrClose= AnimationUtils.loadAnimation(this.context,R.anim.push_down_out);
		view=LayoutInflater.from(context).inflate(R.layout.login_phone_verification,null);
		
		loadLayout = (RelativeLayout) view.findViewById(R.id.load_layout);
		verificationText=(EditText) view.findViewById(R.id.phone_verification);
		rootLayout = view.findViewById(R.id.over_root);
		// The blur needs measured sizes, so it is deferred to the first pre-draw instead of being
		// built here.
		rootLayout.getViewTreeObserver().addOnPreDrawListener(onPreDraw);
		overlayLayout = view.findViewById(R.id.overlayLayout);
		
		// Resolves the theme's windowBackground to a resource id and loads it as a drawable;
		// setBlurImage paints it under the snapshot, and recycle releases the TypedArray.
		int[] attrs = new int[] { android.R.attr.windowBackground };
		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.windowBackground,outValue, true);
		TypedArray style = context.getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
		overlayBackground = style.getDrawable(0);
		style.recycle();
		
		errorText = (TextView) view.findViewById(R.id.err);
		Button repButton = (Button) view.findViewById(R.id.step_rep);
		repButton.setOnClickListener(onRep);
		Button preButton = (Button) view.findViewById(R.id.step_pre);
		preButton.setOnClickListener(onPre);
		Button nextButton = (Button) view.findViewById(R.id.step_next);
		nextButton.setOnClickListener(onNext);
		// The password flow hides resend and masks the input, while the code flow shows a phone
		// keypad.
		if(type==0){
			repButton.setVisibility(View.GONE);
			verificationText.setHint("请输入您的密码");
			verificationText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			repButton.setVisibility(View.VISIBLE);
			verificationText.setHint("请输入您的验证码");
			verificationText.setInputType(InputType.TYPE_CLASS_PHONE);
		}
		
		// Called only to store screen size preferences; it also requires the context to be an
		// Activity, or the cast throws.
		getOSDefaultDisplay(context);
	}

	
	/**
	 * Posts the phone number, password and device details to the login endpoint while the loader
	 * covers loadLayout; the callback hides the loader before any other check.
	 */
	private void verifyPassword(String password){
		String deviceType=Build.MANUFACTURER;
		String osVersion=Build.VERSION.RELEASE;		
		String sysType="android";
		
		if(loading==null){
			loading = new Loading(context);
		}
		loading.show(loadLayout, "验证中...");
		new AsyHttpReqPackage() {
			
			@Override
			public void onResponse(AsyHttpMessage msg) {
				loading.hide();
				// A null body shows nothing; code 0 sends the body to initUser, and any other code
				// toasts the server message.
				if(msg.getData()!=null){
					if(msg.getCode()==0){
						Toast.makeText(context, msg.getData(), 1000).show();
						if(initUser(msg.getData())){
							// The view is taken off the host layout before the subclass gets
							// control; parent is only set by show, so show must have run.
							parent.removeView(view);
							onNext(phoneNum,type);
						}						
					}else{
						Toast.makeText(context, msg.getMsg(), 1000).show();
					}
				}				
			}
		}.setUrl("/customserInfoController.do?login")
		 .addParam("code",phoneNum)
		 .addParam("password", password) 
		 .addParam("type","0")
		 .addParam("clientId", SystemUtil.readPreferences("pushClient", "clientId"))
		 .addParam("sysType", sysType)
		 .addParam("systemVersion", osVersion)
		 .addParam("phoneType", deviceType)
		 .addParam("phoneDpi", getPix()).commit();
		 
	}
	
	/**
	 * Sends the phone number and entered code to the code-check endpoint; success additionally
	 * needs valid to confirm both JSON flags.
	 */
	private void verifyValid(String verification){
		if(loading==null){
			loading = new Loading(context);
		}
		loading.show(loadLayout, "验证中...");
		new AsyHttpReqPackage() {
			
			@Override
			public void onResponse(AsyHttpMessage msg) {
				loading.hide();
				if(msg.getData()!=null){
					if(msg.getCode()==0){
						Boolean valid=valid(msg.getData());
						if(valid){
							parent.removeView(view);
							onNext(phoneNum,type);
						}
					}else{
						Toast.makeText(context, msg.getMsg(), 1000).show();
					}
				}				
			}
		}.setUrl("/customserInfoController.do?validPhoneCode")
		 .addParam("code",phoneNum)
		 .addParam("validCode", verification).commit();
	}
	
	/**
	 * Both success and valid must be true; optBoolean reads a missing key as false, so {} fails
	 * and toasts an empty msg. Malformed JSON is only printed and yields false.
	 */
	private Boolean valid(String data){
		Boolean result=false;
		if(data!=null&&data.length()!=0){
			try {
				JSONObject jData = new JSONObject(data);
				Boolean success = jData.optBoolean("success");
				Boolean exist = jData.optBoolean("valid");
				if(success&&exist){
					result=true;
				}else{
					Toast.makeText(context, jData.optString("msg"), 1000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * On success, copies the login fields into AccountService and sets state "1"; login_type comes
	 * from the server here.
	 */
	private Boolean initUser(String data){
		Boolean result=false;
		if(data!=null&&data.length()!=0){
			try {
				JSONObject jData = new JSONObject(data);
				Boolean success = jData.optBoolean("success");
				if(success){
					result=true;
					AccountService.setUserId(jData.optString("id"));
					AccountService.setCode(jData.optString("login_phone"));
					AccountService.setHeaderurl(jData.optString("userHeadId"));
					AccountService.setName(jData.optString("nickname"));
					AccountService.setPhone(jData.optString("mobilePhone"));
					AccountService.setType(jData.optString("login_type"));
					AccountService.setState("1");
				}else{
					Toast.makeText(context, jData.optString("msg"), 1000).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	// -2: empty input, -1: verification code is not 6 characters, 0: ok
	private int verificationPhone(String verifi){
		if(verifi==null||verifi.length()==0){
			return -2;
		}else if(verifi.length()!=6&&type!=0){
			return -1;
		}
		return 0;
	}
	
	
	/**
	 * Reports width*height of the default display, such as "1080*1920", as the phoneDpi parameter.
	 */
	private String getPix() {

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return String.valueOf(dm.widthPixels) + "*" + String.valueOf(dm.heightPixels);

    }

    /**
     * Stores width, height and twice the height as strings; a 1920-pixel height stores "1920" and
     * "3840.0", since the doubled value is a double.
     */
    private String getOSDefaultDisplay(Context ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
        SystemUtil.writePreferences("Screen", "Screen_width", String.valueOf(dm.widthPixels));
        SystemUtil.writePreferences("Screen", "Screen_hight_std", String.valueOf(dm.heightPixels));
        SystemUtil.writePreferences("Screen", "Screen_hight", String.valueOf((dm.heightPixels*2.0)));
        return dm.widthPixels + "*" + dm.heightPixels;
    }
	
	private void showError(String msg){
		errorText.setText(msg);
		errorText.setVisibility(View.VISIBLE);
		errorText.startAnimation(animErrOpen);
		// Each shown error restarts the three-second hide countdown.
		clearError();
	}
	
	private void hideError(){
    	errorText.startAnimation(animErrClose);
		errorText.setVisibility(View.GONE);
	}
	
	private void clearError(){
		// Each call uses a fresh Timer, so cancelling the previous one cannot affect the new task.
		final Timer newTimer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				Message msg = Message.obtain(handler,MSG_HIDE_ERROR, null);
				msg.sendToTarget();
				// The task cancels its own timer and clears the field only if no newer timer has
				// replaced it meanwhile.
				synchronized (PhoneVerification.this) {
					newTimer.cancel();
					if(timer==newTimer){
						timer=null;
					}
				}
			}
		};
		// Cancelling the old timer drops its hide if it has not run yet, so a second error shown 2
		// s after the first stays visible for a full 3 s.
		synchronized (this) {
			if(timer!=null){
				timer.cancel();
			}
			timer = newTimer;
		}
		newTimer.schedule(task,3000);
	}
	
	View.OnClickListener onRep = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(loading==null){
				loading = new Loading(context);
			}
			loading.show(loadLayout, "发送中...");
			new AsyHttpReqPackage(){
				
				@Override
				public void onResponse(AsyHttpMessage msg) {
					loading.hide();	
					// Only a non-zero code with a body is reported; success shows nothing beyond
					// hiding the loader.
					if(msg.getData()!=null&&msg.getCode()!=0){
						Toast.makeText(context,msg.getMsg(), 1000).show();
					}					
				}	
			}.setUrl("/customserInfoController.do?register")
			.addParam("code", phoneNum)
			.addParam("type", "0").commit();
		}
	};
	
	View.OnClickListener onPre = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			parent.removeView(view);
			onPre(phoneNum);
		}
	};
	
	/**
	 * Maps the verificationPhone result to an error text or to the network check for the current
	 * type.
	 */
	View.OnClickListener onNext = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			String verifi=verificationText.getText().toString();
			int check=verificationPhone(verifi);
			switch (check) {
			case -2:
				if(type==0){
					showError("请输入您的密码");
				}else{
					showError("请输入您的验证码");
				}				
				break;
			case -1:
				showError("无效验证码");
				break;
			case 0:
				if(type==0){
					verifyPassword(verifi);
				}else{
					verifyValid(verifi);
				}				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so construction must
	 * happen on the UI thread for hideError to touch views there.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
				case MSG_HIDE_ERROR:
					hideError();
				break;
			}
		}
	};
	
	/**
	 * Attaches the inflated view to the host layout and makes the layout visible; this also sets
	 * parent for later removal.
	 */
	public void show(RelativeLayout layout){
		parent  = layout;
		parent.setVisibility(View.VISIBLE);
		parent.addView(view);
	}
	
	/**
	 * Returning true lets each draw proceed; the blur work itself is guarded by fuzzyLoad.
	 */
	ViewTreeObserver.OnPreDrawListener onPreDraw = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			setBlurImage(rootLayout);
			return true;
		}
	};
	
	private void setBlurImage(View view) {

		if (!fuzzyLoad) {
			fuzzyLoad = true;
			scaled = null;
			// Draws the measured view over overlayBackground into a bitmap, then blurs it with the
			// helper's parameters.
			scaled = BlurUtils.drawViewToBitmap(scaled, view, view.getMeasuredWidth(), view.getMeasuredHeight(), 5, overlayBackground);
			Bitmap blured = BlurUtils.apply(context, scaled, 15);
			overlayLayout.setBackgroundDrawable(new BitmapDrawable(blured));
			// easyOut(1, 0, 1, 1) computes t = 0, then 1 * (0 + 1) + 0 = 1, so the overlay is
			// shown fully opaque.
			ViewHelper.setAlpha(overlayLayout, easyOut(1f, 0f, 1f, 1f));
		}
	}
	
    // cubic ease-out
    private float easyOut(float t, float b, float c, float d) {
        // t is rescaled to t/d - 1 in place; at t = d the result is b + c, and at t = 0 it is b.
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }
	
	/**
	 * Called after a successful check with the view already removed; type is passed back
	 * unchanged.
	 */
	public abstract void onNext(String phone,int type);
	
	/**
	 * Called when the back control is pressed, after the view is removed.
	 */
	public abstract void onPre(String phone);
}
