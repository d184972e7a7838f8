/*
 * One volunteer activity's list and detail data: cover image, abstract and full content, place,
 * start, end and application deadline, the number of applicants next to the limit, a detail URL,
 * and the user's own application state. Every field is read-only. isApply and ADD_STATUS are plain
 * ints, so each screen compares them with 1 itself, and nothing here checks applyCount against
 * limit.
 */
package com.branonor.gzdj.app.bean;

import java.util.Date;

/**
 * A volunteer activity. isApply is 1 once the user applied, ADD_STATUS 1 once the application is approved.
 */
public class Volunteer {
    private String actId;
    private String title;
    private String actImg;
    private String actAbstract;
    private String actContent;
    private String address;
    private Date actBegin;
    private Date actEnd;
    private Date deadlineTime;
    private int applyCount;
    private int limit;
    private int isApply;
    private int ADD_STATUS;
    private String detailUrl;

    public String getActId() {
        return actId;
    }

    public String getTitle() {
        return title;
    }

    public String getActImg() {
        return actImg;
    }

    public String getActAbstract() {
        return actAbstract;
    }

    public String getActContent() {
        return actContent;
    }

    public String getAddress() {
        return address;
    }

    public Date getActBegin() {
        return actBegin;
    }

    public Date getActEnd() {
        return actEnd;
    }

    public Date getDeadlineTime() {
        return deadlineTime;
    }

    public int getApplyCount() {
        return applyCount;
    }

    public int getLimit() {
        return limit;
    }

    public int getIsApply() {
        return isApply;
    }

    public int getADD_STATUS() {
        return ADD_STATUS;
    }

    public String getDetailUrl() {
        return detailUrl;
    }
}
