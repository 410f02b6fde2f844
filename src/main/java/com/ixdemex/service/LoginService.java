/*
 * Sends a login request with the user's code, password, login type and device details. On success
 * it copies the returned profile into AccountService and then calls onSuccess. The constructor
 * measures the device and screen once. setCodeAndType must run before update, because update reads
 * those fields when building the request. A non-zero code, an empty or unparsable body, or success
 * false each ends in onFailure with a message.
 */
package com.ixdemex.service;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.utils.SystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LoginService {

	String mLoginType;
	String mLoginCode;
	
	String mDeviceType;
	String mDeviceVersion;
	String mSysType;
	String mOsVersion;
	String mDmPix;
	
	public LoginService(Activity pActivity) {
        Build build = new Build();
        mDeviceType = build.MANUFACTURER;
        mDeviceVersion = build.MODEL;
        mOsVersion = Build.VERSION.RELEASE;
        mSysType = "android";
        
        DisplayMetrics dm = new DisplayMetrics();
        pActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
        
        // The screen size is sent as width*height in pixels, e.g. "1080*1920", under phoneDpi.
        mDmPix = String.valueOf(dm.widthPixels) + "*" + String.valueOf(dm.heightPixels);  
	}
	
	public LoginService setCodeAndType(String pLoginCode, String pLoginType) {
		mLoginCode = pLoginCode;
		mLoginType = pLoginType;
		return this;
	}
	
	/**
	 * Returns this for chaining; the login result reaches the caller only through onSuccess or
	 * onFailure, called from onResponse.
	 */
	public LoginService update(final String pPassWord) {
		
		new AsyHttpReqPackage() {
			@Override
			public void onResponse(AsyHttpMessage pResponse) {
				if (pResponse.getCode() == 0) {
					LoginService.this.saveLoginData(pResponse.getData(), pPassWord);
				} else {
					LoginService.this.onFailure(pResponse.msg);
				}
			}
		}.setUrl("/customserInfoController.do?login")
		 .addParam("code", mLoginCode)
		 .addParam("password", pPassWord)
		 .addParam("type", mLoginType)
		 .addParam("clientId", SystemUtil.readPreferences("pushClient", "clientId"))
		 .addParam("sysType", mSysType)
		 .addParam("systemVersion", mOsVersion)
		 .addParam("phoneType", mDeviceType)
		 .addParam("phoneDpi", mDmPix)
		 .commit();
		
		return this;
	}
	
    private void saveLoginData(String pLoginData, String pPassword) {
        // An empty body is reported with the same fixed user-not-found message used for parse
        // errors.
        if (pLoginData == null || pLoginData.length() == 0) {
            onFailure("用户不存在!");
            return;
        }
        try {
            JSONObject jResponse = new JSONObject(pLoginData);

            if (!jResponse.optBoolean("success")) {
                onFailure(jResponse.optString("msg"));
            } else {
                AccountService.setPassword(pPassword);
                AccountService.setUserId(jResponse.optString("id"));
                AccountService.setHeaderurl(jResponse.optString("userHeadId"));
                AccountService.setName(jResponse.optString("nickname"));
                AccountService.setPhone(jResponse.optString("mobilePhone"));
                AccountService.setType(jResponse.optString("login_type"));

                // The cart count is the length of the shoppingCart array, e.g. two items give "2";
                // a missing array stores "0".
                int shopCartCount = 0;
                JSONArray jCartArray = jResponse.optJSONArray("shoppingCart");

                if (jCartArray != null) {
                    shopCartCount = jCartArray.length();
                }

                AccountService.setShopCartCount(String.valueOf(shopCartCount));

                // getType reads back the value written a few lines above, so setType must stay
                // ahead of this check.
                if ("1".equals(AccountService.getType())) {// 1微信
                    AccountService.setCode(jResponse.optString("login_weixin"));
                } else if ("2".equals(AccountService.getType())) {// 2微博
                    AccountService.setCode(jResponse.optString("login_weibo"));
                } else {// 本地
                    AccountService.setCode(jResponse.optString("login_phone"));
                }
                // state is set to "1" after every profile field, so code running in onSuccess sees
                // the complete profile.
                AccountService.setState("1");

                onSuccess();
            }

        } catch (Exception ex) {
            onFailure("用户不存在!");
        }
    }
    
    public abstract void onSuccess();
    
    public abstract void onFailure(String pFailure);
}
