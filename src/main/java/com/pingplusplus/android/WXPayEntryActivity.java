/*
 * Activity that receives WeChat SDK callbacks for payments and logs their result. The static
 * wxAppId must be set through setWxAppId before the activity starts; if it is null, no API object
 * is made and incoming intents are ignored. Both the first intent and later ones are passed to the
 * SDK, which calls onResp, where only payment responses are logged as success, cancel or fail.
 */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static, so a value set once applies to every instance of this activity.
     */
    public static String wxAppId = null;
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("DTAG", wxAppId==null ? "wxAppId is null" : wxAppId);
        if(wxAppId != null) {
            api = WXAPIFactory.createWXAPI(this, wxAppId);
            api.handleIntent(getIntent(), this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d("DTAG", "WXPayEntryActivity : onNewIntent");
        // Replaces the stored intent so that getIntent returns the newest one.
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("DTAG", "WXPayEntryActivity : onResp");
        // 5: WeChat pay response
        if (resp.getType() == 5) {
            // An errCode of 0 means success and -2 means cancel; every other code is logged as
            // fail.
            if (resp.errCode == 0) {
                Log.d("DTAG", "WXPayEntryActivity : success");
            } else if (resp.errCode == -2) {
                Log.d("DTAG", "WXPayEntryActivity : cancel");
            } else {
                Log.d("DTAG", "WXPayEntryActivity : fail");
            }
        }
    }

    public static void setWxAppId (String appId) {
        wxAppId = appId;
    }
}
