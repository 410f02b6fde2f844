// Stand-in for the UMeng share SDK's base platform (SSO) handler: no platform is reached.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    /** The link shared with the content: nothing is sent, so it is not kept. */
    public void setTargetUrl(String url) {
    }

    /** No platform list is kept (see SocializeConfig). */
    public void addToSocialSDK() {
    }

    /** The stand-in starts no sign-in activity, so there is no result to finish. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
