/*
 * Collects a nickname, password and avatar for a new account and sends them, with device details,
 * in one multipart request. The outcome is reported through onRegisterSuccess or
 * onRegisterFailure, and cancelling goes to onRegisterCancel. Tapping the head image opens a popup
 * whose choice starts PicClip with request code 3; the returned picture is shown and kept in the
 * image's tag, which register later reads. If no picture file was chosen, a default head image is
 * written to the file cache and sent instead. Error banners and the one-time blurred overlay work
 * as in the phone-number step.
 */
package com.ixdemex.view.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpCaseManager;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.BlurUtils;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.pic.OnClipResult;
import com.ixdemex.view.pic.PicAdapter;
import com.ixdemex.view.pic.PicClip;
import com.ixdemex.view.pic.PicPopup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

public abstract class AccountRegister extends Fragment{
	
	private View rootView = null;
	private View rootLayout = null;
	private View overlayLayout = null;
	private Drawable overlayBackground = null;
	private Bitmap scaled = null;
	
	private EditText userText = null;
	private EditText passwordText = null;
	private EditText confirmText = null;
	private RelativeLayout loadLayout = null;
	private TextView errorText = null;
	private ImageView headImg = null;
	private ImageView headFlag = null;
	/**
	 * Message code the timer task posts so the handler hides the banner on its own thread.
	 */
	private final int MSG_HIDE_ERROR = 1;
	private Animation animErrOpen = null;
	private Animation animErrClose = null;
	/**
	 * The latest error's timer; clearError cancels it before scheduling a new one.
	 */
	private Timer timer = null;
	Loading loading = null;
	private Boolean fuzzyLoad = false;
	/**
	 * Sent to the server as the account "code" and passed back through onRegisterSuccess.
	 */
	private String phoneNum = null;

