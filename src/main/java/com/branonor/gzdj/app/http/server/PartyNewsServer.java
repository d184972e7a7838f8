/*
 * Declares one Retrofit call that POSTs a string map to news.module and, once subscribed, emits
 * the dynamic news list unwrapped from HttpResult.
 */
package com.branonor.gzdj.app.http.server;

import com.branonor.gzdj.app.bean.DynamicNews;
import com.branonor.gzdj.app.http.HttpResult;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface PartyNewsServer {
    //获取动态新闻列表
    @POST("news.module?method=newsList")
    Observable<HttpResult<List<DynamicNews>>> getDynamicNews(@Body HashMap<String, String> requestParams);
}
