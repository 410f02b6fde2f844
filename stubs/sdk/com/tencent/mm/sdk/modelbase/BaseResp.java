// Stand-in for the WeChat SDK's base response.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    /** The WeChat account the response is about. */
    public String openId;

    /** The command answered, e.g. 1 for sign-in (SendAuth), 5 for a payment. */
    public abstract int getType();
}
