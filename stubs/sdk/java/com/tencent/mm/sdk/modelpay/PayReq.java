/*
 * Stand-in for the unserved WeChat SDK (old package com.tencent.mm.sdk), written from the app's
 * calls only. It is a billing stand-in: sending this request pays nothing; the answer is unpaid.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A WeChat pay request, filled from the order the server placed.
 */
public class PayReq extends BaseReq {

    /**
     * Command number of a pay request and of its answer.
     */
    public static final int COMMAND_PAY_BY_WX = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public int getType() {
        return COMMAND_PAY_BY_WX;
    }
}
