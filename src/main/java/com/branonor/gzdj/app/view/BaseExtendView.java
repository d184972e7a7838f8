package com.branonor.gzdj.app.view;

import rx.subscriptions.CompositeSubscription;

/**
 * 带生命周期订阅管理功能的mvp view 接口
 */
public interface BaseExtendView extends BaseView{

    /**
     * 获取对应presenter类的生命周期订阅
     * @return
     */
    CompositeSubscription getCompositeSubscription();

    /**
     * 显示提示框
     * @param msg
     */
    void showToast(String msg);
}
