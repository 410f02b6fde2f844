/*
 * Shows a registration form for a user who arrived through a social login, pre-filling the name
 * from the supplied WxUserInfo and downloading that user's head image. Tapping the head opens the
 * PicClip activity so the user can replace it. The headImg tag holds the current PicAdapter and
 * links the download, the picker result and the upload. On register, the name is checked, an image
 * file is ensured (the bundled default avatar is written to a cache file when none exists) and a
 * multipart form is posted; a successful reply is stored by initUser before the subclass's
 * onRegisterSuccess runs. Errors slide in and are hidden three seconds later, and a pre-draw
 * listener blurs the root layout once into the overlay.
 */
package com.ixdemex.view.app;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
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
import com.ixdemex.net.file.FileHttpMessage;
import com.ixdemex.net.file.FileHttpPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.BlurUtils;
import com.ixdemex.utils.LocalPath;
import com.ixdemex.utils.SystemUtil;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.pic.OnClipResult;
import com.ixdemex.view.pic.PicAdapter;
import com.ixdemex.view.pic.PicClip;
import com.ixdemex.view.pic.PicPopup;
import com.ixdemex.view.thumb.ThumbBitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Subclasses decide what happens after success, failure or cancel; the WxUserInfo passed in must
 * be non-null because initData reads its fields in onCreateView.
 */
@SuppressLint("HandlerLeak")
public abstract class WxRegister extends Fragment{
	/**
	 * The value the handler matches to run hideError.
	 */
	private final int MSG_HIDE_ERROR = 1;
	
	private View rootView;
	private View rootLayout;
	private ImageView headImg;
	private ImageView headFlag;
	private EditText userText;
	private EditText phoneText;
	private TextView errorText;
	private Animation animErrOpen = null;
	private Animation animErrClose = null;
	private Timer timer = null;
	Loading loading = null;
	private RelativeLayout loadLayout;
	/**
	 * Set on the first blur so later pre-draw callbacks, which fire on every frame, skip the
	 * costly capture.
	 */
	private Boolean fuzzyLoad = false;
	private Drawable overlayBackground;
	private View overlayLayout;
	private Bitmap scaled;
	WxUserInfo userInfo = null;
	/**
	 * Sent as the "type" parameter and also picks which response key initUser stores as the
	 * account code.
	 */
	String loginType = "1";	// 1 微信, 2 微博 (SinaRegister)
	
	public WxRegister(WxUserInfo u){
		userInfo = u;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView =	inflater.inflate(R.layout.sina_register_layout, container,false); 
		// init must run before initData, which writes into userText and headImg, the views init
		// looks up.
		init();
		initData();
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both camera and localCamera start PicClip with request code 3, and the clipped picture
		// comes back as the "pic" extra.
		if(resultCode == Activity.RESULT_OK && requestCode == 3 && data != null){
			PicAdapter pic = (PicAdapter)data.getSerializableExtra("pic");
			if(pic != null){
				File f = new File(pic.getLocalDir(),pic.getLocalName());
				headImg.setImageURI(Uri.fromFile(f));
				// register reads this tag later to find the file to upload.
				headImg.setTag(pic);
				headFlag.setVisibility(View.GONE);
			}
		}
	}
	
	private void initData(){
		userText.setText(userInfo.wxName);
		loadHeadImage();
	}
	
	private void loadHeadImage(){
		// One adapter supplies the download's local dir and name, is used to read the file back,
		// and then becomes the head tag.
		final PicAdapter adapter = new PicAdapter(); 
		new FileHttpPackage(){
			@Override
			public void onProgress(FileHttpMessage msg) {
			}
			
			@Override
			public void onResponse(FileHttpMessage msg) {
				// Only code 0 replaces the image; any other code leaves the placeholder flag
				// showing.
				if(msg.getCode() == 0){
					Bitmap bitmap = ThumbBitmap.loadBitmap(adapter.getLocalDir(), adapter.getLocalName());
					headImg.setImageBitmap(bitmap);
					headImg.setTag(adapter);
					headFlag.setVisibility(View.GONE);
				}
			}
		}.setUrl(userInfo.headimgurl)
		.setHost("")
		.setLocalDir(adapter.getLocalDir()+"/")
		.setLocalName(adapter.getLocalName())
		.setMethod("GET")
		.commit();
	}
	
