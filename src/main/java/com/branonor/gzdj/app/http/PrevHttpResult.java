package com.branonor.gzdj.app.http;

import com.branonor.gzdj.app.bean.DocPreviewInfo;

/**
 * The preview service's answer, which has no envelope: success and the attachment's preview state.
 */
public class PrevHttpResult {
    private boolean success;
    private DocPreviewInfo docInfo;

    public boolean isSuccess() {
        return success;
    }

    public DocPreviewInfo getDocInfo() {
        return docInfo;
    }
}
