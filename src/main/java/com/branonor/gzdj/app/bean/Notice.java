package com.branonor.gzdj.app.bean;

import java.util.Date;

/**
 * A notice of the user's organisation. read is kept on the client only.
 */
public class Notice {
    private String title;
    private Date time;
    private String detailUrl;
    private boolean read;

    public String getTitle() {
        return title;
    }

    public Date getTime() {
        return time;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
