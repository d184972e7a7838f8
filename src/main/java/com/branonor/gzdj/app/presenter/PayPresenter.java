/*
 * Places an order by months or by order id, and cancels payment.
 */
package com.branonor.gzdj.app.presenter;

import java.util.List;

public interface PayPresenter extends BasePresenter {

    void takeOrder(List<String> monthIds, String orderId);

    void cancelPay(String orderId);

}
