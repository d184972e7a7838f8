/*
 * Image upload contract on BaseExtendView: supplies the upload URL and context, shows a local or
 * remote image, and reports success with the new URL or failure.
 */
package com.branonor.gzdj.app.view;

import android.content.Context;
import android.support.annotation.Nullable;

/**
 * 上传图片View
 */
public interface UploadImageView extends BaseExtendView{

    void setNativeImageUrl(@Nullable String filePath);

    void setImageUrl(@Nullable String imgUrl);

    String getUploadUrl();

    Context getContext();

    void onUploadSuccess(String newUrl);

    void onUploadFail();
}
