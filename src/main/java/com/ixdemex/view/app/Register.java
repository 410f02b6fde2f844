/*
 * Shows a registration form for a phone number that was chosen earlier: nickname, password,
 * confirmation and an optional head image picked through PicPopup and clipped in the PicClip
 * activity. Register checks the fields in order, shows the first failure in an error view that is
 * hidden three seconds later, and otherwise posts to the saveRegister endpoint. A successful JSON
 * body is copied into AccountService and onSuccess is called, while the cancel control calls
 * onFailure. It blurs a snapshot of its layout into an overlay on the first pre-draw, needs an
 * Activity context, and must be attached with show.
 */
package com.ixdemex.view.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.ixdemex.view.pic.OnClipResult;
import com.ixdemex.view.pic.PicAdapter;
import com.ixdemex.view.pic.PicClip;
import com.ixdemex.view.pic.PicPopup;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Register {
	
	private Context context=null;
	private View view = null;
	private RelativeLayout parent=null;
	private RelativeLayout loadLayout=null;
	
	private EditText userText=null;
	private EditText passwordText=null;
	private EditText confirmText=null;
	
	private ImageView headImg=null;
	private ImageView headFlag=null;
	
	private TextView errorText=null;
	/**
	 * Message code whose obj carries the Timer that posted it, so handler can tell stale hides
	 * from current ones.
	 */
	private final int MSG_HIDE_ERROR = 1;
	
	private String phoneNum=null;
	
	private Animation animErrOpen=null;
	private Animation animErrClose=null;
	
	private View rootLayout=null;
	private View overlayLayout = null;
	private Drawable overlayBackground=null;
	private Bitmap scaled=null;
	
	/**
	 * Current error-hide timer; handler compares it by identity with the timer carried in each
	 * message.
	 */
	private Timer timer=null;	
	Loading loading=null;
	private Boolean fuzzyLoad=false;

	public Register(Context context,String phoneNum){
		this.context = context;
		this.phoneNum=phoneNum;
		init();
	}
	
	private void init(){
		this.animErrOpen = AnimationUtils.loadAnimation(this.context,R.anim.push_top_in);
		this.animErrClose= AnimationUtils.loadAnimation(this.context,R.anim.push_down_out);
		view=LayoutInflater.from(context).inflate(R.layout.login_register,null);
		
		loadLayout = (RelativeLayout) view.findViewById(R.id.load_layout);
		userText = (EditText) view.findViewById(R.id.user);
		passwordText = (EditText) view.findViewById(R.id.password);
		confirmText = (EditText) view.findViewById(R.id.confirm);
		errorText = (TextView) view.findViewById(R.id.err);
		
		rootLayout = view.findViewById(R.id.over_root);
		// The blur is built on the first pre-draw, once the layout has measured sizes.
		rootLayout.getViewTreeObserver().addOnPreDrawListener(onPreDraw);
		overlayLayout = view.findViewById(R.id.overlayLayout);
		
		// Loads the theme's windowBackground drawable, used as the backdrop when snapshotting the
		// view for the blur.
		int[] attrs = new int[] { android.R.attr.windowBackground };
		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.windowBackground,outValue, true);
		TypedArray style = context.getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
		overlayBackground = style.getDrawable(0);
		style.recycle();
		
		Button regButton = (Button) view.findViewById(R.id.register);
		regButton.setOnClickListener(onRegister);
		
		TextView cancelButton = (TextView) view.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(onCancel);
		
		headImg = (ImageView) view.findViewById(R.id.head);
		headImg.setOnClickListener(onHead);
		headFlag = (ImageView) view.findViewById(R.id.flag);
	}
	
	/**
	 * Offers photograph or local pick; both open PicClip, and cancelling the popup leaves the head
	 * image unchanged.
	 */
	private void openClip(){
		PicPopup.builder(this.context).setOnResultListener(new PicPopup.OnResult() {
			
			@Override
			public void onPhotograph() {
				camera();
			}
			
			@Override
			public void onLocal() {
				localCamera();
			}
			
			@Override
			public void onCancel() {
				
			}
		}).show();
	}
	
	/**
	 * Opens PicClip in mode "1" with the same clip callback as the camera path.
	 */
	private void localCamera(){
		Intent intent = new Intent(context,PicClip.class);
		PicAdapter adapter = new PicAdapter();
		adapter.setMode("1");
		adapter.setOnResult(onClipResult);
		intent.putExtra("pic", adapter);
		context.startActivity(intent);
	}	
	
	private void camera(){
		Intent intent = new Intent(context,PicClip.class);
		PicAdapter adapter = new PicAdapter();
		// The camera path registers onClipResult too, so a successful clip replaces the head image.
		adapter.setMode("0");
		adapter.setOnResult(onClipResult);
		intent.putExtra("pic", adapter);
		context.startActivity(intent);
	}
	
	View.OnClickListener onHead = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			openClip();
		}
	};
	
	/**
	 * Shared result callback for both picture sources; a failure leaves the current head image and
	 * flag as they are.
	 */
	OnClipResult onClipResult = new OnClipResult() {
		
		@Override
		public void onSuccess(PicAdapter pic) {
			File file = new File(pic.getLocalDir(),pic.getLocalName());
			headImg.setImageURI(Uri.fromFile(file));
			// Keeps the clip result on the image view's tag and hides the flag once a picture is
			// set.
			headImg.setTag(pic);	
			headFlag.setVisibility(View.GONE);
		}
		
		@Override
		public void onFailure() {
			
		}
	};  
	
	View.OnClickListener onRegister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String user=userText.getText().toString();
			String password=passwordText.getText().toString();
			String confirm=confirmText.getText().toString();
			
			register(user,password,confirm);     		
		}
	};
	
	View.OnClickListener onCancel = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			onFailure();
		}
	};
	
	/**
	 * Checks run in order and only the first failure is shown; for example user "a", password "x"
	 * and confirm "" shows the confirm message, and a confirm of "X" reports a mismatch because
	 * equals is case-sensitive.
	 */
	private void register(String user,String password,String confirm){
		if(user==null||user.length()==0){
			showError("请输入您的用户名");
		}else if(password==null||password.length()==0){
			showError("请输入您的密码");
		}else if(confirm==null||confirm.length()==0){
			showError("请输入确认密码");
		}else if(!confirm.equals(password)){
			showError("密码和确认密码不一致");
		}else{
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
					if(msg.getData()!=null){
						// A null body shows nothing; code 0 stores the account via initUser before
						// onSuccess, and any other code toasts the server message.
						if(msg.getCode()==0){
							Toast.makeText(context, msg.getData(), 1000).show();
							if(initUser(msg.getData())){
								onSuccess(phoneNum);
							}						
						}else{
							Toast.makeText(context, msg.getMsg(), 1000).show();
						}
					}				
				}
			}.setUrl("/customserInfoController.do?saveRegister")
			 .addParam("code",phoneNum)
			 .addParam("password", password) 
			 .addParam("type","0")
			 .addParam("clientId", SystemUtil.readPreferences("pushClient", "clientId"))
			 .addParam("sysType", sysType)
			 .addParam("systemVersion", osVersion)
			 .addParam("phoneType", deviceType)
			 .addParam("phoneDpi", getPix())
			 .addParam("nickName", user).commit();
		}
	}
	
	/**
	 * Same parsing as the login step, except the account type is always stored as "0" instead of
	 * being read from the body.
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
					AccountService.setType("0");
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
	
	private String getPix() {

        // The cast requires an Activity context; the result looks like "1080*1920".
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return String.valueOf(dm.widthPixels) + "*" + String.valueOf(dm.heightPixels);

    }
	
	private void showError(String msg){
		errorText.setText(msg);
		errorText.setVisibility(View.VISIBLE);
		errorText.startAnimation(animErrOpen);
		clearError();
	}
	
	private void hideError(){
    	errorText.startAnimation(animErrClose);
		errorText.setVisibility(View.GONE);
	}
	
	private void clearError(){
		// The task sends its own Timer as msg.obj; the handler, on the UI thread, decides whether
		// the hide still applies.
		final Timer newTimer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				Message msg = Message.obtain(handler,MSG_HIDE_ERROR, newTimer);
				msg.sendToTarget();
			}
		};
		// Cancelling the previous timer stops a pending hide that has not yet fired; one already
		// queued is filtered in handler.
		if(timer!=null){
			timer.cancel();
		}
		timer = newTimer;
		timer.schedule(task,3000);
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
				case MSG_HIDE_ERROR:
					// A message from a replaced timer carries an old Timer, so it is ignored; for
					// errors at 0 s and 2 s, only the 5 s hide runs.
					if(msg.obj==timer&&timer!=null){
						hideError();
						timer.cancel();
						timer=null;
					}
				break;
			}
		}
	};
	
	public void show(RelativeLayout layout){
		parent  = layout;
		parent.setVisibility(View.VISIBLE);
		parent.addView(view);
	}
	
	ViewTreeObserver.OnPreDrawListener onPreDraw = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			setBlurImage(rootLayout);
			return true;
		}
	};
	
	private void setBlurImage(View view) {

		// fuzzyLoad limits the snapshot and blur to the first pre-draw, even though the listener
		// keeps firing.
		if (!fuzzyLoad) {
			fuzzyLoad = true;
			scaled = null;
			scaled = BlurUtils.drawViewToBitmap(scaled, view, view.getMeasuredWidth(), view.getMeasuredHeight(), 5, overlayBackground);
			Bitmap blured = BlurUtils.apply(context, scaled, 15);
			overlayLayout.setBackgroundDrawable(new BitmapDrawable(blured));
			// With t = d = 1, easyOut returns 1, so the overlay alpha is set to fully opaque.
			ViewHelper.setAlpha(overlayLayout, easyOut(1f, 0f, 1f, 1f));
		}
	}
	
    // cubic ease-out
    private float easyOut(float t, float b, float c, float d) {
        // Cubic ease-out: t becomes t/d - 1, so t = 0 gives b and t = d gives b + c.
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }
	
	
	/**
	 * Called only after initUser has stored the account; the phone number from the constructor is
	 * passed back.
	 */
	public abstract void onSuccess(String phone);
	
	/**
	 * Called from the cancel control without any network call.
	 */
	public abstract void onFailure();
}
