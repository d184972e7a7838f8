/*
 * Loads a document's resource list in pages of ten for the view. The first page, index 0, replaces
 * the view's list through setRes, and later pages requested by index are appended through addRes.
 * Errors go to ExceptionHandler only, and no progress indicator is used. All subscriptions share
 * one composite, which onDestroy cancels after the view reference is dropped.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.Res;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.MultiPageResultWrapper;
import com.branonor.gzdj.app.view.LearningResView;

import java.util.List;

import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class LearningResPresenterImpl implements LearningResPresenter {

    private LearningResView mLearningResView;
    /**
     * Fixed at construction and sent with every page request, including a null value if one was
     * given.
     */
    private String mDocId;
    private CompositeSubscription mSubscription;
    public static final int DEFAULT_PAGE_SIZE = 10;

    public LearningResPresenterImpl(LearningResView learningResView, String docId) {
        mLearningResView = learningResView;
        mDocId = docId;
        mSubscription = new CompositeSubscription();
    }

    @Override
    public void loadResList() {
        Subscription subscription = HttpMethods
                .getResList(mDocId, DEFAULT_PAGE_SIZE, 0)
                .subscribe(new Action1<MultiPageResultWrapper<List<Res>>>() {
                    @Override
                    public void call(MultiPageResultWrapper<List<Res>> listMultiPageResultWrapper) {
                        mLearningResView.setRes(listMultiPageResultWrapper.getData());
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
        // The caller supplies the page index and keeps track of it; the index is forwarded as is.
        Subscription subscription = HttpMethods
                .getResList(mDocId, DEFAULT_PAGE_SIZE, page)
                .subscribe(new Action1<MultiPageResultWrapper<List<Res>>>() {
                    @Override
                    public void call(MultiPageResultWrapper<List<Res>> listMultiPageResultWrapper) {
                        mLearningResView.addRes(listMultiPageResultWrapper.getData());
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
        // Releases the view before cancelling the requests whose callbacks use it.
        mLearningResView = null;

        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
