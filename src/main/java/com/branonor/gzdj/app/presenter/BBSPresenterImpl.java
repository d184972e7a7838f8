/*
 * Pages through posts for the view's board and type, six at a time. loadContent resets the page
 * counter and fetches page 1 for a search key, handing it to setPostData. loadMore fetches the
 * next page with the stored key and hands it to addPostData. Both paths raise mPageHasLoad only on
 * completion, and they show or hide the load-more view by whether the page came back short. Every
 * request joins one CompositeSubscription, which onDestroy cancels.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.Post;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.MultiPageResultWrapper;
import com.branonor.gzdj.app.view.BBSView;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BBSPresenterImpl implements BBSPresenter {
    /**
     * Page size sent with each request, and the threshold for a short page: a response of 4 posts
     * hides load-more, while one of 6 keeps it shown.
     */
    public static final int DEFAULT_PAGE_SIZE = 6;
    private BBSView mView;
    private CompositeSubscription mCompositeSubscription;
    private String mSearchKey;
    /**
     * Count of pages that have completed. The next request asks for mPageHasLoad + 1, so after a
     * reload it asks for page 1, and once that completes loadMore asks for page 2.
     */
    private int mPageHasLoad = 0;
    /**
     * Passed unchanged to every getPostList call and set only in the constructor.
     */
    private boolean mOwnFlag = false;
    /** The latest loadContent request; a newer one cancels it. */
    private Subscription mReload;

    public BBSPresenterImpl(BBSView view, boolean ownFlag) {
        mOwnFlag = ownFlag;
        mView = view;
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void loadContent(String searchKey) {
        // Stored so that loadMore keeps the same search key for later pages; a null key is passed
        // through as it is.
        mSearchKey = searchKey;
        mPageHasLoad = 0;
        mView.showProgress();

        // A reload supersedes an earlier one still in flight (a new post's result and the resume
        // that follows it), so only the latest page 1 lands and counts.
        if (mReload != null) {
            // CompositeSubscription.remove also unsubscribes the earlier request, so its callbacks
            // no longer reach the view or the counter.
            mCompositeSubscription.remove(mReload);
        }
        mReload = HttpMethods.getPostList(mView.getBoardId(), mView.getBBSType(),
                searchKey, mOwnFlag, DEFAULT_PAGE_SIZE, mPageHasLoad + 1)
                .subscribe(new Subscriber<MultiPageResultWrapper<List<Post>>>() {
                    @Override
                    public void onCompleted() {
                        mPageHasLoad++;
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the load-more view is shown and the counter is not raised, so
                        // the next request asks for the same page again.
                        mView.setLoadMoreViewVisibility(true);
                        ExceptionHandler.handle(e);
                        mView.hideProgress();
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<Post>> data) {
                        if (data.getData().size() < DEFAULT_PAGE_SIZE) {
                            mView.setLoadMoreViewVisibility(false);
                        } else {
                            mView.setLoadMoreViewVisibility(true);
                        }
                        mView.setPostData(data.getData());
                    }
                });
        mCompositeSubscription.add(mReload);
    }

    @Override
    public void loadMore() {
        mView.showLoadingProgress();

        // Unlike loadContent, this request is not kept in mReload, so only onDestroy cancels it.
        mCompositeSubscription.add(HttpMethods.getPostList(mView.getBoardId(), mView.getBBSType(),
                mSearchKey, mOwnFlag, DEFAULT_PAGE_SIZE, mPageHasLoad + 1)
                .subscribe(new Subscriber<MultiPageResultWrapper<List<Post>>>() {
                    @Override
                    public void onCompleted() {
                        mPageHasLoad++;
                        mView.hideLoadingProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.setLoadMoreViewVisibility(true);
                        ExceptionHandler.handle(e);
                        mView.hideLoadingProgress();
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<Post>> listMultiPageResultWrapper) {
                        if (listMultiPageResultWrapper.getData().size() < DEFAULT_PAGE_SIZE) {
                            mView.setLoadMoreViewVisibility(false);
                        } else {
                            mView.setLoadMoreViewVisibility(true);
                        }
                        mView.addPostData(listMultiPageResultWrapper.getData());
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // Once unsubscribed, an RxJava CompositeSubscription cancels anything added later at once,
        // so this presenter cannot be reused after onDestroy.
        mCompositeSubscription.unsubscribe();
    }
}
