/*
 * Stand-in for the unserved WeChat SDK (old package com.tencent.mm.sdk), written from the app's
 * calls only. It is a billing stand-in: the only answer it gives is unpaid (user cancelled).
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * The answer to a PayReq.
 */
public class PayResp extends BaseResp {
}
