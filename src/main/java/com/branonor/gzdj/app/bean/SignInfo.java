/*
 * Carries a single sign event for an activity: its id and name, the latitude, longitude and
 * address where it happened, the sign time, a flag and a time id, all as Strings. It implements
 * Serializable so the whole object can be put into a Bundle or Intent extra.
 */
package com.branonor.gzdj.app.bean;

import java.io.Serializable;

public class SignInfo implements Serializable{
    private String actId;//会议id
    private String actName;//会议名称
    private String lat;
    private String lon;
    private String addr;
    private String signTime;
    /**
     * Kept as free text; this class defines no values for it, so each caller decides what a flag
     * value means.
     */
    private String signFlag;
    private String timeId ;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public String getSignFlag() {
        return signFlag;
    }

    public void setSignFlag(String signFlag) {
        this.signFlag = signFlag;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getTimeId() {
        return timeId;
    }

    public void setTimeId(String timeId) {
        this.timeId = timeId;
    }
}
