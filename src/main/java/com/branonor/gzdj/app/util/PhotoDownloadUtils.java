package com.branonor.gzdj.app.util;

import android.content.Context;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Saves an image from a URL into the download folder on external storage (see
 * FileUtils.writeFileToSD) and tells the user the result with a toast.
 */
public class PhotoDownloadUtils {

    private Context mContext;
    private OkHttpClient mHttpClient;

    public PhotoDownloadUtils(Context context) {
        // The application context outlives the screen, so a save that ends late can still toast.
        mContext = context.getApplicationContext();
        mHttpClient = new OkHttpClient();
    }

    /**
     * Fetches the image off the main thread; the toast comes on the main thread.
     */
    public void savePhoto(final String url) {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return download(url);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String path) {
                        Toast.makeText(mContext, "图片已保存到" + path, Toast.LENGTH_SHORT).show();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Toast.makeText(mContext, "图片保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private String download(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        Response response = mHttpClient.newCall(request).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date())
                    + extensionOf(response.header("Content-Type"));
            String path = FileUtils.writeFileToSD(name, response.body());
            if (path == null) {
                throw new IOException("cannot write " + name);
            }
            return path;
        } finally {
            response.close();
        }
    }

    /**
     * The file extension for the image type the server names; JPEG when it names none.
     */
    private static String extensionOf(String contentType) {
        if (contentType != null) {
            if (contentType.contains("png")) {
                return ".png";
            }
            if (contentType.contains("gif")) {
                return ".gif";
            }
            if (contentType.contains("webp")) {
                return ".webp";
            }
        }
        return ".jpg";
    }
}
