/*
 * Contract for loading a post list's first page, optionally by search key, and then more pages.
 */
package com.branonor.gzdj.app.presenter;

import android.support.annotation.Nullable;

public interface BBSPresenter extends BasePresenter {
    void loadContent(@Nullable String searchKey);
    void loadMore();
}
