/*
 * Loads users through HttpMethods.getUserCsList, DEFAULT_PAGE_SIZE at a time, and hands them to a
 * PersonView. loadList shows progress and replaces the list starting from 0. loadListAdditionally
 * appends the page that starts at the given startPage. Every request's Subscription goes into one
 * CompositeSubscription, so onDestroy can cancel all pending requests at once after dropping the
 * view.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.MultiPageResultWrapper;
import com.branonor.gzdj.app.view.PersonView;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class SelectUserPresenterImpl implements SelectUserPresenter {

    //每次加载的条数
    public static final int DEFAULT_PAGE_SIZE = 10;
    private PersonView mView;
    /**
     * Collects the subscriptions of both load methods. In RxJava 1, a subscription added after
     * unsubscribe() is cancelled immediately, so requests made after onDestroy never deliver.
     */
    private CompositeSubscription mSubscription;

    public SelectUserPresenterImpl(PersonView view) {
        mView = view;
        mSubscription = new CompositeSubscription();
    }

    @Override
    public void loadList(String searchKey,boolean own) {
        mView.showProgress();
        // Arguments are search key, page size, then start. The first load always starts at 0, and
        // the result replaces whatever the view showed.
        Subscription sub = HttpMethods.getUserCsList(searchKey, DEFAULT_PAGE_SIZE, 0,
                new Subscriber<MultiPageResultWrapper<List<User>>>() {
                    @Override
                    public void onCompleted() {
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Progress is hidden before the error is passed on, so the spinner does
                        // not stay up after a failed first load.
                        mView.hideProgress();
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<User>> listMultiPageResultWrapper) {
                        mView.setListView(listMultiPageResultWrapper.getData());
                    }
                });
        mSubscription.add(sub);
    }

    @Override
    public void loadListAdditionally(int startPage, String searchKey,boolean own) {
        // Same request as loadList, but startPage is passed as the start, and each result is
        // appended with addListView rather than replacing the list.
        Subscription sub = HttpMethods.getUserCsList(searchKey, DEFAULT_PAGE_SIZE, startPage,
                new Subscriber<MultiPageResultWrapper<List<User>>>() {
                    @Override
                    public void onCompleted() {
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed extra page only reaches ExceptionHandler; the rows already
                        // shown stay as they are.
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<User>> users) {
                        mView.addListView(users.getData());
                    }
                });
        mSubscription.add(sub);
    }

    @Override
    public void onDestroy() {
        mView = null;
        if (mSubscription != null) {
            // Cancelling here stops pending responses from reaching the view that was just set to
            // null.
            mSubscription.unsubscribe();
        }
    }
}
