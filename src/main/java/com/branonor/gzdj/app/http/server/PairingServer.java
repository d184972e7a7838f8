/*
 * Declares one Retrofit call that POSTs a string map to pair.module and, once subscribed, emits
 * the pairing list unwrapped from HttpResult.
 */
package com.branonor.gzdj.app.http.server;

import com.branonor.gzdj.app.bean.Pairing;
import com.branonor.gzdj.app.http.HttpResult;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface PairingServer {
    //获取结对列表
    @POST("pair.module?method=pairList")
    Observable<HttpResult<List<Pairing>>> getPairingList(@Body HashMap<String, String> requestParams);
}
