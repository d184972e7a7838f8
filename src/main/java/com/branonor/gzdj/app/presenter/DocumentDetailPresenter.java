/*
 * Contract for a document detail screen: load content, download an attachment, and receive the
 * permission result.
 */
package com.branonor.gzdj.app.presenter;

import android.support.annotation.NonNull;

import com.branonor.gzdj.app.bean.AttachFile;

public interface DocumentDetailPresenter extends BasePresenter {
    void loadContent();

    void downloadFile(AttachFile file);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
