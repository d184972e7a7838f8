/*
 * Payment list contract; the screen supplies the start and end months as strings.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.Payment;

import java.util.List;

public interface FeeListView extends BaseView{

    /**
     * TYPE_HAS_PAY is 0 and TYPE_UNPAY is 1; one of them is passed with each list.
     */
    int TYPE_HAS_PAY = 0x000;
    int TYPE_UNPAY = 0x001;

    void setPayListView(List<Payment> list, int type);
    void addPayListView(List<Payment> list, int type);
    String getStartMonth();
    String getEndMonth();
}
