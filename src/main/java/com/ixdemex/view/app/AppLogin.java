/*
 * Offers the sign-in choices and turns a WeChat or Weibo authorisation into an app sign-in. WeChat
 * results arrive as a broadcast that is registered for the life of the view. Weibo results arrive
 * through the SsoHandler, which needs the activity results forwarded into onActivityResult. Both
 * paths call webLogin, which shows a loading overlay and tries LoginService. Success goes to
 * onWebLoginSuccess, and failure runs the registration callback it was given; the subclass decides
 * where each abstract method leads.
 */
package com.ixdemex.view.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixdemex.R;
import com.ixdemex.service.LoginService;
import com.ixdemex.view.loading.Loading;

/**
 * The sign-in choice: phone, WeChat, Weibo or skip. A WeChat or Weibo account is first signed in
 * with LoginService (type "1" / "2"); when that fails the account is new and goes on to
 * registration. AppEntry hands its activity results here, which the Weibo sign-in needs.
 */
public abstract class AppLogin extends Fragment {

	/**
	 * App id given to the WeChat SDK when the authorisation request is sent.
	 */
	static final String wxAppID = "YOUR_WX_APP_ID";
	/** WeChat answers to com.ixdemex.wxapi.WXEntryActivity, which passes the account on with this action. */
	public static final String ACTION_WX_AUTH = "com.ixdemex.view.app.AppLogin";

	private View rootView;
	private RelativeLayout loadLayout;
	Loading loading = null;
	/**
	 * Set only once the Weibo button is pressed; until then, forwarded activity results are
	 * ignored.
	 */
	SsoHandler ssoHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.app_login, container, false);
		loadLayout = (RelativeLayout) rootView.findViewById(R.id.load_layout);
		rootView.findViewById(R.id.phone).setOnClickListener(onPhone);
		rootView.findViewById(R.id.wx).setOnClickListener(onWx);
		rootView.findViewById(R.id.sina).setOnClickListener(onSina);
		rootView.findViewById(R.id.skip).setOnClickListener(onSkip);
		// Registered here and removed in onDestroyView, so the receiver only listens while the
		// view exists.
		getActivity().registerReceiver(onWxAuth, new IntentFilter(ACTION_WX_AUTH));
		return rootView;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(onWxAuth);
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ssoHandler != null) {
			// Lets the Weibo SDK finish an authorisation started by onSina; without this
			// forwarding, onSinaAuth is never called.
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	View.OnClickListener onPhone = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onAccount();
		}
	};

	View.OnClickListener onWx = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// WeChat does not answer here: its reply reaches WXEntryActivity, and the account
			// comes back through onWxAuth as a broadcast.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "ixdemex";
			WXAPIFactory.createWXAPI(getActivity(), wxAppID).sendReq(req);
		}
	};

	View.OnClickListener onSina = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AuthInfo authInfo = new AuthInfo(getActivity(), "YOUR_WEIBO_APP_KEY",
					"http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/info/advanced", "email");
			ssoHandler = new SsoHandler(getActivity(), authInfo);
			ssoHandler.authorize(onSinaAuth);
		}
	};

	View.OnClickListener onSkip = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onGoHall();
		}
	};

	BroadcastReceiver onWxAuth = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final WxUserInfo userInfo = new WxUserInfo();
			// Both extras are put by WXEntryActivity; a missing extra reads as null.
			userInfo.openid = intent.getStringExtra("openid");
			userInfo.wxName = intent.getStringExtra("wxName");
			webLogin(userInfo.openid, "1", new Runnable() {
				@Override
				public void run() {
					onWxRegister(userInfo);
				}
			});
		}
	};

	WeiboAuthListener onSinaAuth = new WeiboAuthListener() {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
			final SinaUserInfo userInfo = new SinaUserInfo();
			userInfo.uid = token.getUid();
			// The display name is read from the raw result bundle, since the parsed token supplies
			// only the uid.
			userInfo.sinaName = values.getString("userName");
			webLogin(userInfo.uid, "2", new Runnable() {
				@Override
				public void run() {
					onSinRegister(userInfo);
				}
			});
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Signs in a WeChat or Weibo account; a refused sign-in means the account is not registered
	 * yet, and onNew runs.
	 */
	private void webLogin(String code, String type, final Runnable onNew) {
		// The overlay is created on first use and reused for later attempts.
		if (loading == null) {
			loading = new Loading(getActivity());
		}
		loading.show(loadLayout, "登录中...");
		// The sign-in rests on the account code and type alone, so the password is sent empty.
		new LoginService(getActivity()) {
			@Override
			public void onSuccess() {
				loading.hide();
				onWebLoginSuccess();
			}

			@Override
			public void onFailure(String msg) {
				// The overlay is hidden before the callback runs, so the registration page opens
				// without it.
				loading.hide();
				onNew.run();
			}
		}.setCodeAndType(code, type).update("");
	}

	public abstract void onAccount();

	public abstract void onWxRegister(WxUserInfo userInfo);

	public abstract void onSinRegister(SinaUserInfo userInfo);

	public abstract void onWebLoginSuccess();

	public abstract void onGoHall();
}
