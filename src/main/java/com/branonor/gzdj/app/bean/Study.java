/*
 * A read-only course entry that carries what a list and a detail screen both need: title, cover
 * image, time, category, score and description, plus the resource's URL and name and a separate
 * test URL. docScore is held as a String, so any arithmetic on it must parse it first. No field
 * has a setter.
 */
package com.branonor.gzdj.app.bean;

import java.util.Date;

/**
 * A course (or exam) of the online study. docType is the kind of its resource.
 */
public class Study {
    private String docId;
    private String title;
    private String docImg;
    private Date time;
    private String catName;
    private String docType;
    private String docScore;
    private String docDesc;
    private String resUrl;
    private String resName;
    private String testUrl;

    public String getDocId() {
        return docId;
    }

    public String getTitle() {
        return title;
    }

    public String getDocImg() {
        return docImg;
    }

    public Date getTime() {
        return time;
    }

    public String getCatName() {
        return catName;
    }

    public String getDocType() {
        return docType;
    }

    public String getDocScore() {
        return docScore;
    }

    public String getDocDesc() {
        return docDesc;
    }

    public String getResUrl() {
        return resUrl;
    }

    public String getResName() {
        return resName;
    }

    public String getTestUrl() {
        return testUrl;
    }
}
