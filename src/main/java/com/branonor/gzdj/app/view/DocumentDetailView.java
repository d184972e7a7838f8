/*
 * Document detail contract: the presenter reads the document id and pushes the document and its
 * attachment list. Each attachment download is reported through start, progress and finish
 * callbacks.
 */
package com.branonor.gzdj.app.view;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.branonor.gzdj.app.bean.AttachFile;
import com.branonor.gzdj.app.bean.Document;

import java.util.List;

public interface DocumentDetailView extends BaseView{

    String getDocId();

    void setContent(Document document);

    Activity getActivity();

    void setAttachFileList(List<AttachFile> list);

    void onStartDownload(AttachFile attachFile);

    void showDownloadNotification(long downloaded, long total, String fileName);

    /**
     * filePath may be null; the AttachFile is passed alongside it.
     */
    void onFinishDownload(@Nullable String filePath, AttachFile attachFile);
}
