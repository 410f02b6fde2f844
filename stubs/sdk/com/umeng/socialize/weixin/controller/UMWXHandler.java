// Stand-in for the UMeng share SDK's WeChat handler (friends, or the moments circle).
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    public UMWXHandler(Context context, String appId) {
    }

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    /** Shares to the moments circle instead of a friend: nothing is sent either way. */
    public void setToCircle(boolean toCircle) {
    }

    public void setTitle(String title) {
    }
}
