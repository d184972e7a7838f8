/*
 * Downloads a file by URL through one shared Retrofit and OkHttp setup and saves the body with
 * FileUtils, reporting progress through a DownloadProgressInterceptor attached to the client. That
 * interceptor holds one listener at a time: downloadFile installs the caller's listener before the
 * request and clears it when the stream ends. Overlapping downloads therefore report to whichever
 * listener was set last. The instance is created lazily through a holder class.
 */
package com.branonor.gzdj.app.http;

import com.branonor.gzdj.app.http.server.DownloadServer;
import com.branonor.gzdj.app.util.FileUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadMethods {
    /**
     * In seconds, and applied only to connecting, not to reading the body.
     */
    public static final int TIME_OUT = 5;
    private DownloadProgressInterceptor mDownloadProgressInterceptor;
    private Retrofit mRetrofit;
    private DownloadServer mDownloadServer;

    private DownloadMethods() {
        mDownloadProgressInterceptor = new DownloadProgressInterceptor();
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(mDownloadProgressInterceptor)
                .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
                .build();
        mRetrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl("http://download.example/api/")
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Relative paths passed to DownloadServer resolve against the base URL set above.
        mDownloadServer = mRetrofit.create(DownloadServer.class);
    }

    public static DownloadMethods getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static Observable<String> downloadFile(final String fileUrl, DownloadProgressInterceptor.ProgressListener
            progressListener) {
        // A null or empty URL returns null instead of an Observable, so callers must check before
        // subscribing.
        if (fileUrl == null || fileUrl.isEmpty()) {
            return null;
        }
        DownloadMethods.getInstance().mDownloadProgressInterceptor.setProgressListener(progressListener);
        // last() keeps only the final emitted body. The write runs in map on the io scheduler, and
        // whatever writeFileToSD returns is delivered on the main thread.
        return DownloadMethods.getInstance().mDownloadServer.downloadFile(fileUrl).last()
                .map(new Func1<ResponseBody, String>() {
                    @Override
                    public String call(ResponseBody body) {
                        // The name is what follows the last slash, or the whole URL if it has none.
                        // For example, ".../files/a.pdf" gives "a.pdf".
                        return FileUtils.writeFileToSD(fileUrl.substring(fileUrl.lastIndexOf("/") + 1), body);
                    }
                })
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        // Runs after onCompleted or onError and clears the shared listener so that
                        // a later download does not report to this caller.
                        DownloadMethods.getInstance().mDownloadProgressInterceptor.setProgressListener(null);
                    }
                })
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The JVM initialises this holder on the first getInstance call, so the client is built once
     * and only when first needed.
     */
    private static class SingletonHolder {
        private static final DownloadMethods INSTANCE = new DownloadMethods();
    }


}
