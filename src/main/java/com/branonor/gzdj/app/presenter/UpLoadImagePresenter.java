/*
 * Contract for uploading one image, given either as a Uri or as a File, together with extra string
 * parameters.
 */
package com.branonor.gzdj.app.presenter;

import android.net.Uri;

import java.io.File;
import java.util.Map;

public interface UpLoadImagePresenter {
    public void uploadImage(Uri fileUri, Map<String,String> params);
    public void uploadImage(File file, Map<String,String> params);
}
