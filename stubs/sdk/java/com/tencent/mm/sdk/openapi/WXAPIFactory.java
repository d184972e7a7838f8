/*
 * Stand-in for the unserved WeChat SDK (old package com.tencent.mm.sdk), written from the app's
 * calls only. It is a billing stand-in: the API it makes pays nothing and answers unpaid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Makes the IWXAPI the app talks to WeChat through.
 */
public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context);
    }
}
