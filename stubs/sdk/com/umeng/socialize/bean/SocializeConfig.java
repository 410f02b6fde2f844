// Stand-in for the UMeng share SDK's share configuration.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * The stand-in shows no share board and signs in to no platform, so neither the board's
 * platforms nor the SSO handlers are kept.
 */
public class SocializeConfig {

    public void enableSIMCheck(boolean enable) {
    }

    public void setSsoHandler(UMSsoHandler handler) {
    }

    /** No handler ever starts a sign-in activity, so no activity result belongs to one. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void setPlatforms(SHARE_MEDIA... platforms) {
    }

    public void removePlatform(SHARE_MEDIA... platforms) {
    }
}
