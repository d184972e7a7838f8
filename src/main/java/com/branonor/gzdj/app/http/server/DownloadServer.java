/*
 * Fetches a file from a URL given per call and emits the raw response body.
 */
package com.branonor.gzdj.app.http.server;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface DownloadServer {

    /**
     * 文件下载
     * @param fileUrl 文件地址
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String fileUrl);
}
