package com.ixdemex.view.app;

/**
 * Social login profile; openid is sent as the registration code and wxName prefills the user name.
 */
public class WxUserInfo {
	public String openid;		//code
	public String city; 		//社交平台   市 
	public String country;		//社交平台  国家
	public String headimgurl;	//社交平台   头像 url
	public String privilege;
	public String province;		//社交平台 省
	public String unionid;
	public String wxName;		//微信昵称
}