	public AccountRegister(String phoneNum) {
		super();
		this.phoneNum = phoneNum;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.login_register, container,false);
		init();
		return rootView;
	}
	
	private void init(){
		animErrOpen = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in);
		animErrClose = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out);
		
		loadLayout = (RelativeLayout)rootView.findViewById(R.id.load_layout);
		userText = (EditText)rootView.findViewById(R.id.user);
		passwordText = (EditText)rootView.findViewById(R.id.password);
		confirmText = (EditText)rootView.findViewById(R.id.confirm);
		errorText = (TextView)rootView.findViewById(R.id.err);
		
		rootLayout = rootView.findViewById(R.id.over_root);
		rootLayout.getViewTreeObserver().addOnPreDrawListener(onPreDraw);
		overlayLayout = rootView.findViewById(R.id.overlayLayout);
		// Reads the theme's windowBackground drawable as the backdrop for the blur; the TypedArray
		// is recycled right after.
		int[] attrs = new int[] { android.R.attr.windowBackground };
		TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, outValue, true);
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
		overlayBackground = a.getDrawable(0);
		a.recycle();
		
		Button register = (Button)rootView.findViewById(R.id.register);
		register.setOnClickListener(onRegister);
		
		TextView cancel = (TextView)rootView.findViewById(R.id.cancel);
		cancel.setOnClickListener(onCancel);
		
		// The head image also stores data: its tag holds the chosen PicAdapter, which register
		// reads to find the file to upload.
		headImg = (ImageView)rootView.findViewById(R.id.head);
		headImg.setOnClickListener(onHead);
		
		// The flag icon is hidden once a picture has been set on the head.
		headFlag = (ImageView)rootView.findViewById(R.id.flag);
	}
	
	View.OnClickListener onHead = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			openClip();
		}
	};
	
	//裁剪图片结果回调
	OnClipResult onClipResult = new OnClipResult() {
		@Override
		public void onSuccess(PicAdapter pic) {
			// Shows the clipped file and stores the PicAdapter in the head's tag, the same steps
			// onActivityResult takes; on failure the current head stays as it is.
			File f = new File(pic.getLocalDir(), pic.getLocalName());
			headImg.setImageURI(Uri.fromFile(f));
			headImg.setTag(pic);
			headFlag.setVisibility(View.GONE);
		}

		@Override
		public void onFailure() {
		}
	};
	
	//弹出 头像选择提示框
	private void openClip() {
		// The photograph choice calls camera and the local choice calls localCamera; cancel does
		// nothing.
		PicPopup.OnResult onResult = new PicPopup.OnResult() {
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
		};
		PicPopup.builder(getActivity()).setOnResultListener(onResult).show();
	}
	
	private void localCamera() {
		Intent intent = new Intent(getActivity(), PicClip.class);
		PicAdapter pic = new PicAdapter();
		// Mode "1" here and "0" in camera is the only difference between the two launches; both
		// use request code 3, so onActivityResult handles them the same way.
		pic.setMode("1");
		intent.putExtra("pic", pic);
		startActivityForResult(intent, 3);
	}
	
	private void camera() {
		Intent intent = new Intent(getActivity(), PicClip.class);
		PicAdapter pic = new PicAdapter();
		pic.setMode("0");
		intent.putExtra("pic", pic);
		startActivityForResult(intent, 3);
	}
	
	//获取裁剪图片结果信息
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with request code 3 and a non-null "pic" extra changes the head;
		// anything else keeps the earlier picture.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 3 && data!=null) {
				PicAdapter pic = (PicAdapter)data.getSerializableExtra("pic");
				if(pic != null){
					File f = new File(pic.getLocalDir(), pic.getLocalName());
					headImg.setImageURI(Uri.fromFile(f));
					headImg.setTag(pic);
					headFlag.setVisibility(View.GONE);
				}
			}
		}
	}

	
	View.OnClickListener onRegister = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The fields are read as typed, without trimming, so a nickname made only of spaces
			// passes the empty check.
			String user = userText.getText().toString();
			String password = passwordText.getText().toString();
			String confirm = confirmText.getText().toString();
			register(user,password,confirm);
		}
	};
	
	
	View.OnClickListener onCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onRegisterCancel();
		}
	};
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_HIDE_ERROR){
				hideError();
			}
		}
	};
	
	//注册
	private void register(String user,String password,String confirm){
		// Checks run in order and stop at the first failure, so an empty name is reported even if
		// the passwords also differ; the confirmation must equal the password exactly.
		if(user == null || user.length() == 0){
			showError("请输入您的用户名");
		}else if(password == null || password.length() == 0){
			showError("请输入您的密码");
		}else if(confirm == null || confirm.length() == 0){
			showError("请输入确认密码");
		}else if(!confirm.equals(password)){
			showError("密码和确认密码不一致");
		}else{
			String deviceType = Build.MANUFACTURER;
			String osVersion = Build.VERSION.RELEASE ;
			String sysType = "android";
			
			String fileDir = "";
			String fileName = "";
			// A null tag means no picture was picked, so both path parts stay empty.
			PicAdapter pic = (PicAdapter)headImg.getTag();
			if(pic != null){
				fileDir = pic.getLocalDir();
				fileName = pic.getLocalName();
			}
			if(loading == null){
				loading = new Loading(getActivity());
			}
			loading.show(loadLayout, "注册中...");
			//封装上传文件参数
			RequestParams params = new RequestParams();
			File myfile = new File(fileDir+"/"+fileName);
			// The empty checks are needed because with no picture the path is ""+"/"+"" = "/",
			// which exists, so exists() alone would not trigger the default. The fallback decodes
			// the bundled head image and writes it as a PNG with a random UUID name in the file
			// cache.
			if(!myfile.exists()||fileDir==null||fileDir.length()==0||fileName==null||fileName.length()==0){
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.an_user_head);
				fileDir = LocalPath.getLocalDir("/fileCache");
				fileName = UUID.randomUUID().toString() + ".png";
				String defFile = fileDir+"/"+fileName;
				FileOutputStream out;
				try {
					out = new FileOutputStream(defFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); 
					out.close();
					// If writing fails, myfile still points at the missing path, and the
					// FileNotFoundException from the put below is only printed.
					myfile = new File(defFile);
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
			try {
				params.put("files",myfile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			params.put("code", phoneNum);
			params.put("password", password);  
			params.put("type", "0");
			//获取cid标记
			params.put("clientId", SystemUtil.readPreferences("pushClient", "clientId"));
			params.put("sysType", sysType);
			params.put("systemVersion", osVersion);
			params.put("phoneType", deviceType);
			// Sent as width*height in pixels, for example "1080*1920".
			params.put("phoneDpi", getPix());
			params.put("nickName", user);
			AsyncHttpClient asyncHttp = new AsyncHttpClient();
			// 30000 ms, that is a 30-second request timeout.
			asyncHttp.setTimeout(30000);
			asyncHttp.post(AsyHttpCaseManager.getHost()+ "/customserInfoController.do?saveRegister", params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONObject response) {
					loading.hide();
					// A success flag alone is not enough: initUser must also store the user,
					// otherwise the server's msg is toasted. Toasts are skipped once the fragment
					// is detached.
					if(response.optBoolean("success")){
						if(initUser(response)){
							onRegisterSuccess(phoneNum);
						}else if(getActivity() != null){
							Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT).show();
						}
					}else if(getActivity() != null){
						Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onFailure(Throwable throwable, JSONObject errorResponse) {
					// A failed request only hides the loading view and calls onRegisterFailure; no
					// message is shown here.
					loading.hide();
					onRegisterFailure();
				}
			});
		}
	}
	
	/**
	 * Copies id, login phone, head id, nickname, mobile phone and login type into AccountService,
	 * sets the state to "1" and returns true. A null response or a false success returns false. An
	 * exception while storing is swallowed, and the result keeps whatever value was already set.
	 */
	private Boolean initUser(JSONObject response){
		Boolean result = false;
		if(response == null){
			result = false;
		}else{
			try{
				Boolean success = response.optBoolean("success");
				if (success) {
					result = true;
					AccountService.setUserId(response.optString("id"));
					AccountService.setCode(response.optString("login_phone"));
					AccountService.setHeaderurl(response.optString("userHeadId"));
					AccountService.setName(response.optString("nickname"));
					AccountService.setPhone(response.optString("mobilePhone"));
					AccountService.setType(response.optString("login_type"));
					AccountService.setState("1");
				}else{
					Toast.makeText(getActivity(), response.optString("msg"), 1000).show();
				}
			}catch(Exception e){
				
			}
		}
		return result;
	}
	
	//获取屏幕分辩率
	private String getPix(){
		// Reads the default display's metrics through the activity, so the fragment must be
		// attached.
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
		return String.valueOf(dm.widthPixels)+"*"+String.valueOf(dm.heightPixels);
	}
	//显示错误信息
	private void showError(String msg){
		// Each call restarts the three-second hide through clearError.
		errorText.setText(msg);
		errorText.setVisibility(View.VISIBLE);
		errorText.startAnimation(animErrOpen);
		clearError();
	}
	//隐藏错误信息
	private void hideError(){
		errorText.startAnimation(animErrClose);
		errorText.setVisibility(View.GONE);
	}
	//清除错误信息
	private void clearError(){
		// Each error gets a fresh Timer and cancels the previous one, so only the newest banner's
		// hide fires; the task cancels its own timer after posting, which ends that timer's
		// thread.
		final Timer newTimer = new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				Message msg = Message.obtain(handler, MSG_HIDE_ERROR, null);
				msg.sendToTarget();
				newTimer.cancel();
			}
		};
		if(timer != null)timer.cancel();
		timer = newTimer;
		timer.schedule(task, 3000);
	}
	
	//背景模糊加载
	ViewTreeObserver.OnPreDrawListener onPreDraw = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			// Returning true lets drawing continue; the listener stays registered, so fuzzyLoad
			// limits the blur to the first pass.
			setBlurImage(rootLayout);
			return true;
		}
    };
    
    private void setBlurImage(View view){
		if(!fuzzyLoad){
	  		fuzzyLoad = true;
			scaled = null;
			// Relies on the measured size, which is ready by pre-draw; the view is drawn over
			// overlayBackground, blurred and set as the overlay's background.
			scaled = BlurUtils.drawViewToBitmap(scaled, view, view.getMeasuredWidth(), view.getMeasuredHeight(), 5, overlayBackground);
			Bitmap blured = BlurUtils.apply(getActivity(), scaled, 15);
			overlayLayout.setBackgroundDrawable(new BitmapDrawable(blured));
			// easyOut(1,0,1,1) makes t 0, so the result is 1*(0+1)+0 = 1 and the overlay is fully
			// opaque.
			ViewHelper.setAlpha(overlayLayout, easyOut(1,0,1,1));
		}
    }
    
    private float easyOut(float t, float b, float c, float d){
	    // Cubic ease-out from b at t=0 to b+c at t=d.
	    return c*((t=t/d-1)*t*t + 1) + b;
	}
	//注册成功回调方法
	public abstract void onRegisterSuccess(String phoneNum);
	//注册失败回调方法
	public abstract void onRegisterFailure();
	//取消注册回调方法
	public abstract void onRegisterCancel();
}
