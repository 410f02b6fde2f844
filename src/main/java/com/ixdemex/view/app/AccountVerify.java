/*
 * Shows the second step of phone login, asking either for a password (type 0) or for a
 * six-character verification code (any other type), and reports the outcome through the abstract
 * onNext and onPre callbacks supplied by the host. Tapping next checks the input locally in
 * verificationPhone, then checks the password through LoginService or posts the code to the
 * server; on success onNext receives the same phone and type. Errors appear in errorText and are
 * hidden three seconds later by a Timer that posts to the handler. On the first pre-draw pass the
 * root layout is drawn to a bitmap, blurred and set as the overlay background.
 */
package com.ixdemex.view.app;

import android.annotation.SuppressLint;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixdemex.service.LoginService;
import com.ixdemex.utils.BlurUtils;
import com.ixdemex.view.loading.Loading;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountVerify extends Fragment {
	/**
	 * What code the handler matches to hide the error banner; the clearError timer task sends it.
	 */
	private final int MSG_HIDE_ERROR=1;
	
	
	private View rootView,overlayLayout,rootLayout;
	
	private TextView errorText;
	private EditText verificationText;
	private RelativeLayout loadLayout;
	
	private Animation animErrOpen=null,animErrClose=null;
	
	/**
	 * Theme window background, resolved in init and passed to BlurUtils as the backdrop when the
	 * root view is drawn into a bitmap.
	 */
	private Drawable overlayBackground;

	/**
	 * Pending hide-error timer; reads and writes synchronize on this fragment so a newer showError
	 * replaces an older timer instead of racing it.
	 */
	private Timer timer=null;
	
	private ViewTreeObserver.OnPreDrawListener onPreDraw;
	
	
	private String phoneNum;
	/**
	 * Only 0 is tested anywhere, so every other value behaves as code mode.
	 */
	private int type;//0代表密码，1代表验证码
	
	Loading loading=null;
	LoginService loginService;
	
	/**
	 * Becomes true after the first blur, because the pre-draw listener fires before every frame
	 * but the blur should be built once.
	 */
	private Boolean fuzzyLoad=false;
	private Bitmap scaled;
	
	
	public AccountVerify(String phoneNum,int type) {
		super();
		this.phoneNum = phoneNum;
		this.type=type;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView=inflater.inflate(R.layout.login_phone_verification, container,false);
		
		init();
		return rootView;
	}
	
	private void init(){
		animErrOpen=AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in);
		animErrClose=AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out);
		loadLayout=(RelativeLayout)rootView.findViewById(R.id.load_layout);
		verificationText=(EditText)rootView.findViewById(R.id.phone_verification);
		
		rootLayout=rootView.findViewById(R.id.over_root);
		// The listener is never removed; returning true lets each frame draw, and fuzzyLoad keeps
		// the blur from repeating.
		onPreDraw=new  ViewTreeObserver.OnPreDrawListener(){
			@Override
			public boolean onPreDraw() {
				setBlurImage(rootLayout);
				return true;
			}
		};
		rootLayout.getViewTreeObserver().addOnPreDrawListener(onPreDraw);
		overlayLayout=rootView.findViewById(R.id.overlayLayout);
		// windowBackground is resolved to a resource id first, then read back as a drawable
		// through a styled-attribute lookup; the TypedArray is recycled once the drawable is
		// taken.
		int[] attrs = { android.R.attr.windowBackground };
	    TypedValue outValue = new TypedValue();
	    getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, outValue, true);
	    TypedArray style = getActivity().getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
	    overlayBackground = style.getDrawable(0);
	    style.recycle();
		
		
		errorText=(TextView)rootView.findViewById(R.id.err);
		
		Button repButton=(Button)rootView.findViewById(R.id.step_rep);
		repButton.setOnClickListener(onRep);
		Button button=(Button)rootView.findViewById(R.id.step_pre);
		button.setOnClickListener(onPre);
		Button button1=(Button)rootView.findViewById(R.id.step_next);
		button1.setOnClickListener(onNext);
		
		// Password mode hides the resend button and masks input; code mode shows resend and uses a
		// phone keypad.
		if (type==0) {
			repButton.setVisibility(View.GONE);
			verificationText.setHint("请输入您的密码");
			verificationText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else {
			repButton.setVisibility(View.VISIBLE);
			verificationText.setHint("请输入您的验证码");
			verificationText.setInputType(InputType.TYPE_CLASS_PHONE);
		}
	}
	
	/**
	 * 校验普通登陆密码
	 * @param password
	 */
	private  void  verifyPassword(String password) {
		// One Loading instance is created lazily and shared by password, code and resend requests.
		if(loading==null){
			loading=new Loading(getActivity());
		}
		loading.show(loadLayout, "验证中...");
		// On success the spinner is hidden and onNext gets the unchanged phone and type; on
		// failure the server message goes to the error banner.
		loginService=new LoginService(getActivity()) {
			
			@Override
			public void onSuccess() {
				if (loading!=null) {
					loading.hide();
				}
				onNext(phoneNum,type);
			}
			
			@Override
			public void onFailure(String msg) {
				if (loading!=null) {
					loading.hide();
				}
				showError(msg);
			}
			
		}.setCodeAndType(phoneNum, "0").update(password);
	}
	
	
	/**
	 * 验证验证码
	 */
	private void verifyValid(String verification) {
		if(loading==null){
			loading=new Loading(getActivity());
		}
		loading.show(loadLayout, "验证中...");
		// The spinner is hidden first; a response with null data does nothing more, code 0 passes
		// the data to valid, and any other code shows a toast only while the fragment is still
		// attached.
		new AsyHttpReqPackage(){
			@Override
			public void onResponse(AsyHttpMessage message) {
				loading.hide();
				if (message.getData()!=null) {
					if (message.getCode()==0) {
						Boolean  valid=valid(message.getData());
						if (valid) {
							onNext(phoneNum,type);
						}
					}else if(getActivity() != null){
						Toast.makeText(getActivity(),message.getMsg(), 1000).show();
					}
				}
			}
		}.setUrl("/customserInfoController.do?validPhoneCode")
		 .addParam("code", phoneNum)
		 .addParam("validCode", verification)
		 .commit();	
	}
	
	
	/**
	 * Returns true only when the JSON has both success and valid set to true; optBoolean yields
	 * false for missing keys, so a partial reply shows its msg as a toast, while null, empty or
	 * malformed text returns false.
	 */
	private Boolean valid(String response) {	
		Boolean valid=false;
		if (response==null|| response.length()==0) {
			valid=false;
		} else {
			try{JSONObject jData=new JSONObject(response);
			    Boolean success=jData.optBoolean("success");
			    Boolean exist=jData.optBoolean("valid");
			    if (success&&exist) {
			    	valid=true;
				}else{
					Toast.makeText(getActivity(),jData.optString("msg"), 1000).show();
				}
			    }catch (JSONException e) {
				e.printStackTrace();
				}
		   }
		return valid;
	}
	
	
	/**
	 * On a successful reply copies the id, login phone, head image id, nickname, mobile phone and
	 * login type into AccountService and sets its state to "1"; otherwise toasts msg and returns
	 * false.
	 */
	private Boolean initUser(String response) {	
		Boolean valid=false;
		if (response==null|| response.length()==0) {
			valid=false;
		} else {
			try{JSONObject jData=new JSONObject(response);
			    Boolean success=jData.optBoolean("success");
			    if (success) {
			    	valid=true;
			    	AccountService.setUserId(jData.optString("id")); 
			    	AccountService.setCode(jData.optString("login_phone"));
			    	AccountService.setHeaderurl(jData.optString("userHeadId")); 
			    	AccountService.setName(jData.optString("nickname")); 
			    	AccountService.setPhone(jData.optString("mobilePhone")); 
			    	AccountService.setType(jData.optString("login_type"));
			    	AccountService.setState("1");
				}else{
					Toast.makeText(getActivity(),jData.optString("msg"), 1000).show();
				}
			    }catch (JSONException e) {
				e.printStackTrace();
				}
		   }
		return valid;
	}
	
	
	public abstract void onNext(String phone,int type);
	
	public abstract void onPre(String phone);
	
	
	/**
	 * Returns -2 for null or empty input, -1 when in code mode and the length is not 6, else 0;
	 * for example "12345" gives -1 in type 1 but 0 in type 0.
	 */
	private  int verificationPhone(String verificationString) {
		int result=0;
		if (verificationString==null||verificationString.length()==0) {
			result=-2;
		} else if (verificationString.length()!=6&&type!=0) {
			result=-1;
		}else {
			result=0;
		}
		return result;
	}
	
	
	/**
	 * Builds "width*height" from the default display, e.g. "1080*1920".
	 */
	private String getPix() {
		DisplayMetrics dm = new DisplayMetrics(); 
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return String.valueOf(dm.widthPixels)+"*"+String.valueOf(dm.heightPixels);
		}
	
	/**
	 * Resends the code by posting the phone with type "0"; a code-0 reply needs no further action,
	 * any other code shows the server message.
	 */
	Button.OnClickListener onRep=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(loading==null){
				loading=new Loading(getActivity());
			}
			loading.show(loadLayout, "发送中...");
			new AsyHttpReqPackage(){
				@Override
				public void onResponse(AsyHttpMessage message) {
				    loading.hide();
					if (message.getData()!=null) {
						if (message.getCode()==0) {
							
						}else if(getActivity() != null){
							Toast.makeText(getActivity(),message.getMsg(), 1000).show();
						}
					}
				}
			}.setUrl("/customserInfoController.do?register")
			 .addParam("code", phoneNum)
			 .addParam("type", "0")
			 .commit();	
		}
	};
	
	
	Button.OnClickListener  onPre=new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			onPre(phoneNum);
		}
	};
	
	
	/**
	 * Local check first: -2 and -1 map to banner messages, and only valid input reaches the
	 * network.
	 */
	Button.OnClickListener onNext=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String verifi=verificationText.getText().toString();
			int check=verificationPhone(verifi);
			if(check==-2){
				if (type==0) {
					showError("请输入您的密码");
				}else{
					showError("请输入您的验证码");
				}
			} else if (check==-1) {
				showError("无效验证码");
			}else {
				if (type==0) {
					verifyPassword(verifi);
				}else{
					verifyValid(verifi);
				}
			}
		}
	};
	
	
	/**
	 * Each call restarts the three-second hide timer through clearError.
	 */
	private void showError(String err) {
		errorText.setText(err);
		errorText.setVisibility(View.VISIBLE);
		errorText.startAnimation(animErrOpen);
		clearError();
	}
	
	
	private void hideError(){
		errorText.startAnimation(animErrClose);
		errorText.setVisibility(View.GONE);
	}
	
	
	/**
	 * A fresh Timer is made per call and any earlier one cancelled, so only the last error's
	 * countdown survives; the task posts to the handler because views must be touched on the UI
	 * thread, and it clears the field only if it still holds its own timer, leaving a newer one
	 * intact.
	 */
	private void clearError() {
		final Timer newTimer = new Timer();
		TimerTask timertask = new TimerTask(){
			public void run() {
				Message msg = Message.obtain(handler, MSG_HIDE_ERROR, null);
				msg.sendToTarget();
				synchronized (AccountVerify.this) {
					if (timer != null && timer == newTimer) {
						timer.cancel();
						timer = null;
					}
				}
			}
		};
		synchronized (this) {
			if (timer != null)
				timer.cancel();
			timer = newTimer;
			timer.schedule(timertask, 3000);
		}
	}
	
	
	/**
	 * Bound to the looper of the thread that constructs the fragment, where hideError runs.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_HIDE_ERROR) {
				hideError();
			}
		}
	};
	
	
	private void setBlurImage(View view){
		if (fuzzyLoad==false) {
			fuzzyLoad=true;
			scaled=null;
			// Uses the measured size, which is set by the time pre-draw fires.
			scaled=BlurUtils.drawViewToBitmap(scaled, view, view.getMeasuredWidth(), view.getMeasuredHeight(),5, overlayBackground);
			Bitmap blured=BlurUtils.apply(getActivity(), scaled, 15);
			overlayLayout.setBackgroundDrawable(new BitmapDrawable(blured));
			// easyOut(1, 0, 1, 1) gives t/d = 1, f = 0, so the alpha is 1.
			ViewHelper.setAlpha(overlayLayout, ( easyOut(1f, 0f, 1f, 1f) ));
		}
	}
	
	
	/**
	 * Cubic ease-out c*((t/d - 1)^3 + 1) + b; for t = 0.5, d = 1, c = 1, b = 0: f = -0.5, f^3 =
	 * -0.125, result 0.875.
	 */
	private float easyOut (float t,float b , float c, float d) {
		float f=(t /= d) - 1;
		return ( c*(f*f*f + 1) + b );
		}
	
	
}
