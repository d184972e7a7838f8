/*
 * Stand-in for the unserved WeChat SDK (old package com.tencent.mm.sdk), written from the app's
 * calls only. It is a billing stand-in: no request it carries is ever paid; the answer is unpaid.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app sends to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {

    /**
     * The kind of request, one of the command numbers of its subclasses.
     */
    public abstract int getType();
}
