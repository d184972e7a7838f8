/*
 * Image cropping contract: exposes the activity and startActivityForResult for launching another
 * activity, and takes back the resulting image Uri.
 */
package com.branonor.gzdj.app.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 裁剪图片View
 */
public interface CropImageView extends BaseView{

    void startActivityForResult(Intent intent, int requestCode);

    Activity getActivity();

    void onGetImageResult(Uri resultUri);
}
