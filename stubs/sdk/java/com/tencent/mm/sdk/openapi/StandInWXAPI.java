/*
 * Stand-in for the unserved WeChat SDK (old package com.tencent.mm.sdk), written from the app's
 * calls only. It is a billing stand-in: no WeChat is reached and nothing is paid. A pay request is
 * answered unpaid: the app's <package>.wxapi.WXPayEntryActivity is started with an intent whose
 * handleIntent yields a PayResp with errCode -2 (user cancelled).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * The IWXAPI that WXAPIFactory hands out. Only pay requests are understood.
 */
class StandInWXAPI implements IWXAPI {

    private static final String EXTRA_COMMAND_TYPE = "_wxapi_standin_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_standin_err_code";
    private static final int REQUEST_PAY = 0x5750;

    private final Context mContext;

    StandInWXAPI(Context context) {
        mContext = context;
    }

    /**
     * Nothing to register with, since no WeChat is reached.
     */
    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    /**
     * Pays nothing: hands the app's pay entry activity an unpaid answer (user cancelled).
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!(req instanceof PayReq)) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(mContext, mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.putExtra(EXTRA_COMMAND_TYPE, req.getType());
        intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        if (mContext instanceof Activity) {
            // Started for a result, so the entry activity can tell which screen asked to pay.
            ((Activity) mContext).startActivityForResult(intent, REQUEST_PAY);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        return true;
    }

    /**
     * Reads back an answer put in the intent by sendReq and gives it to the handler.
     */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null
                || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != PayReq.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        handler.onResp(resp);
        return true;
    }
}
