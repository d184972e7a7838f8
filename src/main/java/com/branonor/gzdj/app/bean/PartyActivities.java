/*
 * Holds one activity: title, type, participant count, time, id, latitude, longitude, address,
 * image and content. Four fields are filled from the keys actTitle, actType, actCount and actTime,
 * and the rest map by name. The count and the coordinates are kept as Strings, not numbers.
 */
package com.branonor.gzdj.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PartyActivities {
    @SerializedName("actTitle")
    private String title;
    @SerializedName("actType")
    private String type;
    /**
     * actCount fills people, which is a String.
     */
    @SerializedName("actCount")
    private String people;
    /**
     * actTime is read into a Date, so the input text must match the date format of the parser that
     * reads it.
     */
    @SerializedName("actTime")
    private Date time;
    private String actId;
    /**
     * Latitude and longitude stay text, and no range is checked here.
     */
    private String actLat;
    private String actLon;
    private String actAddr;
    private String actImg;
    private String actContent;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getActLat() {
        return actLat;
    }

    public void setActLat(String actLat) {
        this.actLat = actLat;
    }

    public String getActLon() {
        return actLon;
    }

    public void setActLon(String actLon) {
        this.actLon = actLon;
    }

    public String getActAddr() {
        return actAddr;
    }

    public void setActAddr(String actAddr) {
        this.actAddr = actAddr;
    }

    public String getActImg() {
        return actImg;
    }

    public void setActImg(String actImg) {
        this.actImg = actImg;
    }

    public String getActContent() {
        return actContent;
    }

    public void setActContent(String actContent) {
        this.actContent = actContent;
    }
}
