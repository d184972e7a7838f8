package com.branonor.gzdj.app.view;

/**
 * 能够处理支付取消的支付界面接口
 */
public interface PayAndCancelView extends PayView{

    /**
     * 支付取消的回调方法
     */
    void onPaymentCancel();
}
