package com.branonor.gzdj.app.view;

/**
 * Unlike the other views, this does not extend BaseView, so it has no message or progress methods.
 */
public interface DownloadView {

    /**
     * 开始下载
     */
    void onStartDownload();

    /**
     * 设置下载进度
     * @param downloaded
     * @param total
     * @param url
     */
    void showDownloadNotification(long downloaded, long total, String url);

    /**
     * 下载完成
     */
    void onFinishDownload(String filePath);
}
