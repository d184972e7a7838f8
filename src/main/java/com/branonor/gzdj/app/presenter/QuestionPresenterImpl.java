/*
 * Loads a paged list of questions by search key into a questionnaire view. It keeps no page
 * counter: loadList always asks for page 0 and replaces the list, while loadListAdditionally asks
 * for the page the caller gives and appends. Requests are collected in one CompositeSubscription
 * that onDestroy cancels after dropping the view.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.Question;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.MultiPageResultWrapper;
import com.branonor.gzdj.app.view.QuestionnaireView;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class QuestionPresenterImpl implements QuestionPresenter {

    public static final int DEFAULT_PAGE_SIZE = 10;

    private QuestionnaireView mView;

    private CompositeSubscription mSubscription;

    public QuestionPresenterImpl(QuestionnaireView view) {
        mView = view;
        mSubscription = new CompositeSubscription();
    }

    @Override
    public void loadList(String searchKey, boolean ownFlag) {
        mView.showProgress();
        // The first page is index 0, so a caller paging on should pass 1 next.
        Subscription subscription = HttpMethods.getQuestList(searchKey, DEFAULT_PAGE_SIZE, 0,
                new Subscriber<MultiPageResultWrapper<List<Question>>>() {
                    @Override
                    public void onCompleted() {
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onError ends the stream without onCompleted, so progress is hidden here
                        // as well.
                        mView.hideProgress();
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<Question>> list) {
                        mView.setListView(list.getData());
                    }
                });

        mSubscription.add(subscription);
    }

    @Override
    public void loadListAdditionally(int page, String key, boolean ownFlag) {
        // The page index comes from the caller, and no progress is shown, though onCompleted still
        // hides it.
        Subscription subscription = HttpMethods.getQuestList(key, DEFAULT_PAGE_SIZE, page,
                new Subscriber<MultiPageResultWrapper<List<Question>>>() {
                    @Override
                    public void onCompleted() {
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<Question>> list) {
                        mView.addListView(list.getData());
                    }
                });
        mSubscription.add(subscription);

    }

    @Override
    public void onDestroy() {
        // The view is released first; once unsubscribed, pending requests no longer call back into
        // it.
        mView = null;
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