	private void init(){
		animErrOpen = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in);
		animErrClose = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out);
		loadLayout = (RelativeLayout)rootView.findViewById(R.id.load_layout);
		userText = (EditText)rootView.findViewById(R.id.user);
		phoneText = (EditText)rootView.findViewById(R.id.phone);
		errorText = (TextView)rootView.findViewById(R.id.err);
		rootLayout = rootView.findViewById(R.id.over_root);
	    // Runs before each draw of rootLayout, so by the first call the layout is measured and can
	    // be captured.
	    rootLayout.getViewTreeObserver().addOnPreDrawListener(onPreDraw);
		overlayLayout = rootView.findViewById(R.id.overlayLayout);
        // Resolves the theme's windowBackground to a drawable that BlurUtils paints behind the
        // view when drawing it into a bitmap.
        int[] attrs = {android.R.attr.windowBackground};
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, outValue, true);
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
        overlayBackground = a.getDrawable(0);
        a.recycle();
		Button button = (Button)rootView.findViewById(R.id.register);
		button.setOnClickListener(onRegister);
		TextView text = (TextView)rootView.findViewById(R.id.cancel);
		text.setOnClickListener(onCancel);
		headImg = (ImageView)rootView.findViewById(R.id.head);
		headImg.setOnClickListener(onHead);
		headFlag = (ImageView)rootView.findViewById(R.id.flag);
	}
	
	OnClickListener onHead = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			openClip();
		}
	};
	
	private void openClip(){
		PicPopup.builder(getActivity()).setOnResultListener(new PicPopup.OnResult() {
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
	 * camera and localCamera differ only in the mode given to PicClip; both results are handled in
	 * onActivityResult.
	 */
	private void localCamera(){
		Intent intent = new Intent(getActivity(),PicClip.class);
		PicAdapter adapter = new PicAdapter();
		adapter.setMode("1");
		intent.putExtra("pic", adapter);
		this.startActivityForResult(intent, 3);
	}
	
	private void camera(){
		Intent intent = new Intent(getActivity(),PicClip.class);
		PicAdapter adapter = new PicAdapter();
		adapter.setMode("0");
		intent.putExtra("pic", adapter);
		this.startActivityForResult(intent, 3);
	}
	
	public abstract void onRegisterSuccess();
	
	public abstract void onRegisterFailure();
	
	public abstract void onRegisterCancel();
	
	/**
	 * Applies a clip result the same way as onActivityResult: show the file, keep the adapter as
	 * the tag, hide the flag.
	 */
	OnClipResult onClipResult = new OnClipResult() {
		@Override
		public void onSuccess(PicAdapter pic) {
			File f = new File(pic.getLocalDir(),pic.getLocalName());
			headImg.setImageURI(Uri.fromFile(f));
			headImg.setTag(pic);
			headFlag.setVisibility(View.GONE);
		}

		@Override
		public void onFailure() {
			
		}
	};
	
	/**
	 * 注册用户信息
	 */
	private void register(String user,String phone){
		// An empty name stops here, before the loading indicator or request; the phone is sent as
		// typed, even when empty.
		if(user == null || user.length() == 0){
			showError("请输入您的用户名");
			return;
		}
		
		String clientType = Build.MANUFACTURER;//手机厂商
		String systemVersion = android.os.Build.VERSION.RELEASE;//系统版本
		String sysType = "android";//系统类型
		String fileDir = "";
		String fileName = "";
		// With no tag, dir and name stay empty, which forces the default-avatar branch below.
		PicAdapter pic = (PicAdapter)headImg.getTag();
		if(pic != null){
			fileDir = pic.getLocalDir();
			fileName = pic.getLocalName();
		}
		if(loading == null){
			loading = new Loading(getActivity());
		}
		loading.show(loadLayout, "注册中...");
		RequestParams params = new RequestParams();
		File myfile = new File(fileDir+"/"+fileName);
		// The length checks matter because empty dir and name give the path "/", which exists. The
		// fallback writes the bundled avatar as a PNG with a random UUID name under fileCache, so
		// the request still carries an image.
		if(!myfile.exists() || fileDir == null || fileDir.length() == 0 || fileName == null || fileName.length() == 0){
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.an_user_head);
			//加载本地路径
			fileDir = LocalPath.getLocalDir("/fileCache");
			fileName = UUID.randomUUID().toString() + ".png";
			String fileFul = fileDir+"/"+fileName;
			FileOutputStream out;
			try {
				out = new FileOutputStream(fileFul);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				myfile = new File(fileFul);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// RequestParams.put declares FileNotFoundException; catching it lets the post still go
			// out.
			params.put("files", myfile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		params.put("code", userInfo.openid);
		params.put("type", loginType);
		params.put("clientId",  SystemUtil.readPreferences("pushClient", "clientId"));
		params.put("sysType", sysType);
		params.put("systemVersion", systemVersion);
		params.put("phoneType", clientType);
		// Screen size as width*height, for example "720*1280".
		params.put("phoneDpi" , getPix());
		params.put("nickName", user);
		params.put("phone", phone);
		AsyncHttpClient asyncHttp = new AsyncHttpClient();
		// The timeout is in milliseconds, so 30 seconds.
		asyncHttp.setTimeout(30*1000);
		asyncHttp.post(AsyHttpCaseManager.getHost()+"/customserInfoController.do?saveRegister", params , new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				// Loading is hidden in both callbacks before any branching.
				loading.hide();
				if(response.optBoolean("success")){
					// The account is stored before onRegisterSuccess so the subclass sees the new
					// user. initUser checks success again, so its toast branch is not reached from
					// here.
					initUser(response);
					onRegisterSuccess();
				}else if(getActivity() != null){
					Toast.makeText(getActivity(), response.optString("msg"), Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable arg0, JSONObject errorResponse) {
				loading.hide();
				onRegisterFailure();
			}
		});
	}
	
	/**
	 * Returns true only when "success" is true; a null response returns false and any exception is
	 * swallowed, leaving result as it was.
	 */
	private Boolean initUser(JSONObject response) {  
        if (response == null)  
            return false;  
        Boolean result = false;
        try {  
              Boolean success = response.optBoolean("success");  
              if(success){ 
                result = true;
            	//将从服务器取到的数据保存起来  
                AccountService.setUserId(response.optString("id"));
                // A loginType of "1" reads "login_weixin"; any other value reads "login_weibo".
                AccountService.setCode(response.optString("1".equals(loginType) ? "login_weixin" : "login_weibo"));
                AccountService.setHeaderurl(response.optString("userHeadId"));  
                AccountService.setName(response.optString("nickname"));  
                AccountService.setPhone(response.optString("mobilePhone"));  
                AccountService.setType(response.optString("login_type"));  
                AccountService.setState("1");  
              }else{  
                Toast.makeText(getActivity(),response.optString("msg"), 1000).show();
              }  
        }catch (Exception e){  
        	
        }
		return result;
    }
	
	private String getPix(){
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Reads the default display's metrics from the hosting activity, which must be attached.
		return String.valueOf(dm.widthPixels)+"*"+String.valueOf(dm.heightPixels);
	}
	
	OnClickListener onRegister = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			String user = userText.getText().toString();
			String phone = phoneText.getText().toString();
			register(user,phone);
		}
	};
	
	OnClickListener onCancel = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			onRegisterCancel();
		}
	};
	
	/**
	 * Shows the message with the open animation, then schedules it to hide after three seconds.
	 */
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
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
				case MSG_HIDE_ERROR:
					hideError();
					break;
			}
		}
	};
	
	private void clearError(){
		// A fresh Timer per call: cancelling the previous one restarts the three-second countdown
		// when errors come quickly, and the new timer cancels itself after firing so its thread
		// ends.
		final Timer newTimer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The timer thread cannot touch views, so it posts MSG_HIDE_ERROR to the handler,
				// which calls hideError on the handler's looper thread.
				Message msg = Message.obtain(handler, MSG_HIDE_ERROR, null);
				msg.sendToTarget();
				newTimer.cancel();
			}
		};
		if(timer != null)timer.cancel();
		timer = newTimer;
		timer.schedule(task, 3000);
	}
	
	private void setBlurImage(View view) {
    	if(!fuzzyLoad){
    		fuzzyLoad = true;
    		scaled =null;
    		// Draws the measured view with overlayBackground into a bitmap, then blurs it and sets
    		// the result as the overlay background.
    		scaled = BlurUtils.drawViewToBitmap(scaled, view, view.getMeasuredWidth(), view.getMeasuredHeight(), 5, overlayBackground);
    		Bitmap blured = BlurUtils.apply(getActivity(), scaled, 15);
    		overlayLayout.setBackgroundDrawable(new BitmapDrawable(blured));
    		// easyOut(1,0,1,1): t = 1/1-1 = 0, so 0*0*0+1 = 1, giving full opacity.
    		ViewHelper.setAlpha(overlayLayout, easyOut(1f,0,1f,1f));
    	}
    }
	
	/**
	 * Cubic ease-out c*((t/d-1)^3+1)+b; for t=0.5, d=1, (-0.5)^3 = -0.125, so it returns 0.875c+b.
	 */
	private float easyOut(float t, float b, float c, float d) {
		return c*((t=t/d-1)*t*t + 1) + b;
	}
	
	OnPreDrawListener onPreDraw = new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				setBlurImage(rootLayout);
				// Returning true lets the frame draw go ahead.
				return true;
			}
		};
}
