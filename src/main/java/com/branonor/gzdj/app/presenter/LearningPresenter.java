/*
 * Declares loading the first and later pages of a searchable learning list.
 */
package com.branonor.gzdj.app.presenter;

public interface LearningPresenter extends BasePresenter{
    void loadLearningList(String searchKey, boolean person);

    void loadLearnListAdditionally(int page, String searchKey, boolean person);
}
