/*
 * Declares the forum endpoints as a Retrofit service. Each method POSTs to bbs.module, with the
 * method query naming the operation, and sends its parameters as a string map serialized into the
 * request body. Each returns an RxJava Observable that makes the request only when subscribed. The
 * read calls unwrap a typed list or a single post from HttpResult. The good, hot, delete, reply
 * and add calls use HttpResult<Void>, so no payload is read.
 */
package com.branonor.gzdj.app.http.server;

import com.branonor.gzdj.app.bean.Board;
import com.branonor.gzdj.app.bean.Post;
import com.branonor.gzdj.app.bean.PostReply;
import com.branonor.gzdj.app.http.HttpResult;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The paths have no leading slash, so Retrofit resolves them under the base URL's path. Callers
 * must put the keys each server method expects into the map.
 */
public interface BBSServer {
    //获取版块
    @POST("bbs.module?method=boardList")
    Observable<HttpResult<List<Board>>> getBoardList(@Body HashMap<String, String> requestParams);
    //获取帖子列表
    @POST("bbs.module?method=threadList")
    Observable<HttpResult<List<Post>>> getPostList(@Body HashMap<String, String> requestParams);
    //获取帖子详情
    @POST("bbs.module?method=threadDetail")
    Observable<HttpResult<Post>> getPostDetail(@Body HashMap<String, String> requestParams);
    //回复帖子列表
    @POST("bbs.module?method=threadReplyList")
    Observable<HttpResult<List<PostReply>>> getPostReplyList(@Body HashMap<String, String> requestParams);
    //设置帖子精华
    @POST("bbs.module?method=setGood")
    Observable<HttpResult<Void>> postGood(@Body HashMap<String, String> requestParams);
    //设置帖子热门
    @POST("bbs.module?method=setHot")
    Observable<HttpResult<Void>> postHot(@Body HashMap<String, String> requestParams);
    //删除帖子
    @POST("bbs.module?method=deleteThread")
    Observable<HttpResult<Void>> postDel(@Body HashMap<String, String> requestParams);
    //删除回复
    @POST("bbs.module?method=deleteReply")
    Observable<HttpResult<Void>> deleteReply(@Body HashMap<String, String> requestParams);
    //添加回复
    @POST("bbs.module?method=replyThread")
    Observable<HttpResult<Void>> replyPost(@Body HashMap<String, String> requestParams);
    //添加帖子
    @POST("bbs.module?method=addThread")
    Observable<HttpResult<Void>> addThread(@Body HashMap<String, String> requestParams);

}
