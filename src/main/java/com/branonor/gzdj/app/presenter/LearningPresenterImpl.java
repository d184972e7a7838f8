/*
 * Loads pages of study items that match a search key and a person flag. The kind of list is taken
 * from the view's getLearnType. The first page replaces the view's list and later pages are
 * appended, both with a page size of ten. Their subscriptions share one composite that onDestroy
 * cancels after releasing the view.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.Study;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.MultiPageResultWrapper;
import com.branonor.gzdj.app.view.LearningOrExamView;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class LearningPresenterImpl implements LearningPresenter {

    private LearningOrExamView mLearningOrExamView;
    private CompositeSubscription mSubscription;
    public static final int DEFAULT_PAGE_SIZE = 10;

    public LearningPresenterImpl(LearningOrExamView learningOrExamView) {
        mLearningOrExamView = learningOrExamView;
        mSubscription = new CompositeSubscription();
    }

    @Override
    public void loadLearningList(String searchKey, boolean person) {
        mLearningOrExamView.showProgress();

        // Page 0 is the first page. The learn type is read from the view at call time, so a view
        // that returns a fixed type always gets lists of that type.
        Subscription subscription = HttpMethods.getLearningList(searchKey, person, mLearningOrExamView.getLearnType(),
                DEFAULT_PAGE_SIZE, 0, new Subscriber<MultiPageResultWrapper<List<Study>>>() {
                    @Override
                    public void onCompleted() {
                        mLearningOrExamView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLearningOrExamView.hideProgress();
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<Study>> learningList) {
                        mLearningOrExamView.setStudyListView(learningList.getData());
                    }
                });

        mSubscription.add(subscription);
    }


    @Override
    public void loadLearnListAdditionally(int page, String searchKey, boolean person) {
        // Completion hides the progress indicator, and errors go to ExceptionHandler. The caller
        // picks the page index, which is passed unchanged, and results are appended through
        // addStudyListView.
        Subscription subscription = HttpMethods.getLearningList(searchKey, person, mLearningOrExamView.getLearnType(),
                DEFAULT_PAGE_SIZE, page, new Subscriber<MultiPageResultWrapper<List<Study>>>() {
                    @Override
                    public void onCompleted() {
                        mLearningOrExamView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<Study>> learningList) {
                        mLearningOrExamView.addStudyListView(learningList.getData());
                    }
                });

        mSubscription.add(subscription);
    }

    @Override
    public void onDestroy() {
        // Releases the view; the unsubscribe below stops the callbacks that use it.
        mLearningOrExamView = null;

        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
