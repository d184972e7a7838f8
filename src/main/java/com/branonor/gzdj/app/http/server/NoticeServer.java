/*
 * Declares one Retrofit call that POSTs a string map to notice.module and, once subscribed, emits
 * the notice list unwrapped from HttpResult.
 */
package com.branonor.gzdj.app.http.server;

import com.branonor.gzdj.app.bean.Notice;
import com.branonor.gzdj.app.http.HttpResult;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface NoticeServer {
    //获取通知列表
    @POST("notice.module?method=noticeList")
    Observable<HttpResult<List<Notice>>> getNoticeList(@Body HashMap<String, String> requestParams);
}
