/*
 * Read-only fields of one live record: the text posted, who posted it, from which organisation,
 * and at what time. None of the fields has a setter.
 */
package com.branonor.gzdj.app.bean;

import java.util.Date;

/**
 * A live record of a party activity.
 */
public class Record {
    private String liveContent;
    private String userName;
    private String orgName;
    private Date liveTime;

    public String getLiveContent() {
        return liveContent;
    }

    public String getUserName() {
        return userName;
    }

    public String getOrgName() {
        return orgName;
    }

    public Date getLiveTime() {
        return liveTime;
    }
}
