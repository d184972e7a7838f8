/*
 * Declares the learning-center endpoints under learn.module: study lists and study detail, the
 * center's summary info, resource lists, and adding and listing user reviews.
 */
package com.branonor.gzdj.app.http.server;

import com.branonor.gzdj.app.bean.LearnCenterInfo;
import com.branonor.gzdj.app.bean.LearnReview;
import com.branonor.gzdj.app.bean.Res;
import com.branonor.gzdj.app.bean.Study;
import com.branonor.gzdj.app.http.HttpResult;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * All six calls POST a string map body and unwrap an HttpResult when subscribed. addLearnReview
 * returns HttpResult<Void>, so only success or failure reaches the subscriber. The method value in
 * each path must match the server's name exactly as written.
 */
public interface LearningServer {
    //获取学习列表
    @POST("learn.module?method=learnList")
    Observable<HttpResult<List<Study>>> getLearningList(@Body HashMap<String, String> requestParams);

    //获取学习详情
    @POST("learn.module?method=learnDetail")
    Observable<HttpResult<Study>> getLearningDetail(@Body HashMap<String, String> requestParams);

    //获取学习中心主界面信息
    @POST("learn.module?method=learnCenter")
    Observable<HttpResult<LearnCenterInfo>> getLearnCenterInfo(@Body HashMap<String, String> requestParams);

    //获取资源列表
    @POST("learn.module?method=resList")
    Observable<HttpResult<List<Res>>> getResList(@Body HashMap<String, String> requestParams);

    //添加用户点评
    @POST("learn.module?method=addlearnReview")
    Observable<HttpResult<Void>> addLearnReview(@Body HashMap<String, String> requestParams);

    //获取用户点评列表
    @POST("learn.module?method=learnReviewList")
    Observable<HttpResult<List<LearnReview>>> getLearnReviewList(@Body HashMap<String, String> requestParams);

}
