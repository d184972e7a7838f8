/*
 * Declares the volunteer-activity endpoints under volunteer.module: listing and viewing
 * activities, listing applicants, applying, adding activities and images, signing in and out with
 * status checks, sign and registration lists, and reading and registering volunteer time. Every
 * call sends its request only when the returned Observable is subscribed.
 */
package com.branonor.gzdj.app.http.server;

import com.branonor.gzdj.app.bean.Register;
import com.branonor.gzdj.app.bean.SignInOut;
import com.branonor.gzdj.app.bean.SignInfo;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.bean.Volunteer;
import com.branonor.gzdj.app.bean.VolunteerTime;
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

public interface VolunteerServer {
    //获取志愿者活动列表
    @POST("volunteer.module?method=activityList")
    Observable<HttpResult<List<Volunteer>>> getVolActivityList(@Body HashMap<String, String> requestParams);
    //获取志愿者活动详情
    @POST("volunteer.module?method=activityDetail")
    Observable<HttpResult<Volunteer>> getVolActDetail(@Body HashMap<String, String> requestParams);
    //获取申请用户列表
    @POST("volunteer.module?method=applyList")
    Observable<HttpResult<List<User>>> getApplyList(@Body HashMap<String, String> requestParams);
    //活动签到
    @POST("volunteer.module?method=signIn")
    Observable<HttpResult<Register>> signIn(@Body HashMap<String, String> requestParams);
    //签退
    @POST("volunteer.module?method=signOut")
    Observable<HttpResult<Void>> signOut(@Body HashMap<String, String> requestParams);
    //个人是否已签到
    @POST("volunteer.module?method=hasSignIn")
    Observable<HttpResult<Register>> hasSignIn(@Body HashMap<String, String> requestParams);
    //个人是否签退
    @POST("volunteer.module?method=IsSignOut")
    Observable<HttpResult<SignInfo>> isSignOut(@Body HashMap<String, String> requestParams);
    //志愿者申请
    @POST("volunteer.module?method=activityApply")
    Observable<HttpResult<Void>> addVolActApply(@Body HashMap<String, String> requestParams);
    //新增志愿者活动
    @POST("volunteer.module?method=addActivity")
    Observable<HttpResult<Void>> addVolunteerActivity(@Body HashMap<String, String> requestParams);
    //新增图片
    @Multipart
    @POST("volunteer.module?method=addActivityImg")
    Observable<HttpResult<String>> addActivityImg(@Query("userCode") String userCode, @Query("token") String token, @Part MultipartBody.Part file);
    //签到列表
    @POST("volunteer.module?method=signList")
    Observable<HttpResult<List<SignInOut>>> getSignList(@Body HashMap<String, String> requestParams);
    //登记列表
    @POST("volunteer.module?method=registList")
    Observable<HttpResult<List<SignInOut>>> getRegisterList(@Body HashMap<String, String> requestParams);
    //志愿者时间
    @POST("volunteer.module?method=volunteerTime")
    Observable<HttpResult<VolunteerTime>> getVolunteerTime(@Body HashMap<String, String> requestParams);
    //登记时间
    @POST("volunteer.module?method=registTime")
    Observable<HttpResult<Void>> addRegisterTime(@Body HashMap<String, String> requestParams);

}
