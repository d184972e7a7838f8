package com.branonor.gzdj.app.view;

/**
 * View层接口，描述一些基本功能
 * <p>
 * Base contract for the screen interfaces here. DownloadView does not extend it.
 */
public interface BaseView {

    void showMsg(String msg);

    void showProgress();

    void hideProgress();
}
