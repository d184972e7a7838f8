package com.branonor.gzdj.app.view;

import android.content.Context;

/**
 * 支付界面接口
 */
public interface PayView extends BaseView{

    /**
     * 获取当前界面的context对象
     * @return 当前界面的context对象
     */
    Context getContext();

    /**
     * 开始支付的回调方法
     * @param id 支付的订单号
     */
    void onPayStart(String id);

}
