package com.ixdemex.controll.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * A button that signs in with Weibo when clicked: the Weibo SDK's sign-in runs with the app
 * description from setWeiboAuthInfo and reports to its listener. The hosting screen hands its
 * activity results to onActivityResult so that a sign-in done in another app can finish.
 */
public class LoginButton extends Button {

    private AuthInfo authInfo;
    private WeiboAuthListener authListener;
    private SsoHandler ssoHandler;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before setWeiboAuthInfo have nothing to sign in to.
                if (authInfo == null) {
                    return;
                }
                ssoHandler = new SsoHandler((Activity) getContext(), authInfo);
                ssoHandler.authorize(authListener);
            }
        });
    }

    public void setWeiboAuthInfo(AuthInfo authInfo, WeiboAuthListener listener) {
        this.authInfo = authInfo;
        this.authListener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
