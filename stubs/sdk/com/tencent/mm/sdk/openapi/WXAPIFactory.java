// Stand-in for the WeChat SDK: no WeChat app is reached; sign-in answers as the account that the system property ixdemex.wx.account ("openid:name") names, and as cancelled when it is unset.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    /**
     * The appId is ignored in this stub, unlike the WeChat SDK, whose API object keeps it for its
     * requests to WeChat.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {
        private static final String EXTRA_TYPE = "wx.type";
        private static final String EXTRA_ERR_CODE = "wx.errCode";
        private static final String EXTRA_OPEN_ID = "wx.openId";
        private static final String EXTRA_USER_NAME = "wx.userName";
        private static final String EXTRA_STATE = "wx.state";

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Any request but sign-in gives false in this stub, unlike the WeChat SDK, which also
            // sends requests such as SendMessageToWX.Req.
            if (!(req instanceof SendAuth.Req)) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_TYPE, SendAuth.TYPE);
            intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            String account = System.getProperty("ixdemex.wx.account");
            if (account == null || account.isEmpty()) {
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                String[] parts = account.split(":", 2);
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(EXTRA_OPEN_ID, parts[0]);
                intent.putExtra(EXTRA_USER_NAME, parts.length > 1 ? parts[1] : parts[0]);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
            resp.userName = intent.getStringExtra(EXTRA_USER_NAME);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
