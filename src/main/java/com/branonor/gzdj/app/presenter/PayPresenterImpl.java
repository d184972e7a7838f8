/*
 * Starts WeChat payments through a presenter: it asks the server for a bill, copies the bill into
 * a WeChat PayReq and sends it through the WeChat SDK. takeOrder either orders the given months or
 * pays an existing order id. cancelPay only acts when the view also implements PayAndCancelView.
 * Both requests go into one CompositeSubscription, which onDestroy cancels.
 */
package com.branonor.gzdj.app.presenter;

import com.branonor.gzdj.app.bean.WXBill;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.HttpResult;
import com.branonor.gzdj.app.view.PayAndCancelView;
import com.branonor.gzdj.app.view.PayView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class PayPresenterImpl implements PayPresenter {

    private PayView mView;
    private CompositeSubscription mCompositeSubscription;
    private IWXAPI mWXPayApi;

    public PayPresenterImpl(PayView view) {
        mView = view;
        mCompositeSubscription = new CompositeSubscription();
        // Created without an app id; takeOrder registers the app id carried by each bill before
        // sending.
        mWXPayApi = WXAPIFactory.createWXAPI(view.getContext(), null);
    }

    @Override
    public void takeOrder(List<String> monthIds, String orderId) {
        Subscription subscription = null;
        mView.showProgress();
        Observable<WXBill> o = null;
        // monthIds takes precedence: with a non-null list the orderId is ignored, and only when it
        // is null does orderId get sent.
        if (monthIds != null) {
            o = HttpMethods.takeOrderByWX(monthIds, null);
        } else {
            o = HttpMethods.takeOrderByWX(null, orderId);
        }

        if (o != null) {
            // Only success and error actions are given; completion needs no handling because
            // progress is hidden on each item.
            subscription = o.subscribe(new Action1<WXBill>() {
                @Override
                public void call(WXBill wxBill) {
                    mView.hideProgress();
                    // A null bill only hides progress; nothing is sent to WeChat.
                    if (wxBill != null) {

                        PayReq req = new PayReq();
                        req.appId = wxBill.getAppid();
                        req.partnerId = wxBill.getPartnerid();
                        req.prepayId = wxBill.getPrepayid();
                        req.nonceStr = wxBill.getNoncestr();
                        req.timeStamp = wxBill.getTimestamp();
                        req.packageValue = wxBill.getPackageValue();
                        req.sign = wxBill.getSign();
                        // The view learns the order id before the payment request goes out, so it
                        // can match the payment result later.
                        mView.onPayStart(wxBill.getOrderId());
                        // Registration with the bill's app id has to come before sendReq for the
                        // SDK to accept the request.
                        mWXPayApi.registerApp(wxBill.getAppid());
                        mWXPayApi.sendReq(req);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    mView.hideProgress();
                    ExceptionHandler.handle(throwable);
                }
            });
        }
        if (subscription != null) {
            mCompositeSubscription.add(subscription);
        }
    }

    @Override
    public void cancelPay(String orderId) {
        // With any other view type the call does nothing, not even showing progress.
        if (mView instanceof PayAndCancelView) {
            mView.showProgress();
            Subscription subscription = HttpMethods.cancelPay(orderId).subscribe(new Action1<HttpResult<Void>>() {
                @Override
                public void call(HttpResult<Void> voidHttpResult) {
                    ((PayAndCancelView) mView).onPaymentCancel();
                    mView.hideProgress();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    ExceptionHandler.handle(throwable);
                    mView.hideProgress();
                }
            });

            mCompositeSubscription.add(subscription);
        }

    }


    @Override
    public void onDestroy() {
        mCompositeSubscription.unsubscribe();
    }
}
