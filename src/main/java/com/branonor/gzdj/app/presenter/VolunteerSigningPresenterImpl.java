/*
 * Loads volunteer sign-up records through HttpMethods.getVolActivity4PageList, filtered by
 * activity and source name, DEFAULT_PAGE_SIZE at a time. loadSigningList shows progress and
 * replaces the view's list from start 0. loadSigningListAdditionally appends the page that begins
 * at the given start. All request subscriptions share one CompositeSubscription, which onDestroy
 * cancels after releasing the view.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.Volunteer;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.MultiPageResultWrapper;
import com.branonor.gzdj.app.view.VolunteerSigningView;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class VolunteerSigningPresenterImpl implements VolunteerSigningPresenter {

    //每次加载的条数
    public static final int DEFAULT_PAGE_SIZE = 10;

    private VolunteerSigningView signingView;
    /**
     * Holds every pending request from both load methods so onDestroy can cancel them together.
     */
    private CompositeSubscription mSubscription;

    public VolunteerSigningPresenterImpl(VolunteerSigningView signingView) {
        this.signingView = signingView;
        mSubscription = new CompositeSubscription();
    }

    @Override
    public void loadSigningList(String activityName,String sourceName) {
        signingView.showProgress();
        // Here the start comes before the page size, the reverse of getUserCsList's order. The
        // first page always begins at 0.
        Subscription sub = HttpMethods.getVolActivity4PageList(activityName,sourceName, 0, DEFAULT_PAGE_SIZE,
                new Subscriber<MultiPageResultWrapper<List<Volunteer>>>() {
                    @Override
                    public void onCompleted() {

                        signingView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Progress is hidden on failure as well, so the list never stays in the
                        // loading state.
                        signingView.hideProgress();
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<Volunteer>> resultWrapper) {

                        // Replaces the whole list with the first page.
                        signingView.setListView(resultWrapper.getData());
                    }
                });
        mSubscription.add(sub);
    }

    @Override
    public void loadSigningListAdditionally(String activityName,String sourceName, int startPage) {
        // The caller passes startPage as the start. No progress is shown here, but onCompleted
        // still hides any that is visible.
        Subscription sub = HttpMethods.getVolActivity4PageList(activityName,sourceName, startPage, DEFAULT_PAGE_SIZE,
                new Subscriber<MultiPageResultWrapper<List<Volunteer>>>() {
                    @Override
                    public void onCompleted() {

                        signingView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Only the error is reported; rows already loaded stay in the view.
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(MultiPageResultWrapper<List<Volunteer>> resultWrapper) {

                        // Adds the new page after the rows already shown.
                        signingView.addListView(resultWrapper.getData());
                    }
                });
        mSubscription.add(sub);
    }

    @Override
    public void onDestroy() {

        signingView = null;
        if (mSubscription != null) {
            // Cancels pending requests so their callbacks do not reach the view that was just set
            // to null.
            mSubscription.unsubscribe();
        }
    }
}
