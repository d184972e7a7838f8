/*
 * Pages through documents ten at a time. loadContent and search both reset the page counter and
 * fetch page 1, without and with a title filter, and pass the result to setData. loadNextPage asks
 * for the following page with the title last given to search and passes it to addData. The view is
 * told the list is finished when a page comes back null or shorter than ten entries. All requests
 * share one CompositeSubscription, which onDestroy cancels.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.Document;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.MultiPageResultWrapper;
import com.branonor.gzdj.app.view.DocumentListView;

import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class DocumentListPresenterImpl implements DocumentListPresenter {
    public static final int DEFAULT_PAGE_SIZE = 10;
    private DocumentListView mView;
    private CompositeSubscription mCompositeSubscription;
    /**
     * Pages completed so far, raised in onCompleted; every request asks for mPageHasLoad + 1.
     */
    private int mPageHasLoad = 0;
    /**
     * Set only by search; loadContent leaves it as it was.
     */
    private String mTitle;

    public DocumentListPresenterImpl(DocumentListView view) {
        mView = view;
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void loadContent() {
        mView.showProgress();
        mPageHasLoad = 0;
        // Both filter arguments are null here, so the first page is unfiltered.
        mCompositeSubscription.add(HttpMethods.getDocumentList(null, null, DEFAULT_PAGE_SIZE, mPageHasLoad + 1)
                .subscribe(new Subscriber<MultiPageResultWrapper<List<Document>>>() {
                    @Override
                    public void onCompleted() {
                        mView.hideProgress();
                        mPageHasLoad++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideProgress();
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<Document>> data) {
                        // Null also counts as the end, so 7 documents or none mark the list
                        // finished, while a full page of 10 leaves the flag as it was.
                        if (data.getData() == null || data.getData().size() < DEFAULT_PAGE_SIZE) {
                            mView.setFinished(true);
                        }
                        mView.setData(data.getData());
                    }
                }));
    }

    @Override
    public void search(String title) {
        mView.showProgress();
        mPageHasLoad = 0;
        mTitle = title;
        mCompositeSubscription.add(HttpMethods.getDocumentList(title, null, DEFAULT_PAGE_SIZE, mPageHasLoad + 1)
                .subscribe(new Subscriber<MultiPageResultWrapper<List<Document>>>() {
                    @Override
                    public void onCompleted() {
                        mView.hideProgress();
                        mPageHasLoad++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideProgress();
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<Document>> data) {
                        if (data.getData() == null || data.getData().size() < DEFAULT_PAGE_SIZE) {
                            mView.setFinished(true);
                        }
                        mView.setData(data.getData());
                    }
                }));
    }

    @Override
    public void loadNextPage() {
        // No progress indicator is shown here, unlike the first-page loads.
        mCompositeSubscription.add(HttpMethods.getDocumentList(mTitle, null, DEFAULT_PAGE_SIZE, mPageHasLoad + 1)
                .subscribe(new Subscriber<MultiPageResultWrapper<List<Document>>>() {
                    @Override
                    public void onCompleted() {
                        mPageHasLoad++;
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed next page marks the list finished, and the counter is not
                        // raised.
                        mView.setFinished(true);
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<Document>> data) {
                        // Here the flag is set both ways: 10 entries give false, and 3 give true.
                        mView.setFinished(data.getData() == null || data.getData().size() < DEFAULT_PAGE_SIZE);
                        mView.addData(data.getData());
                    }
                }));
    }

    @Override
    public void onDestroy() {
        // After this, the composite cancels any request added later at once.
        mCompositeSubscription.unsubscribe();
    }
}
