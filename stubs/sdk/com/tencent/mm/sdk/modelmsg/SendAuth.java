// Stand-in for the WeChat SDK's sign-in (authorisation) request and response.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {
    public static final int TYPE = 1;

    public static class Req extends BaseReq {
        public String scope;
        /** Handed back unchanged in the response. */
        public String state;
    }

    /**
     * errCode ERR_OK with the account in openId and userName, or ERR_USER_CANCEL.
     */
    public static class Resp extends BaseResp {
        public String state;
        public String userName;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
