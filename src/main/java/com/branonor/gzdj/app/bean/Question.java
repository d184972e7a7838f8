/*
 * A read-only questionnaire entry: its id, title, creation time and the organisation that issued
 * it. None of the fields has a setter.
 */
package com.branonor.gzdj.app.bean;

import java.util.Date;

/**
 * A questionnaire.
 */
public class Question {
    private String questId;
    private String questTitle;
    private Date createTime;
    private String orgName;

    public String getQuestId() {
        return questId;
    }

    public String getQuestTitle() {
        return questTitle;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public String getOrgName() {
        return orgName;
    }
}
