/*
 * Loads one learning item's detail, reviews and resources for the document id given at
 * construction, and pushes each result to the view. Loading the detail also starts the first page
 * of reviews and the first page of resources, so one call fills the whole screen. First pages call
 * the view's set methods and replace what it shows. Later pages are fetched by the caller's page
 * index and appended through the add methods. Every request's subscription is kept in one
 * composite that onDestroy cancels after releasing the view.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.LearnReview;
import com.branonor.gzdj.app.bean.Res;
import com.branonor.gzdj.app.bean.Study;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.MultiPageResultWrapper;
import com.branonor.gzdj.app.view.LearningDetailView;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class LearningDetailPresenterImpl implements LearningDetailPresenter {

    private LearningDetailView mLearningDetailView;
    /**
     * Passed unchanged to every request; null is accepted here and forwarded as is.
     */
    private String mDocId;
    private CompositeSubscription mSubscription;
    /**
     * Page size for both reviews and resources; the first loads ask for page 0 with this size of
     * 10.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    public LearningDetailPresenterImpl(LearningDetailView learningDetailView, String docId) {
        mLearningDetailView = learningDetailView;
        mDocId = docId;
        mSubscription = new CompositeSubscription();
    }

    @Override
    public void loadLearningDetail() {
        mLearningDetailView.showProgress();

        // The progress indicator covers only the detail request; the review and resource loads
        // started alongside it do not touch it.
        Subscription subscription = HttpMethods
                .getLearningDetail(mDocId)
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // The detail screen always starts its reviews with the person flag set to
                        // false.
                        loadLearnReviewList(false);
                        loadResList();
                    }
                })
                .subscribe(new Subscriber<Study>() {
                    @Override
                    public void onCompleted() {
                        mLearningDetailView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mLearningDetailView.hideProgress();
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(Study study) {
                        mLearningDetailView.setContent(study);
                    }
                });

        mSubscription.add(subscription);
    }

    @Override
    public void loadLearnReviewList(boolean person) {
        // Page index 0: the data replaces whatever the view shows through setReviews. Only the
        // wrapper's data is forwarded, and errors go only to ExceptionHandler.
        Subscription subscription = HttpMethods
                .getLearnReviewList(mDocId, person, DEFAULT_PAGE_SIZE, 0)
                .subscribe(new Action1<MultiPageResultWrapper<List<LearnReview>>>() {
                    @Override
                    public void call(MultiPageResultWrapper<List<LearnReview>> listMultiPageResultWrapper) {
                        mLearningDetailView.setReviews(listMultiPageResultWrapper.getData());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ExceptionHandler.handle(throwable);
                    }
                });
        mSubscription.add(subscription);
    }

    @Override
    public void loadReviewListAdditionally(int page, boolean person) {
        // Same request with the caller's page index, passed unchanged, so the caller keeps track
        // of which page to ask for; results are appended with addReviews.
        Subscription subscription = HttpMethods
                .getLearnReviewList(mDocId, person, DEFAULT_PAGE_SIZE, page)
                .subscribe(new Action1<MultiPageResultWrapper<List<LearnReview>>>() {
                    @Override
                    public void call(MultiPageResultWrapper<List<LearnReview>> listMultiPageResultWrapper) {
                        mLearningDetailView.addReviews(listMultiPageResultWrapper.getData());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ExceptionHandler.handle(throwable);
                    }
                });
        mSubscription.add(subscription);
    }

    @Override
    public void loadResList() {
        // The first resource page replaces the view's list through setRes.
        Subscription subscription = HttpMethods
                .getResList(mDocId, DEFAULT_PAGE_SIZE, 0)
                .subscribe(new Action1<MultiPageResultWrapper<List<Res>>>() {
                    @Override
                    public void call(MultiPageResultWrapper<List<Res>> listMultiPageResultWrapper) {
                        mLearningDetailView.setRes(listMultiPageResultWrapper.getData());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ExceptionHandler.handle(throwable);
                    }
                });
        mSubscription.add(subscription);
    }

    @Override
    public void loadResListAdditionally(int page) {
        // Further resource pages, by the caller's index, are appended through addRes.
        Subscription subscription = HttpMethods
                .getResList(mDocId, DEFAULT_PAGE_SIZE, page)
                .subscribe(new Action1<MultiPageResultWrapper<List<Res>>>() {
                    @Override
                    public void call(MultiPageResultWrapper<List<Res>> listMultiPageResultWrapper) {
                        mLearningDetailView.addRes(listMultiPageResultWrapper.getData());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ExceptionHandler.handle(throwable);
                    }
                });
        mSubscription.add(subscription);
    }

    @Override
    public void onDestroy() {
        // Releases the view before cancelling, and the cancel stops the callbacks that use it.
        mLearningDetailView = null;

        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
