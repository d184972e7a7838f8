/*
 * Fetches volunteer-activity attribute data from volunteer.module: the base, class and project
 * lists, plus all attributes in one call.
 */
package com.branonor.gzdj.app.http.server;

import com.branonor.gzdj.app.bean.AttrInfo;
import com.branonor.gzdj.app.http.HttpResult;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The three list calls share the AttrInfo element type. allAttribute types its payload as Object,
 * so the converter yields an untyped structure that the caller must inspect.
 */
public interface NewUiServer {
    //获取基础属性
    @POST("volunteer.module?method=baseList")
    Observable<HttpResult<List<AttrInfo>>> baseAttribute(@Body HashMap<String, String> requestParams);
    //获取分类
    @POST("volunteer.module?method=classList")
    Observable<HttpResult<List<AttrInfo>>> classAttribute(@Body HashMap<String, String> requestParams);
    //获取项目
    @POST("volunteer.module?method=projectList")
    Observable<HttpResult<List<AttrInfo>>> projectAttribute(@Body HashMap<String, String> requestParams);
    //获取所有属性
    @POST("volunteer.module?method=getActivityAttribute")
    Observable<HttpResult<Object>> allAttribute(@Body HashMap<String, String> requestParams);
}
