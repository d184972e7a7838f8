/*
 * Contract for a news list with a first-page load and next-page loading.
 */
package com.branonor.gzdj.app.presenter;

public interface DynamicNewsPresenter extends BasePresenter {
    void loadContent();

    void loadNextPage();
}
