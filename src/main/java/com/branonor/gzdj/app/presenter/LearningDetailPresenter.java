/*
 * Declares loading one item's detail plus first and later pages of its reviews and resources.
 */
package com.branonor.gzdj.app.presenter;

public interface LearningDetailPresenter extends BasePresenter{
    void loadLearningDetail();
    void loadLearnReviewList(boolean person);
    void loadResList();
    void loadResListAdditionally(int page);
    void loadReviewListAdditionally(int page, boolean person);
}
