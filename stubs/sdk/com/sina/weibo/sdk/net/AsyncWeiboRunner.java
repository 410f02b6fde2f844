// Stand-in for the Sina Weibo SDK's open-API runner: it may reach no outside host, so every request fails.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    /** Sends nothing: the listener gets onWeiboException on the main thread. */
    public void requestAsync(final String url, WeiboParameters params, final String httpMethod,
            final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onWeiboException(new WeiboException(
                        "no outside host is reached: " + httpMethod + " " + url));
            }
        });
    }
}
