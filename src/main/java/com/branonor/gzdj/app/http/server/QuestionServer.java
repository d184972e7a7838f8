/*
 * Declares one Retrofit call that POSTs a string map to quest.module and, once subscribed, emits
 * the question list unwrapped from HttpResult.
 */
package com.branonor.gzdj.app.http.server;

import com.branonor.gzdj.app.bean.Question;
import com.branonor.gzdj.app.http.HttpResult;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface QuestionServer {
    //获取考题列表
    @POST("quest.module?method=questList")
    Observable<HttpResult<List<Question>>> getQuestList(@Body HashMap<String, String> requestParams);
}
