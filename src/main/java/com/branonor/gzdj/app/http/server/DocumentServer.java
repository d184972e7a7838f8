/*
 * Declares the official-document endpoints. Five of them POST a string map body to doc.module and
 * unwrap HttpResult. The preview lookup differs in its encoding, its path and its response type.
 */
package com.branonor.gzdj.app.http.server;

import com.branonor.gzdj.app.bean.AttachFile;
import com.branonor.gzdj.app.bean.Document;
import com.branonor.gzdj.app.bean.DocumentTemp;
import com.branonor.gzdj.app.http.HttpResult;
import com.branonor.gzdj.app.http.PrevHttpResult;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * The preview call is form-encoded and sends filePath as a single field. Its leading slash makes
 * Retrofit resolve it from the host root instead of under the base URL path. Its reply is a bare
 * PrevHttpResult, not an HttpResult.
 */
public interface DocumentServer {
    //获取公文列表
    @POST("doc.module?method=docList")
    Observable<HttpResult<List<Document>>> getDocumentList(@Body HashMap<String, String> requestParams);

    //获取公文详情
    @POST("doc.module?method=docDetail")
    Observable<HttpResult<Document>> getDocumentDetail(@Body HashMap<String, String> requestParams);

    //获取公文附件列表
    @POST("doc.module?method=docAttach")
    Observable<HttpResult<List<AttachFile>>> getAttachFiles(@Body HashMap<String, String> requestParams);

    //获取公文办模板
    @POST("doc.module?method=docTemplate")
    Observable<HttpResult<List<DocumentTemp>>> getDocumentTemp(@Body HashMap<String, String> requestParams);

    //填写反馈
    @POST("doc.module?method=docAck")
    Observable<HttpResult<Void>> handInDocReply(@Body HashMap<String, String> requestParams);

    //公文预览
    @FormUrlEncoded
    @POST("/meac-dcs/doc.action?method=getFileInfo")
    Observable<PrevHttpResult> getDocPreviewInfo(@Field("filePath") String filePath);
}
