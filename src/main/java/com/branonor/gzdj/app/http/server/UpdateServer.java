/*
 * Checks for an app update with a GET from the host root. The appId is fixed in the path and
 * version is appended as a query, and the reply is a bare UpdateBean.
 */
package com.branonor.gzdj.app.http.server;

import com.branonor.gzdj.app.bean.UpdateBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface UpdateServer{
    //获取更新信息
    @GET("/meac-appstore/app.action?method=updateCheck&appId=com.branonor.gzdj.app")
    Observable<UpdateBean> checkUpdate(@Query("version") String version);
}
