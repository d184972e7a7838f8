/*
 * Shows a two-item picker: the first item asks for any image with ACTION_GET_CONTENT, and the
 * second asks the camera to write into a fixed file on external storage. The view starts these
 * activities and must forward its onActivityResult calls here, where request codes 100, 101 and
 * 102 are told apart. Gallery and camera results go to onImage. onImage either hands the Uri
 * straight to the view or, when cropping was requested, starts a square crop into a cache file
 * whose result returns with code 102.
 */
package com.branonor.gzdj.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ArrayAdapter;

import com.branonor.gzdj.app.view.CropImageView;
import com.branonor.gzdj.app.widget.ThemeDialog.FloatDialog;
import com.branonor.gzdj.app.widget.ThemeDialog.ListHolder;
import com.branonor.gzdj.app.widget.ThemeDialog.OnItemClickListener;
import com.soundcloud.android.crop.Crop;

import java.io.File;

/**
 * Lets the user take an image from the gallery or the camera, crops it square when asked to, and
 * hands the result to the view through onGetImageResult.
 */
public class CropImageHelper {
    private static final int IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_REQUEST_CODE = 101;
    private static final int CROP_REQUEST_CODE = 102;
    /**
     * The fixed name makes each photo overwrite the previous one, and lets cameraFile rebuild the
     * same path when the result arrives.
     */
    private static final String CAMERA_FILE_NAME = "camera_image.jpg";
    private static final String CROPPED_FILE_NAME = "cropped_image.jpg";

    private final CropImageView mView;
    /**
     * When false, a picked image is passed on without cropping.
     */
    private final boolean mCrop;

    public CropImageHelper(CropImageView view, boolean crop) {
        mView = view;
        mCrop = crop;
    }

    private File cameraFile() {
        return new File(Environment.getExternalStorageDirectory(), CAMERA_FILE_NAME);
    }

    public void showSelectImageDialog(Context context, FragmentManager fragmentManager) {
        ThemeDialogHelper.newInstance(context)
                .setHeaderString("选择图片")
                .toDialogPlusBuilder()
                .setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                        new String[]{"从相册选一张", "拍照"}))
                .setContentHolder(new ListHolder())
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(FloatDialog dialog, Object item, View view, int position) {
                        dialog.dismiss();
                        // Position 0 is the gallery entry; every other position opens the camera.
                        if (position == 0) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            mView.startActivityForResult(intent, IMAGE_REQUEST_CODE);
                        } else {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // With EXTRA_OUTPUT the photo is written to this file, so a camera
                            // result is read from the file rather than from the returned intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile()));
                            mView.startActivityForResult(intent, CAMERA_REQUEST_CODE);
                        }
                    }
                })
                .create()
                .show(fragmentManager);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, shot or crop returns here without notifying the view.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                // The gallery's Uri arrives in the result intent; if the intent is null, nothing
                // happens.
                if (data != null) {
                    onImage(data.getData());
                }
                break;
            case CAMERA_REQUEST_CODE:
                onImage(Uri.fromFile(cameraFile()));
                break;
            case CROP_REQUEST_CODE:
                // The cropped image's Uri is the final result delivered to the view.
                mView.onGetImageResult(Crop.getOutput(data));
                break;
        }
    }

    private void onImage(Uri uri) {
        if (!mCrop) {
            mView.onGetImageResult(uri);
            return;
        }
        // createTempFile deletes any earlier cropped file of the same name before the crop writes
        // it again.
        File out = FileUtils.createTempFile(mView.getActivity(), CROPPED_FILE_NAME);
        // The crop starts from the view's activity, so that activity receives code 102 and must
        // forward it here as well.
        Crop.of(uri, Uri.fromFile(out)).asSquare().start(mView.getActivity(), CROP_REQUEST_CODE);
    }
}
