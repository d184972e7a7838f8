/*
 * Declares the screen's loads: first and further pages of reviews and learning items, each with a
 * person flag, plus personal info.
 */
package com.branonor.gzdj.app.presenter;

public interface LearningCenterPresenter extends BasePresenter{
    void loadLearnReviewList(boolean person);
    void loadReviewListAdditionally(int page, boolean person);
    void loadLearningList(String searchKey, boolean person);
    void loadLearnListAdditionally(int page, String searchKey, boolean person);
    void loadPersonalInfo();
}
