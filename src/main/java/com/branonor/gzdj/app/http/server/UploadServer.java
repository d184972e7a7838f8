/*
 * Uploads one image as a multipart request to a URL chosen for each call.
 */
package com.branonor.gzdj.app.http.server;

import android.support.annotation.NonNull;

import com.branonor.gzdj.app.http.HttpResult;

import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import rx.Observable;

/**
 * userCode and token go into the query string alongside the paramsMap entries. Retrofit rejects a
 * null map, null keys or null values.
 */
public interface UploadServer{

    //新增图片
    @Multipart
    @POST
    Observable<HttpResult<String>> uploadImage(@Url String url, @Query("userCode") String userCode, @Query("token") String token, @QueryMap @NonNull Map<String, String> paramsMap, @Part MultipartBody.Part file);
}
