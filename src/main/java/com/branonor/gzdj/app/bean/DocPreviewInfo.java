package com.branonor.gzdj.app.bean;

/**
 * The preview state of an attachment: ready or not, its page count and file id.
 */
public class DocPreviewInfo {
    private boolean docReady;
    private int docPage;
    private String fileId;

    public boolean isDocReady() {
        return docReady;
    }

    public int getDocPage() {
        return docPage;
    }

    public String getFileId() {
        return fileId;
    }
}
