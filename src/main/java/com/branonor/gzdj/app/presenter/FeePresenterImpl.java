/*
 * Fetches fee records for the month range the view supplies and splits them into paid and unpaid
 * lists for display. Both load methods send the same request, with the literal "2" as first
 * argument, and use the same callbacks. Progress is shown before the request and hidden by
 * whichever terminal callback arrives. Each response clears and refills the two lists before
 * handing them to the view. Every request's subscription goes into one composite, which onDestroy
 * unsubscribes after dropping the view reference.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.Payment;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.view.FeeListView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.subscriptions.CompositeSubscription;

public class FeePresenterImpl implements FeePresenter {
    private FeeListView mFeeView;

    /**
     * Both lists are reused across responses and cleared at the start of each onNext, so a new
     * response replaces the previous split instead of adding to it.
     */
    private List<Payment> payedList=new ArrayList<>();
    private List<Payment> unpayList=new ArrayList<>();
    /**
     * Holds every in-flight request so onDestroy can cancel them together; in RxJava a composite
     * that is already unsubscribed also unsubscribes anything added to it later at once.
     */
    private CompositeSubscription mSubscription;

    public FeePresenterImpl(FeeListView feeListView) {
        mFeeView = feeListView;
        mSubscription = new CompositeSubscription();
    }

    @Override
    public void loadNextPage() {
        // Shown before subscribing; RxJava delivers onCompleted or onError to end a stream, and
        // both of them hide it.
        mFeeView.showProgress();

        mSubscription.add(HttpMethods.getFeeList("2",
                mFeeView.getStartMonth(),
                mFeeView.getEndMonth(),
                new Subscriber<List<Payment>>() {
                    @Override
                    public void onCompleted() {
                        mFeeView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mFeeView.hideProgress();
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(List<Payment> payments) {
                        payedList.clear();
                        unpayList.clear();
                        for (Payment payment : payments) {
                            // Only an isPay of exactly 1 counts as paid; any other value lands in
                            // the unpaid list. For values 1, 0, 1 the paid list gets two entries
                            // and the unpaid list gets one.
                            if (payment.getIsPay()==1){
                                payedList.add(payment);
                            } else {
                                unpayList.add(payment);
                            }
                        }
                        // 0 = paid list, 1 = unpaid list
                        mFeeView.setPayListView(payedList, 0);
                        mFeeView.setPayListView(unpayList, 1);
                    }
                }));
    }

    @Override
    public void loadAll() {
        // Same request, month range and callbacks as loadNextPage, so the view receives a fresh
        // paid and unpaid split either way.
        mFeeView.showProgress();

        mSubscription.add(HttpMethods.getFeeList("2",
                mFeeView.getStartMonth(),
                mFeeView.getEndMonth(),
                new Subscriber<List<Payment>>() {
                    @Override
                    public void onCompleted() {
                        mFeeView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mFeeView.hideProgress();
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(List<Payment> payments) {
                        payedList.clear();
                        unpayList.clear();
                        for (Payment payment : payments) {
                            if (payment.getIsPay()==1){
                                payedList.add(payment);
                            } else {
                                unpayList.add(payment);
                            }
                        }

                        mFeeView.setPayListView(payedList, 0);
                        mFeeView.setPayListView(unpayList, 1);
                    }
                }));
    }



    @Override
    public void onDestroy() {
        // Releases the view; the unsubscribe below stops further callbacks, and all of them use
        // this field.
        mFeeView = null;

        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }
}
