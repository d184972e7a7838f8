/*
 * Contract with loadAll and loadNextPage, plus onDestroy from BasePresenter.
 */
package com.branonor.gzdj.app.presenter;

public interface FeePresenter extends BasePresenter {
    void loadAll();
    void loadNextPage();
}
