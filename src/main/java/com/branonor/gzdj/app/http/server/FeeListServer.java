/*
 * Declares the fee endpoints under fee.module: listing dues and orders, placing an order that
 * returns a WXBill, querying an order's result, and cancelling an order.
 */
package com.branonor.gzdj.app.http.server;

import com.branonor.gzdj.app.bean.Bill;
import com.branonor.gzdj.app.bean.Payment;
import com.branonor.gzdj.app.bean.WXBill;
import com.branonor.gzdj.app.http.HttpResult;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * Each call POSTs a string map body and is sent only when its Observable is subscribed. Nothing
 * here ties queryResult or cancelPay to an earlier takeOrder, so callers must supply the order
 * parameters themselves.
 */
public interface FeeListServer{
    //获取账单列表
    @POST("fee.module?method=feeList")
    Observable<HttpResult<List<Payment>>> getFeeList(@Body HashMap<String, String> requestParams);

    //获取订单列表
    @POST("fee.module?method=orderList")
    Observable<HttpResult<List<Bill>>> getBillList(@Body HashMap<String, String> requestParams);

    //下单
    @POST("fee.module?method=placeOrder")
    Observable<HttpResult<WXBill>> takeOrder(@Body HashMap<String, String> requestParams);

    //轮询结果
    @POST("fee.module?method=queryOrder")
    Observable<HttpResult<Void>> queryResult(@Body HashMap<String, String> requestParams);

    //取消订单
    @POST("fee.module?method=cancelOrder")
    Observable<HttpResult<Void>> cancelPay(@Body HashMap<String, String> requestParams);


}
