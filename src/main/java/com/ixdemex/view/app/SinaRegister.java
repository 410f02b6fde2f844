package com.ixdemex.view.app;

/**
 * Registration form filled from a Weibo login profile: WxRegister's form, registered with type "2"
 * and the Weibo uid as the code.
 */
public abstract class SinaRegister extends WxRegister {

	public SinaRegister(SinaUserInfo u) {
		super(new WxUserInfo());
		userInfo.openid = u.uid;
		userInfo.wxName = u.sinaName;
		loginType = "2";
	}
}
