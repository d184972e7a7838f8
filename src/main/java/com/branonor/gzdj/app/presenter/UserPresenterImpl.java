/*
 * Presenter behind the personal-info screen. loadContent fills the view from the given User and
 * fetches up to ten recent notice titles. The avatar flow runs showEditAvatarDialog, which starts
 * the gallery or the camera. onActivityResult then sends the chosen image to the Crop library and,
 * once the square crop comes back, uploads it through updateAvatar. downloadFile streams a file
 * and reports progress to the DownloadView set through setDownloadView; the isDownloading flag
 * allows one download at a time. Subscriptions from loadContent and updateAvatar are kept in one
 * CompositeSubscription that onDestroy cancels.
 */
package com.branonor.gzdj.app.presenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.branonor.gzdj.app.bean.Notice;
import com.branonor.gzdj.app.bean.User;
import com.branonor.gzdj.app.http.DownloadMethods;
import com.branonor.gzdj.app.http.DownloadProgressInterceptor;
import com.branonor.gzdj.app.http.ExceptionHandler;
import com.branonor.gzdj.app.http.HttpMethods;
import com.branonor.gzdj.app.http.MultiPageResultWrapper;
import com.branonor.gzdj.app.util.FileUtils;
import com.branonor.gzdj.app.view.DownloadView;
import com.branonor.gzdj.app.view.UserInfoView;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subscriptions.CompositeSubscription;

/**
 * Crop 裁剪
 *
 */
public class UserPresenterImpl implements UserInfoPresenter {

    /**
     * Tag for the download progress lines logged in downloadFile.
     */
    private static final String TAG = "UserPresenterImpl";
    /**
     * 打开系统图库的标识
     */
    public static final int IMAGE_REQUEST_CODE = 0;
    /**
     * 打开系统图库后裁剪图片的标识
     */
    public static final int RESULT_REQUEST_CODE = 2;
    /**
     * 打开系统相机的标识
     */
    public static final int CAMERA_REQUEST_CODE = 1;
    /**
     * 系统相机的缓存图片
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpg";
    /**
     * 客户端裁剪图片的缓存图片
     */
    private static final String CROPPED_FILE_NAME = "temp_cropped.jpg";

    private UserInfoView mView;
    private DownloadView mDownloadView;
    /**
     * May be null; loadContent then skips the profile fields and only loads notices.
     */
    private User mCurrentUser;
    private CompositeSubscription mCompositeSubscription;
    /**
     * Set to true when downloadFile starts a download, and cleared in both the success and the
     * error callback.
     */
    private boolean isDownloading = false;

    public UserPresenterImpl(UserInfoView view, User user) {
        mView = view;
        mCurrentUser = user;
        mCompositeSubscription = new CompositeSubscription();
    }

