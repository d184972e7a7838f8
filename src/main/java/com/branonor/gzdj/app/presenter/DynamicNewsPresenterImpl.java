/*
 * Loads news ten items a page. loadContent resets the counter and fetches page 1 for setListView,
 * and loadNextPage fetches the page after mPageHasLoad for addNews. getDynamicNewsList takes the
 * subscriber directly and returns the Subscription. That Subscription is added to one composite,
 * which onDestroy cancels.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.DynamicNews;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.MultiPageResultWrapper;
import com.branonor.gzdj.app.view.DynamicNewsView;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class DynamicNewsPresenterImpl implements DynamicNewsPresenter {
    public static final int DEFAULT_PAGE_SIZE = 10;
    private DynamicNewsView mNewsView;
    /**
     * Here the counter is set to 1 when the first page arrives and is raised when a next page
     * arrives; a next-page request asks for this value plus one.
     */
    private int mPageHasLoad = 0;
    private CompositeSubscription mSubscription;

    public DynamicNewsPresenterImpl(DynamicNewsView newsView) {
        mNewsView = newsView;
        mSubscription = new CompositeSubscription();
    }


    @Override
    public void loadContent() {
        mNewsView.showProgress();
        // Reset before the request, so page 1 is asked for even after next-page loads have raised
        // the counter.
        mPageHasLoad = 0;
        // Both methods pass a null first argument and the same page size of ten.
        Subscription subscription = HttpMethods.getDynamicNewsList(null, DEFAULT_PAGE_SIZE, mPageHasLoad + 1
                , new Subscriber<MultiPageResultWrapper<List<DynamicNews>>>() {
                    @Override
                    public void onCompleted() {
                        mNewsView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mNewsView.hideProgress();
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<DynamicNews>> listMultiPageResultWrapper) {
                        mNewsView.setListView(listMultiPageResultWrapper.getData());
                        // Set to 1 rather than raised, so a repeated first load leaves the counter
                        // at 1 and the next page asked for is 2.
                        mPageHasLoad = 1;
                    }
                });
        mSubscription.add(subscription);
    }

    @Override
    public void loadNextPage() {
        // Asks for page mPageHasLoad + 1: after the first page that is 2, and after one more page
        // it is 3.
        Subscription subscription = HttpMethods.getDynamicNewsList(null, DEFAULT_PAGE_SIZE, mPageHasLoad + 1
                , new Subscriber<MultiPageResultWrapper<List<DynamicNews>>>() {
                    @Override
                    public void onCompleted() {
                        mNewsView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mNewsView.hideProgress();
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<DynamicNews>> listMultiPageResultWrapper) {
                        mNewsView.addNews(listMultiPageResultWrapper.getData());
                        // Raised only when the page arrives, so after a failure the same page is
                        // asked for again.
                        mPageHasLoad++;
                    }
                });
        mSubscription.add(subscription);
    }

    @Override
    public void onDestroy() {
        mNewsView = null;
        if (mSubscription != null) {
            // Unsubscribing the composite cancels any first-page or next-page request still
            // running.
            mSubscription.unsubscribe();
        }
    }
}
