/*
 * Contract for the personal-info screen's presenter. It shows the current user's details, lets the
 * user change the avatar from a picked or captured image, and downloads a file while reporting
 * progress to a separately supplied DownloadView.
 */
package com.branonor.gzdj.app.presenter;

import android.content.Intent;

import com.branonor.gzdj.app.view.DownloadView;

import java.io.File;

public interface UserInfoPresenter extends BasePresenter {

    /**
     * 加载个人信息
     */
    public void loadContent();

    /**
     * 显示修改头像对话框
     */
    public void showEditAvatarDialog();

    public void setDownloadView(DownloadView downloadView);

    public void updateAvatar(File avatar);

    public void updateUserName(String userName);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void downloadFile(String updateUrl);
}
