/*
 * Sets up the Umeng social-sharing service and opens its share panel. The constructor runs
 * initConfig, which fetches the service for DESCRIPTOR and registers sign-on handlers for Sina,
 * WeChat, WeChat moments and Tencent Weibo. shareContent then sets the text on that same service
 * and shows the panel, so it depends on the constructor having run first.
 */
package com.ixdemex.um;

import android.app.Activity;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class UmController {
	/**
	 * Key passed to UMServiceFactory, so every lookup with this string gets the same configured
	 * service.
	 */
	public final static String DESCRIPTOR = "com.umeng.share";
	private UMSocialService mController = null;
	
	String wxAppID="YOUR_WX_APP_ID";
	
	public UmController(Activity activity){
		initConfig(activity);
	}
	
	
	private void initWx(Activity activity){
		UMWXHandler wxHandler = new UMWXHandler(activity,wxAppID);
		wxHandler.addToSocialSDK();
		
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity,wxAppID);
		// Marks this second handler for WeChat moments, so it registers separately from the plain
		// chat handler.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}
	
	private void initConfig(Activity activity){
		// Must run before the getConfig calls below, which would otherwise dereference a null
		// field.
		mController = UMServiceFactory.getUMSocialService(DESCRIPTOR);
		// 配置需要分享的相关平台
		mController.getConfig().enableSIMCheck(false);
		
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		
		mController.getConfig().setSsoHandler(  new UMWXHandler(activity,wxAppID) ) ;
		// 添加微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity,wxAppID);
		// The second handler with setToCircle(true) targets moments rather than a chat.
		wxCircleHandler.setToCircle(true);
		mController.getConfig().setSsoHandler(wxCircleHandler); 
		
		mController.getConfig().setSsoHandler( new TencentWBSsoHandler() ) ;
	}
	
	
	// 设置分享内容和启动分享面板
 	public void  shareContent(Activity activity,String content){
		// 分享内容
	   mController.setShareContent(content);
	   // 是否只有已登录用户才能打开分享选择页
	   mController.openShare(activity, false);
	  
	}
}
