/*
 * Declares the account endpoints under login.module: login returning a User, avatar upload,
 * password reset, password change and requesting an SMS code.
 */
package com.branonor.gzdj.app.http.server;

import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.http.HttpResult;

import java.util.HashMap;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The avatar upload is multipart, so token and userCode travel as query parameters and the image
 * is the single part, which emits a String. Every other call POSTs a string map body. The password
 * and SMS calls return HttpResult<Void>.
 */
public interface UserServer {
    //登录
    @POST("login.module?method=login")
    Observable<HttpResult<User>> login(@Body HashMap<String, String> requestParams);

    //上传头像
    @Multipart
    @POST("login.module?method=uploadHeadImg")
    Observable<HttpResult<String>> uploadAvatar(@Query("token") String token, @Query("userCode") String userCode, @Part MultipartBody.Part file);

    //重置密码
    @POST("login.module?method=resetPwd")
    Observable<HttpResult<Void>> resetPassword(@Body HashMap<String, String> requestParams);

    //修改密码
    @POST("login.module?method=updatePwd")
    Observable<HttpResult<Void>> updatePassword(@Body HashMap<String, String> requestParams);

    //获取验证码
    @POST("login.module?method=getSmsCode")
    Observable<HttpResult<Void>> getSmsCode(@Body HashMap<String, String> requestParams);
}
