/*
 * Declares loading content, searching by key, and loading the next page.
 */
package com.branonor.gzdj.app.presenter;

public interface NoticePresenter extends BasePresenter {
    void loadContent();

    void search(String searchKey);

    void loadNextPage();
}
