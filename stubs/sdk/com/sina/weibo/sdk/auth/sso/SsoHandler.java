// Stand-in for the Sina Weibo SDK's sign-in: no Weibo app or server is reached; it answers as the account that the system property ixdemex.weibo.account ("uid:name") names, and cancels when it is unset.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    /** A token lasts 30 days. */
    private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /**
     * Answers on the main thread, after the caller has returned: onComplete with "uid",
     * "userName", a fresh "access_token" and "expires_in", or onCancel.
     */
    public void authorize(final WeiboAuthListener listener) {
        final String account = System.getProperty("ixdemex.weibo.account");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null || account.isEmpty()) {
                    listener.onCancel();
                    return;
                }
                String[] parts = account.split(":", 2);
                Bundle values = new Bundle();
                values.putString("uid", parts[0]);
                values.putString("userName", parts.length > 1 ? parts[1] : parts[0]);
                values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
                values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
                listener.onComplete(values);
            }
        });
    }

    /** authorize starts no activity, so there is no result to finish. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
