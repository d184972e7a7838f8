/*
 * Drives a notice list view from a paged, searchable remote query. loadContent and search both
 * restart paging and replace the shown list, while loadNextPage asks for the page after
 * mPageHasLoad and appends it. mPageHasLoad counts pages received: it becomes 1 when a first page
 * arrives and grows by one per appended page. A failure whose cause is NoSuchElementException
 * counts as an empty result rather than an error. Every request goes into one
 * CompositeSubscription, which onDestroy cancels as a whole.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.NoticeDay;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.view.NoticeView;

import java.util.List;
import java.util.NoSuchElementException;

import rx.Observer;
import rx.subscriptions.CompositeSubscription;

public class NoticePresenterImpl implements NoticePresenter {

    /**
     * Page size sent with every request, whether first page or next page.
     */
    public static final int DEFAULT_PAGE_SIZE = 10;

    private NoticeView mView;
    /**
     * Reused by loadNextPage so paging stays within the current filter; loadContent sets it to ""
     * and search to the caller's key.
     */
    private String mSearchingKey;
    /**
     * Stays 0 until a first page's onNext runs, so a failed first load leaves it at 0.
     */
    private int mPageHasLoad;
    /**
     * Collects every request so that onDestroy can cancel all of them with one call.
     */
    private CompositeSubscription mCompositeSubscription;


    public NoticePresenterImpl(NoticeView view) {
        mPageHasLoad = 0;
        mView = view;
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void loadContent() {
        // Each exit of the request, success or error, hides the progress again.
        mView.showProgress();
        // The key is cleared before paging state is reset, so a later loadNextPage continues the
        // unfiltered list and not an earlier search.
        mSearchingKey = "";
        mPageHasLoad = 0;
        mCompositeSubscription.add(
                HttpMethods.getSortedNoticeList(mSearchingKey, DEFAULT_PAGE_SIZE, mPageHasLoad)
                        .subscribe(new Observer<List<NoticeDay>>() {
                            @Override
                            public void onCompleted() {
                                mView.hideProgress();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // After onError the stream ends without onCompleted, so both
                                // branches hide progress themselves; a NoSuchElementException
                                // cause means nothing matched, and the view gets null in place of
                                // a list.
                                if (e.getCause() instanceof NoSuchElementException) {
                                    mView.setNoticeList(null);
                                    mView.hideProgress();
                                } else {
                                    ExceptionHandler.handle(e);
                                    mView.hideProgress();
                                }

                            }

                            @Override
                            public void onNext(List<NoticeDay> data) {
                                // A null list leaves the view unchanged, but the page still counts
                                // as loaded.
                                if (data != null)
                                    mView.setNoticeList(data);
                                // Set to 1 and not incremented, because a fresh first page always
                                // restarts the count.
                                mPageHasLoad = 1;
                            }
                        }));

    }

    @Override
    public void search(String key) {
        mView.showProgress();
        // Stored so that a following loadNextPage keeps the same search key.
        mSearchingKey = key;
        mPageHasLoad = 0;
        mCompositeSubscription.add(
                HttpMethods.getSortedNoticeList(mSearchingKey, DEFAULT_PAGE_SIZE, 0).subscribe
                        (new Observer<List<NoticeDay>>() {
                            @Override
                            public void onCompleted() {
                                mView.hideProgress();
                            }

                            @Override
                            public void onError(Throwable e) {

                                if (e.getCause() instanceof NoSuchElementException) {
                                    mView.setNoticeList(null);
                                    mView.hideProgress();
                                } else {
                                    ExceptionHandler.handle(e);
                                    mView.hideProgress();
                                }
                            }

                            @Override
                            public void onNext(List<NoticeDay> data) {
                                if (data != null)
                                    mView.setNoticeList(data);
                                mPageHasLoad = 1;
                            }
                        }));
    }

    @Override
    public void loadNextPage() {
        // Neither the key nor the counter is reset, so this continues whatever loadContent or
        // search started.
        mView.showProgress();
        mCompositeSubscription.add(
                HttpMethods.getSortedNoticeList(mSearchingKey, DEFAULT_PAGE_SIZE,
                        mPageHasLoad + 1)
                        .subscribe(new Observer<List<NoticeDay>>() {
                            @Override
                            public void onCompleted() {
                                mView.hideProgress();
                            }

                            @Override
                            public void onError(Throwable e) {

                                // An empty result while paging appends nothing, which ends the
                                // list.
                                if (e.getCause() instanceof NoSuchElementException) {
                                    mView.addNotice(null);
                                    mView.hideProgress();
                                } else {
                                    ExceptionHandler.handle(e);
                                    mView.hideProgress();
                                }
                            }

                            @Override
                            public void onNext(List<NoticeDay> data) {
                                if (data != null)
                                    mView.addNotice(data);
                                // Raised only when a page arrives, so after a failure the next
                                // call asks for the same page again.
                                mPageHasLoad++;
                            }
                        }));

    }


    @Override
    public void onDestroy() {
        // Once unsubscribed, a CompositeSubscription cancels anything added later at once, so
        // requests made after this never deliver.
        mCompositeSubscription.unsubscribe();
    }
}
