// Stand-in for the Sina Weibo SDK's app description (app key, redirect page, scope); no Weibo server is reached, so it is not kept.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
