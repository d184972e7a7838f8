/*
 * Receives WeChat's pay answer through the WeChat API and marks the order as being checked. It
 * then asks the server for the order's state before showing paid, unpaid or cancelled. setupView
 * and onNewIntent pass each intent to handleIntent, which calls back onResp; onResp starts
 * queryPayResult, whose subscription lives in a CompositeSubscription that onDestroy ends. The
 * close button, the title's back and the back key all go through close, which may bring
 * PayActivity back with a finish flag.
 */
package com.branonor.gzdj.app.wxapi;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.branonor.gzdj.app.R;
import com.branonor.gzdj.app.constant.Constants;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.HttpResult;
import com.branonor.gzdj.app.ui.BaseActivity;
import com.branonor.gzdj.app.ui.PayActivity;
import com.branonor.gzdj.app.util.TitleBarHelper;
import com.branonor.gzdj.app.widget.TitleBar;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/**
 * 微信支付结果页：微信把支付应答交到这里，本页向服务器查询订单（Constants.orderId）是否已支付，
 * 并显示已支付、未支付或已取消。关闭时让发起支付的 PayActivity 一并关闭。
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI mWXApi;
    private TextView mResult;
    private TextView mOrder;
    private ProgressBar mProgressBar;
    private Button mClose;
    private CompositeSubscription mCompositeSubscription;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wx_pay_result;
    }

    @Override
    protected void initView() {
        // Created in initView because queryPayResult adds to it and onDestroy unsubscribes it.
        mCompositeSubscription = new CompositeSubscription();
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        TitleBarHelper.initTitleBar(this, titleBar, "支付结果");
        // From API 19 the window draws under a translucent status bar, and the title bar pads
        // itself below it.
        if (Build.VERSION.SDK_INT >= 19) {
            titleBar.setImmersive(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Replaces the plain finish set by TitleBarHelper, so the pay screen closes too.
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        mResult = (TextView) findViewById(R.id.tv_pay_result);
        mOrder = (TextView) findViewById(R.id.tv_pay_order);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mClose = (Button) findViewById(R.id.bt_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    protected void setupView() {
        // No app id is passed; handleIntent reads the answer from the intent and calls onReq or
        // onResp on this activity.
        mWXApi = WXAPIFactory.createWXAPI(this, null);
        mWXApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent on the newest answer when WeChat delivers to this running screen instead
        // of a new one.
        setIntent(intent);
        mWXApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // WeChat sends this screen no requests, only pay answers.
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are ignored.
        if (resp instanceof PayResp) {
            queryPayResult(resp.errCode);
        }
    }

    /**
     * WeChat's answer alone is not trusted: the server says whether the order is paid (retcode 0).
     */
    private void queryPayResult(final int errCode) {
        // Read when the answer arrives; a null order id shows an empty order number and is still
        // sent to the query.
        final String orderId = Constants.orderId;
        mOrder.setText("订单号：" + (orderId == null ? "" : orderId));
        mResult.setText("正在查询支付结果...");
        mProgressBar.setVisibility(View.VISIBLE);
        // The subscription is kept in the composite so that destroying the screen unsubscribes it
        // before its callbacks can touch the views.
        mCompositeSubscription.add(HttpMethods.queryWXPayResult(orderId).subscribe(new Action1<HttpResult<Void>>() {
            @Override
            public void call(HttpResult<Void> result) {
                mProgressBar.setVisibility(View.GONE);
                if (result.getRetcode() == 0) {
                    mResult.setText("支付成功");
                } else {
                    showUnpaid(errCode, result.getRetmsg());
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mProgressBar.setVisibility(View.GONE);
                ExceptionHandler.handle(throwable);
                // A failed query shows the unpaid text with no server message, or the cancelled
                // text if WeChat reported a cancel.
                showUnpaid(errCode, null);
            }
        }));
    }

    private void showUnpaid(int errCode, String msg) {
        // The user's cancel wins over the server message: errCode ERR_USER_CANCEL with retmsg "x"
        // shows the cancelled text, while any other errCode with "x" appends it after the
        // unfinished text.
        if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            mResult.setText("支付已取消");
        } else if (msg == null || msg.length() == 0) {
            mResult.setText("支付未完成");
        } else {
            mResult.setText("支付未完成：" + msg);
        }
    }

    @Override
    public void onBackPressed() {
        // Routed to close so that the back key acts like the close button.
        close();
    }

    /**
     * Goes back to the screen that asked to pay. The pay screen gets the "finish" extra and closes
     * too; a payment started from the bill list just returns there. When the caller is unknown the
     * pay screen is assumed.
     */
    private void close() {
        ComponentName caller = getCallingActivity();
        if (caller == null || PayActivity.class.getName().equals(caller.getClassName())) {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra(Constants.TAG_FINISH, true);
            // CLEAR_TOP with SINGLE_TOP hands the intent to a PayActivity already in the task and
            // removes the screens above it, instead of starting a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mCompositeSubscription.unsubscribe();
    }
}
