/*
 * Shows the phone-number step of the account flow. The fragment pre-fills and checks the number,
 * asks the server whether it is already registered, and passes the answer to the subclass through
 * onAccountNext; the back button goes to onAccountPer. A validation error appears in an animated
 * banner, and a timer hides it three seconds later through the handler. On the first pre-draw pass
 * the root layout is drawn into a bitmap, blurred, and set as the overlay's background.
 */
package com.ixdemex.view.app;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.ixdemex.utils.BlurUtils;
import com.ixdemex.view.bulletin.Bulletin;
import com.ixdemex.view.loading.Loading;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AccountLogin extends Fragment{

	private View rootView = null;
	private View rootLayout = null;
	private View overlayLayout = null;
	private Drawable overlayBackground = null;
	private Bitmap scaled = null;
	
	private RelativeLayout loadLayout = null;
	private EditText numText = null;
	private TextView errorText = null;
	/**
	 * Message code the timer task posts so the handler knows to hide the error banner.
	 */
	private final int MSG_HIDE_ERROR = 1;
	private Animation animErrOpen = null;
	private Animation animErrClose = null;
	/**
	 * Timer belonging to the most recently shown error; each new error cancels and replaces it, so
	 * only the newest hide fires.
	 */
	private Timer timer = null;
	Loading loading = null;
	/**
	 * Set on the first blur; the pre-draw listener stays registered, so this flag keeps the
	 * blurred overlay from being rebuilt on every frame.
	 */
	private Boolean fuzzyLoad = false;
	
	/**
	 * Runs hideError on the thread that created this handler, not on the timer thread where the
	 * posting task runs.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_HIDE_ERROR){
				hideError();
			}
		}
	};
	private String phone = null;
	
	/**
	 * Copied into the number field during init.
	 */
	public AccountLogin(String phone) {
		super();
		this.phone = phone;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.login_phone_number, container, false);
		init();
		return rootView;
	}
	
	private void init(){
		
		animErrOpen = AnimationUtils.loadAnimation(getActivity(), R.anim.push_top_in);
		animErrClose = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_out);
		
		loadLayout = (RelativeLayout)rootView.findViewById(R.id.load_layout);
		numText = (EditText)rootView.findViewById(R.id.phone_number);
		numText.setText(phone);
		errorText = (TextView)rootView.findViewById(R.id.err);
		
		Button preButton = (Button)rootView.findViewById(R.id.step_pre);
		preButton.setOnClickListener(onPre);
		
		Button nextButton = (Button)rootView.findViewById(R.id.step_next);
		nextButton.setOnClickListener(onNext);
		
		rootLayout = rootView.findViewById(R.id.over_root);
		rootLayout.getViewTreeObserver().addOnPreDrawListener(onPreDraw);
		
		overlayLayout = rootView.findViewById(R.id.overlayLayout);
		// Resolves the theme's windowBackground and reads its drawable, which BlurUtils draws
		// behind the root layout; the TypedArray is recycled as soon as it has been read.
		int[] attrs = new int[] { android.R.attr.windowBackground };
		TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.windowBackground, outValue, true);
        TypedArray a = getActivity().getTheme().obtainStyledAttributes(outValue.resourceId, attrs);
		overlayBackground = a.getDrawable(0);
		a.recycle();
		
		//点击文字事件
		TextView textView = (TextView)rootView.findViewById(R.id.dot_market);
		// Makes the last four characters clickable, four being the length of "告知内容"; the layout
		// text must be at least that long and end with the phrase.
		SpannableString sp = new SpannableString(textView.getText().toString()); 
		int length = "告知内容".length();
		sp.setSpan(new ClickTextSpan(), sp.length() - length, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		textView.setText(sp);
		// LinkMovementMethod is what lets the span's onClick receive touches.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		
		TextView textView1 = (TextView)rootView.findViewById(R.id.dot_conform);
		SpannableString sp1 = new SpannableString(textView1.getText().toString()); 
		int length1 = "告知内容".length();
		sp1.setSpan(new ClickTextSpan(), sp1.length() - length1, sp1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		textView1.setText(sp1);
		textView1.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	//背景模糊加载
	ViewTreeObserver.OnPreDrawListener onPreDraw = new ViewTreeObserver.OnPreDrawListener() {
		@Override
		public boolean onPreDraw() {
			setBlurImage(rootLayout);
			// Returning true lets the frame draw as usual.
			return true;
		}
    };
    
    private void setBlurImage(View view){
    	if(!fuzzyLoad){
	  		fuzzyLoad = true;
			scaled = null;
			// Uses the measured size, which is only valid after layout, and the pre-draw callback
			// guarantees layout has happened.
			scaled = BlurUtils.drawViewToBitmap(scaled, view, view.getMeasuredWidth(), view.getMeasuredHeight(), 5, overlayBackground);
			Bitmap blured = BlurUtils.apply(getActivity(), scaled, 15);
			overlayLayout.setBackgroundDrawable(new BitmapDrawable(blured));
			// easyOut(1,0,1,1) sets t to 1/1-1 = 0, so the result is 1*(0*0*0+1)+0 = 1 and the
			// overlay is fully opaque.
			ViewHelper.setAlpha(overlayLayout, easyOut(1,0,1,1));
    	}
    }
    
    private float easyOut(float t, float b, float c, float d){
	    // Cubic ease-out that runs from b at t=0 to b+c at t=d.
	    return c*((t=t/d-1)*t*t + 1) + b;
	}
    
    //点击中文字监听事件
    private class ClickTextSpan extends ClickableSpan{

		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(getActivity(),Bulletin.class);
			startActivity(intent);
		}
		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Draws the clickable phrase underlined and white.
			ds.setUnderlineText(true);
			ds.setColor(Color.WHITE);
		}
    }
	//上一步按钮事件
    View.OnClickListener onPre = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onAccountPer();
		}
	};
	//下一步按钮事件
	View.OnClickListener onNext = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// checkPhoneNumber picks the path: -2 for empty, -1 for any length other than 11, 0
			// otherwise. For example, "1380013" (7 characters) shows the wrong-number message and
			// sends no request.
			final String num = numText.getText().toString();
			final int check = checkPhoneNumber(num);
			if(check == -2){
				showError("请输入您的手机号码");
			}else if(check == -1){
				showError("请正确输入您的手机号码");
			}else{
				// The Loading view is created on the first tap and reused after that; it stays
				// over loadLayout until the response arrives.
				if(loading == null){
					loading = new Loading(getActivity());
				}
				loading.show(loadLayout, "验证中...");
				new AsyHttpReqPackage(){
					@Override
					public void onResponse(AsyHttpMessage msg) {
						loading.hide();
						// A null payload only hides the loading view. Code 0 asks exist for the
						// answer: flag 0 means registered, 1 means new. Any other code toasts the
						// server message, but only while the fragment is attached.
						if(msg.getData()!=null){
							if(msg.getCode() == 0){
								Boolean exist = exist(msg.getData());
								if(exist){
									onAccountNext(num,0);
								}else{
									onAccountNext(num,1);
								}
							}else if(getActivity() != null){
								Toast.makeText(getActivity(), msg.getMsg(), 1000).show();
							}
						}
					}
				}.setUrl("/customserInfoController.do?register")
				.addParam("code", num)
				.addParam("type", "0")
				.commit();
			}
		}
	};
	
	//显示错误
	private void showError(String msg){
		// Each call restarts the three-second hide, so a burst of errors keeps the banner up until
		// three seconds after the last one.
		errorText.setText(msg);
		errorText.setVisibility(View.VISIBLE);
		errorText.startAnimation(animErrOpen);
		clearError();
	}
	//隐藏错误
	private void hideError(){
		errorText.startAnimation(animErrClose);
		errorText.setVisibility(View.GONE);
	}
	//清除错误提示
	private void clearError(){
		// Each error gets a fresh Timer; the previous one is cancelled under the fragment's lock
		// so its pending hide is dropped.
		final Timer newTimer = new Timer();
		TimerTask task = new TimerTask(){
			@Override
			public void run() {
				Message msg = Message.obtain(handler, MSG_HIDE_ERROR, null);
				msg.sendToTarget();
				// Cancelling its own timer ends that timer's thread after its single run; the
				// field is cleared only if no newer timer has replaced it.
				newTimer.cancel();
				synchronized(AccountLogin.this){
					if(timer == newTimer){
						timer = null;
					}
				}
			}
		};
		synchronized(this){
			if(timer != null)timer.cancel();
			timer = newTimer;
		}
		newTimer.schedule(task, 3000);
	}
	//按下一步时回调
	public abstract void onAccountNext(String num,int flag);
	//按上一步时回调
	public abstract void onAccountPer();
	
	//验证手机号码
	private int checkPhoneNumber(String num){
		// Only emptiness and length are checked, not the characters, so any eleven-character
		// string passes.
		if(num == null || num.length() == 0){
			return -2;
		}
		if(num.length() != 11){
			return -1;
		}else{
			return 0;
		}
	}
	//验证是否存在
	private Boolean exist(String data){
		// True only when both success and exist are true. optBoolean gives false for a missing
		// key, and unparsable data leaves the result false.
		Boolean result = false;
		if(data == null || data.length() == 0){
			result = false;
		}else{
			try {
				JSONObject jData = new JSONObject(data);
				Boolean success = jData.optBoolean("success");
				Boolean exist  = jData.optBoolean("exist");
				if(success && exist){
					result = true;
				}else{
					result = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
