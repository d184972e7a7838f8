/*
 * A read-only record of one course review: the course it belongs to (docId, docTitle), the
 * review's title and text, the writer's name and organisation, and the review time. No field has a
 * setter or constructor, so each stays null unless filled by reflection.
 */
package com.branonor.gzdj.app.bean;

import java.util.Date;

/**
 * A review that a user wrote of a course.
 */
public class LearnReview {
    private String docId;
    private String docTitle;
    private String reviewTitle;
    private String reviewContent;
    private String userName;
    private String orgName;
    private Date reviewTime;

    public String getDocId() {
        return docId;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public String getReviewTitle() {
        return reviewTitle;
    }

    public String getReviewContent() {
        return reviewContent;
    }

    public String getUserName() {
        return userName;
    }

    public String getOrgName() {
        return orgName;
    }

    public Date getReviewTime() {
        return reviewTime;
    }
}
