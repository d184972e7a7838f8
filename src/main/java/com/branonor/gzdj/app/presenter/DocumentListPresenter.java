/*
 * Contract for a paged document list with title search and next-page loading.
 */
package com.branonor.gzdj.app.presenter;

public interface DocumentListPresenter extends BasePresenter {
    void loadContent();

    void search(String title);

    void loadNextPage();
}
