/*
 * Loads a document's detail and its attachment list as two independent requests, and downloads
 * attachments one at a time. Each attachment is matched against a SharedPreferences map from
 * attach id to saved path. Files still on disk get their savePath set, and stale entries are
 * removed. downloadFile needs the storage write permission; when it is missing, the method records
 * the file and requests it, and onRequestPermissionsResult calls downloadFile again with that file
 * once granted. A finished download stores its path in the same map for later loads.
 */
package com.branonor.gzdj.app.presenter;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.branonor.gzdj.app.bean.AttachFile;
import com.branonor.gzdj.app.bean.Document;
import com.branonor.gzdj.app.config.MyApp;
import com.branonor.gzdj.app.http.DownloadMethods;
import com.branonor.gzdj.app.http.DownloadProgressInterceptor;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.view.DocumentDetailView;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * 描述:通知详情
 */
public class DocumentDetailPresenterImpl implements DocumentDetailPresenter {
    private static final String TAG = "DocumentDetailPresenter";
    private DocumentDetailView mView;
    /**
     * Kept even when the permission request interrupts the call, so the permission result can
     * retry the same file.
     */
    private AttachFile mFileToDownload;
    private CompositeSubscription mCompositeSubscription;
    /**
     * Private preferences file "gzdj_key", whose keys are attach ids and whose values are the
     * paths that downloads returned.
     */
    private final SharedPreferences mSharedPreferences;
    /**
     * Set when a download starts and cleared in both its success and error handlers, so a
     * downloadFile call in between only shows a wait message.
     */
    private boolean isDownloading = false;


    public DocumentDetailPresenterImpl(DocumentDetailView view) {
        mView = view;
        mSharedPreferences = MyApp.getContext().getSharedPreferences("gzdj_key", Context.MODE_PRIVATE);
        mCompositeSubscription = new CompositeSubscription();
    }

    @Override
    public void loadContent() {
        //加载文档详情
        Subscription subscription = HttpMethods.getDocumentDetail(mView.getDocId())
                .subscribe(new Action1<Document>() {
                    @Override
                    public void call(Document document) {
                        mView.setContent(document);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ExceptionHandler.handle(throwable);
                    }
                });
        // Neither request waits for the other, so a failure in one still lets the other's result
        // reach the view.
        mCompositeSubscription.add(subscription);
        //加载文档附件信息列表
        subscription = HttpMethods.getAttachFileList(mView.getDocId())
                .flatMap(new Func1<List<AttachFile>, Observable<AttachFile>>() {
                    @Override
                    public Observable<AttachFile> call(List<AttachFile> attachFiles) {
                        // Splits the list into single items so each can be checked below. An empty
                        // list yields no items, and toList still emits an empty list to the view.
                        return Observable.from(attachFiles);
                    }
                }).map(new Func1<AttachFile, AttachFile>() {
                    @Override
                    public AttachFile call(AttachFile attachFile) {
                        // A null result means no saved path is recorded for this id, and the
                        // attachment is passed on unchanged.
                        String savePath = mSharedPreferences.getString(attachFile.getAttachId(), null);
                        if (savePath != null) {
                            File file = new File(savePath);
                            if (file.exists()) {
                                attachFile.setSavePath(savePath);
                            } else {
                                //如果存储的文件路径无效,那么删除存储信息
                                mSharedPreferences.edit().remove(attachFile.getAttachId()).apply();
                            }
                        }
                        return attachFile;
                    }
                }).toList()
                .subscribe(new Observer<List<AttachFile>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(List<AttachFile> attachFiles) {
                        // Called once with the whole list, because toList collects every item
                        // before it emits.
                        mView.setAttachFileList(attachFiles);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void downloadFile(final AttachFile file) {
        mFileToDownload = file;
        if (ActivityCompat.checkSelfPermission(mView.getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 0 must match the check in onRequestPermissionsResult. This branch
            // returns before the busy check, so nothing starts until the permission is granted.
            ActivityCompat.requestPermissions(mView.getActivity(), new String[]{Manifest.permission
                            .WRITE_EXTERNAL_STORAGE}
                    , 0);
            return;
        }
        if (isDownloading) {
            mView.showMsg("请等待上一个文件下载完成！");
            return;
        }

        mView.onStartDownload(file);
        isDownloading = true;
        DownloadMethods.downloadFile(file.getDownPath(), new DownloadProgressInterceptor
                .ProgressListener
                () {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                Log.d(TAG, bytesRead + " " + contentLength + " " + done);
                if (!done) {
                    // Progress is sent in kilobytes by integer division, so 3000 of 10240 bytes
                    // becomes 2 of 10. The final update with done set is skipped, and the success
                    // handler reports instead.
                    mView.showDownloadNotification(bytesRead / 1024, contentLength / 1024, null);
                }
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String path) {
                Log.d(TAG, "path is " + path);
                // The path is stored before the view is told, so a reload of this document right
                // afterwards already finds the saved file.
                saveFileConnection(file.getAttachId(), path);
                mView.onFinishDownload(path, file);
                mView.showDownloadNotification(100L, 0L, path);
                isDownloading = false;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mView.showMsg("下载失败");
                isDownloading = false;
                mView.onFinishDownload(null, file);
                mView.showDownloadNotification(-1L, 0L, null);
            }
        });
    }

    /**
     * 文件与地址对应关系
     *
     * @param attachId 文件id
     * @param path     地址
     */
    private void saveFileConnection(String attachId, String path) {
        // apply updates the in-memory preferences at once and writes to disk in the background; an
        // existing entry for the same id is overwritten.
        mSharedPreferences.edit().putString(attachId, path).apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 0) {
            // An empty result array, as Android gives when the request is cancelled, counts as
            // denied.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Retries with the file recorded by the interrupted downloadFile call.
                downloadFile(mFileToDownload);
            } else {
                mView.showMsg("权限不足,需要赋予访问存储器的权限！");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the detail and attachment-list requests held in the composite.
        mCompositeSubscription.unsubscribe();
    }
}
