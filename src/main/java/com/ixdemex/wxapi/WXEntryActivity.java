package com.ixdemex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixdemex.view.app.AppLogin;

/**
 * WeChat starts this activity with its answer to AppLogin's sign-in request. A granted sign-in is
 * passed on to AppLogin as a broadcast with "openid" and "wxName"; a cancelled one is dropped.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == SendAuth.TYPE && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Intent intent = new Intent(AppLogin.ACTION_WX_AUTH);
			intent.putExtra("openid", resp.openId);
			intent.putExtra("wxName", ((SendAuth.Resp) resp).userName);
			sendBroadcast(intent);
		}
	}
}
