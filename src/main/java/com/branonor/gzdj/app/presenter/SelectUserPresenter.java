/*
 * Loads a list by search key: the first page, or a given page with ownFlag.
 */
package com.branonor.gzdj.app.presenter;

public interface SelectUserPresenter extends BasePresenter {
    void loadList(String searchKey, boolean ownFlag);

    void loadListAdditionally(int page, String key, boolean ownFlag);
}
