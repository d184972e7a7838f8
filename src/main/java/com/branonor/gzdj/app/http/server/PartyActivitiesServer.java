/*
 * Declares the party-activity endpoints under activity.module: listing and viewing activities,
 * uploading an activity image, listing users, adding activities and live-room records, signing in,
 * and listing live records and their types. Every call returns an Observable that sends its
 * request on subscription and unwraps an HttpResult.
 */
package com.branonor.gzdj.app.http.server;

import com.branonor.gzdj.app.bean.PartyActType;
import com.branonor.gzdj.app.bean.PartyActivities;
import com.branonor.gzdj.app.bean.Record;
import com.branonor.gzdj.app.bean.Register;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.http.HttpResult;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

/**
 * addActivityImg is the only multipart call. It sends userCode and token in the query string,
 * sends the file as one MultipartBody.Part, and emits a String payload. The other calls POST a
 * string map body. addPartyActivity and addActivityLive return HttpResult<Void>, and signIn yields
 * a Register.
 */
public interface PartyActivitiesServer {
    //获取活动列表
    @POST("activity.module?method=activityList")
    Observable<HttpResult<List<PartyActivities>>> getPartyActivities(@Body HashMap<String, String> requestParams);

    //获取活动详情
    @POST("activity.module?method=activityDetail")
    Observable<HttpResult<PartyActivities>> getPartyActivityDetail(@Body HashMap<String, String> requestParams);

    //上传活动图片
    @Multipart
    @POST("activity.module?method=addActivityImg")
    Observable<HttpResult<String>> addActivityImg(@Query("userCode") String userCode, @Query("token") String token, @Part MultipartBody.Part file);



    //获取用户列表
    @POST("activity.module?method=userList")
    Observable<HttpResult<List<User>>> userList(@Body HashMap<String, String> body);

    //新增活动
    @POST("activity.module?method=addActivity")
    Observable<HttpResult<Void>> addPartyActivity(@Body HashMap<String, String> requestParams);

    //新增党员活动室直播
    @POST("activity.module?method=addActivityLive")
    Observable<HttpResult<Void>> addActivityLive(@Body HashMap<String, String> requestParams);

    //活动签到
    @POST("activity.module?method=signIn")
    Observable<HttpResult<Register>> signIn(@Body HashMap<String, String> requestParams);

    //党员活动室直播列表
    @POST("activity.module?method=activityLiveList")
    Observable<HttpResult<List<Record>>> activityLiveList(@Body HashMap<String, String> requestParams);

    //党员活动室直播类型列表
    @POST("activity.module?method=activityTypeList")
    Observable<HttpResult<List<PartyActType>>> activityTypeList(@Body HashMap<String, String> requestParams);


}
