/*
 * Declares loading the first and later pages of a resource list.
 */
package com.branonor.gzdj.app.presenter;

public interface LearningResPresenter extends BasePresenter{
    void loadResList();
    void loadResListAdditionally(int page);
}
