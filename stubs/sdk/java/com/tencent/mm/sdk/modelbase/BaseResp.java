/*
 * Stand-in for the unserved WeChat SDK (old package com.tencent.mm.sdk), written from the app's
 * calls only. It is a billing stand-in: every answer it gives is unpaid (user cancelled).
 */
package com.tencent.mm.sdk.modelbase;

/**
 * WeChat's answer to a request, handed to IWXAPIEventHandler.onResp.
 */
public abstract class BaseResp {

    /**
     * Result codes of errCode.
     */
    public interface ErrCode {
        int ERR_USER_CANCEL = -2;
    }

    /**
     * 0 when the request went through, a negative ErrCode otherwise.
     */
    public int errCode;
}