    /**
     * 加载个人信息
     */
    @Override
    public void loadContent() {

        // With no user, the profile fields are left untouched.
        if (mCurrentUser != null) {
            mView.setUsername(mCurrentUser.getUserName());
            mView.setUserCode(mCurrentUser.getUserCode());
            mView.setOrg(mCurrentUser.getOrgName());
            mView.setUserAvatarUrl(mCurrentUser.getHeadImg());
        }

        //加载最近通知
        mCompositeSubscription.add(HttpMethods.getNoticeList(null, 10, 1)
                .flatMap(new Func1<MultiPageResultWrapper<List<Notice>>, Observable<Notice>>() {
                    @Override
                    public Observable<Notice> call(MultiPageResultWrapper<List<Notice>> listMultiPageResultWrapper) {
                        // Splits the page into single notices so map can turn each one into its
                        // title. toList gathers them again, so a page of three notices reaches
                        // onNext once, as one list of three titles.
                        return Observable.from(listMultiPageResultWrapper.getData());
                    }
                })
                .map(new Func1<Notice, String>() {
                    @Override
                    public String call(Notice notice) {
                        return notice.getTitle();
                    }
                })
                .toList().subscribe(new Observer<List<String>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        ExceptionHandler.handle(e);
                    }

                    @Override
                    public void onNext(List<String> strings) {
                        // Called a single time with every title, because toList emits only when
                        // the source completes.
                        mView.setNoticeList(strings);
                    }
                }));
    }

    @Override
    public void setDownloadView(DownloadView downloadView) {
        this.mDownloadView = downloadView;
    }

    /**
     * 更新头像
     *
     * @param avatar
     */
    @Override
    public void updateAvatar(final File avatar) {

        // The uploaded file is a temporary copy. It is deleted in both onCompleted and onError, so
        // a failed upload is not retried from it.
        Subscription subscription = HttpMethods.updateAvatar(avatar, new Subscriber<String>() {
            @Override
            public void onCompleted() {

                mView.showMsg("设置头像成功");
                deleteTempFile(avatar);
            }

            @Override
            public void onError(Throwable e) {

                e.printStackTrace();
                ExceptionHandler.handle(e);
                deleteTempFile(avatar);
            }

            @Override
            public void onNext(String headImg) {

                // Drops any cached image stored under the returned URL, so a new avatar uploaded
                // to an unchanged URL is not served from Fresco's cache.
                Fresco.getImagePipeline().evictFromCache(Uri.parse(headImg));
                //先置空 强制加载
                mView.setUserAvatarUrl(null);
                mView.setUserAvatarUrl(headImg);
            }
        });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Set by the crop branch of onActivityResult to the cropped image's Uri and its resolved path.
     */
    Uri resultUri;
    String path;

    /**
     * 打开相机或图库后返回的数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //相机图片
        File temp = new File(Environment.getExternalStorageDirectory()
                + "/" + IMAGE_FILE_NAME);
        // The three codes are one chain: the gallery (IMAGE_REQUEST_CODE) or the camera
        // (CAMERA_REQUEST_CODE) each lead to a crop, and the crop returns as RESULT_REQUEST_CODE.
        switch (requestCode) {
            case IMAGE_REQUEST_CODE:
                // The gallery returns the picked image's Uri in the result intent.
                if (resultCode == Activity.RESULT_OK) {
                    /// 打开相册
                    startPhotoZoom(data.getData());
                }
                break;
            case CAMERA_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote its photo to the file passed as EXTRA_OUTPUT in
                    // showEditAvatarDialog, so the image is read from that same file rather than
                    // from data.
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            //裁减
            case RESULT_REQUEST_CODE:
                // With no result intent, nothing happens and the camera file is kept.
                if (data != null) {

                    if (resultCode == Activity.RESULT_OK) {
                        // The output Uri points at the temp_cropped.jpg file that startPhotoZoom
                        // gave the crop as its destination.
                        resultUri = Crop.getOutput(data);

                        // The resolved path is shown in the view at once as a local image, before
                        // the upload finishes.
                        path = UpLoadImagePresenterImpl.getPath(mView.getContext(), resultUri);
                        mView.setNativeImageUrl(path);
                        updateAvatar(new File(path));
                    } else if (resultCode == Crop.RESULT_ERROR) {
                        Crop.getError(data);
                    }
                    // Removes the camera capture after any crop result that carries an intent,
                    // whether success, error or cancel. After a gallery pick the file usually does
                    // not exist, and the exists check turns this into a no-op.
                    deleteTempFile(temp);
                }
                break;
        }
    }

    /**
     * Does nothing if the file is already gone; the result of delete is not checked.
     */
    private void deleteTempFile(File temp) {
        if (temp.exists()) {
            temp.delete();
        }

    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        //获取缓存文件
        File file = FileUtils.createTempFile(mView.getContext(), CROPPED_FILE_NAME);

        // mView, a support Fragment or an Activity, starts the crop, so the result comes back through
        // its onActivityResult with RESULT_REQUEST_CODE; asSquare fixes the aspect ratio at 1:1.
        mView.startActivityForResult(Crop.of(uri, Uri.fromFile(file)).asSquare().getIntent(mView.getContext()), RESULT_REQUEST_CODE);
    }

    /**
     * 裁剪后获取 bitmap对象
     */
    private void getImageToView(Intent data) {
        // Only acts when the intent has extras. The Bitmap under the "data" key is saved locally
        // and then uploaded.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap b = (Bitmap) extras.get("data");
            mView.showProgress();
            //保存裁剪后的bitmap到本地
            File cropFile = saveCroppedImage(b);
            updateAvatar(cropFile);
        }
    }

    /**
     * 保存裁剪过的文件
     *
     * @param bmp
     */
    private File saveCroppedImage(Bitmap bmp) {
        // Writes the bitmap as JPEG at quality 80 into temp_cropped.jpg. It returns null when
        // createTempFile gives null or writing throws an IOException.
        try {
            //获取缓存文件
            File file = FileUtils.createTempFile(mView.getContext(), CROPPED_FILE_NAME);

            if (file != null) {
                FileOutputStream fos = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
                fos.close();

                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }


    /**
     * 显示修改头像的对话框
     */
    @Override
    public void showEditAvatarDialog() {

        // The list position becomes which in onClick: 0 opens the gallery, 1 opens the camera.
        final String[] items = new String[]{"从相册选一张", "拍照"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
        builder.setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    //选择本地照片
                    case 0:
                        Intent intentFromGallery = new Intent();
                        // 设置文件类型
                        intentFromGallery.setType("image/*");
                        intentFromGallery
                                .setAction(Intent.ACTION_GET_CONTENT);
                        // Any image type can be picked; the result comes back through
                        // onActivityResult as IMAGE_REQUEST_CODE.
                        mView.startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
                        break;
                    //拍照
                    case 1:
                        Intent intentFromCapture = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可以用，可用进行存储
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {

                            // Must be the same path that onActivityResult rebuilds as temp,
                            // because the camera branch there reads the photo from this file.
                            File file = new File(Environment.getExternalStorageDirectory(),
                                    IMAGE_FILE_NAME);
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(file));
                            mView.startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                        } else {
                            // Shown when external storage is not mounted, in which case the camera
                            // is not started.
                            mView.showMsg("内存不足");
                        }
                        break;
                }
            }
        }).create().show();
    }

    @Override
    public void updateUserName(String userName) {
    }

    @Override
    public void downloadFile(String updateUrl) {

        // Returns silently until setDownloadView has supplied a view.
        if (mDownloadView == null)
            return;

        // A second call during a download only shows a message; the new URL is dropped.
        if (isDownloading) {
            mView.showMsg("请等待上一个文件下载完成！");
            return;
        }

        mDownloadView.onStartDownload();
        isDownloading = true;

        // Progress is reported in KB through integer division. For example, 204800 of 1048576
        // bytes gives 200 and 1024.
        DownloadMethods.downloadFile(updateUrl, new DownloadProgressInterceptor.ProgressListener() {
            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                Log.d(TAG, bytesRead + " " + contentLength + " " + done);
                // The final callback with done set to true is skipped; completion is reported by
                // the success action below.
                if (!done) {
                    mDownloadView.showDownloadNotification(bytesRead / 1024, contentLength / 1024, null);
                }
            }
        }).subscribe(new Action1<String>() {
            @Override
            public void call(String filePath) {
                //设置下载进度为100%
                mDownloadView.onFinishDownload(filePath);
                // Reports completion with 100, 0 and the saved path. Failure is reported below
                // with -1 and no path.
                mDownloadView.showDownloadNotification(100, 0, filePath);
                isDownloading = false;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                mView.showMsg("下载失败");
                // The flag is cleared before the view is told, so the user can retry right away.
                isDownloading = false;
                //置空路径
                mDownloadView.onFinishDownload(null);
                mDownloadView.showDownloadNotification(-1, 0, null);
            }
        });
    }

    @Override
    public void onDestroy() {

        // Only the notice and avatar requests are in this composite. The view is not set to null
        // here.
        mCompositeSubscription.unsubscribe();
    }
}
