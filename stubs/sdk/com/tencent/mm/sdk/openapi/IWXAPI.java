// Stand-in for the WeChat SDK's API object.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /**
     * Sends a request to WeChat. Only sign-in (SendAuth.Req) is answered: WeChat starts the app's
     * activity <package>.wxapi.WXEntryActivity with the answer, which hands its intent to
     * handleIntent. Returns false for any other request.
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads an answer from WeChat out of the intent and passes it to handler.onResp. Returns false
     * when the intent holds none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
