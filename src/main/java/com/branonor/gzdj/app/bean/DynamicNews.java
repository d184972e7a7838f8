/*
 * Carries one news item: title, read count, id, publish time, thumbnail, channel, short content
 * and detail URL, all as Strings. The annotations fill title from newsTitle and viewNum from
 * readCount. The two-argument constructor sets only those two fields and leaves the rest null.
 */
package com.branonor.gzdj.app.bean;

import com.google.gson.annotations.SerializedName;

public class DynamicNews {
    @SerializedName("newsTitle")
    private String title;

    /**
     * viewNum is a String, so the read count is kept as text rather than as a number.
     */
    @SerializedName("readCount")
    private String viewNum;
    private String newsId;
    private String pubTime;
    private String thumbImg;
    private String channelName;
    private String contentShort;
    private String detailUrl;

    /**
     * Leaves every field null.
     */
    public DynamicNews() {
    }

    public DynamicNews(String title, String viewNum) {
        this.title = title;
        this.viewNum = viewNum;
    }

    public String getContentShort() {
        return contentShort;
    }

    public void setContentShort(String contentShort) {
        this.contentShort = contentShort;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getViewNum() {
        return viewNum;
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getPubTime() {
        return pubTime;
    }

    public void setPubTime(String pubTime) {
        this.pubTime = pubTime;
    }

    public String getThumbImg() {
        return thumbImg;
    }

    public void setThumbImg(String thumbImg) {
        this.thumbImg = thumbImg;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }
}
