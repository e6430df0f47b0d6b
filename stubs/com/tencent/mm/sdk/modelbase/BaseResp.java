// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which can't be had here.
package com.tencent.mm.sdk.modelbase;

/** A response from WeChat: getType() 2 is a share to WeChat, 5 a WeChat payment. */
public abstract class BaseResp {

    /** The error codes the app checks. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;

    public abstract int getType();
}
