/*
 * Turns a picked image Uri into a local file path, shows that file as a preview, then uploads it
 * through HttpMethods to the URL the view supplies. The subscription is added to the view's
 * CompositeSubscription, so the view's lifecycle decides when it is cancelled. On success the view
 * receives the URL the server returns for the image. On failure the view's image URL is reset to
 * null and it is told the upload failed.
 */
package com.branonor.gzdj.app.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.view.UploadImageView;

import java.io.File;
import java.util.Map;

import rx.Subscriber;

/**
 * Uploads a picked image to the view's upload URL and hands the view the local preview and the
 * URL that the server gives the image.
 */
public class UpLoadImagePresenterImpl implements UpLoadImagePresenter {
    private final UploadImageView mView;

    public UpLoadImagePresenterImpl(UploadImageView view) {
        mView = view;
    }

    /**
     * The file path of a file or media-store Uri, or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                // Closed in finally, so the cursor is released even when reading the column
                // throws.
                cursor.close();
            }
        }
        return uri.getPath();
    }

    @Override
    public void uploadImage(Uri fileUri, Map<String, String> params) {
        String path = getPath(mView.getContext(), fileUri);
        if (path == null) {
            mView.showToast("无法读取图片");
            return;
        }
        // The preview is set before the upload starts, so it shows even if the upload later fails.
        mView.setNativeImageUrl(path);
        uploadImage(new File(path), params);
    }

    @Override
    public void uploadImage(File file, Map<String, String> params) {
        // Progress is shown before subscribing; both onCompleted and onError hide it, so it goes
        // away however the request ends.
        mView.showProgress();
        mView.getCompositeSubscription().add(HttpMethods.getInstance()
                .uploadImage(file, params, mView.getUploadUrl())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                        mView.hideProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.hideProgress();
                        // Clears any URL kept from an earlier upload, so a failed attempt leaves
                        // no stale URL in the view.
                        mView.setImageUrl(null);
                        mView.onUploadFail();
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(String url) {
                        mView.setImageUrl(url);
                        mView.onUploadSuccess(url);
                    }
                }));
    }
}
