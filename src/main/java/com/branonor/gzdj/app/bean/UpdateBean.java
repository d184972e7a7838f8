/*
 * Models an app-update reply whose fields match the JSON keys in the class comment below. The
 * reply has a numeric update flag, a description, a store-view string and an update URL.
 */
package com.branonor.gzdj.app.bean;

/**
 * {"updateFlag":"1","updateDesc":"updateDesc","viewInItunes":"viewInItunes","updateUrl":"AAAAAAAAAAAA"}
 */

public class UpdateBean {
    /**
     * Held as an int although the sample JSON quotes it; a fresh instance reads 0.
     */
    private int updateFlag;

    private String updateDesc;

    private String viewInItunes;

    private String updateUrl;

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public String getViewInItunes() {
        return viewInItunes;
    }

    public void setViewInItunes(String viewInItunes) {
        this.viewInItunes = viewInItunes;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}
