/*
 * A data holder for one attachment with getters for id, name, attachment path and download path.
 * Only savePath has a setter, so it is the one field the client can change. The other four have no
 * setter or constructor and stay null unless set by reflection.
 */
package com.branonor.gzdj.app.bean;

/**
 * An attachment of a document. savePath is where the client stored its download.
 */
public class AttachFile {
    private String attachId;
    private String attachName;
    private String attachPath;
    private String downPath;
    private String savePath;

    public String getAttachId() {
        return attachId;
    }

    public String getAttachName() {
        return attachName;
    }

    public String getAttachPath() {
        return attachPath;
    }

    public String getDownPath() {
        return downPath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
