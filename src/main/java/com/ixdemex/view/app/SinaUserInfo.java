package com.ixdemex.view.app;

/**
 * Weibo login profile; uid is sent as the registration code and sinaName prefills the user name.
 */
public class SinaUserInfo {
	public String uid;			//code
	public String sinaName;		//微博昵称
}
