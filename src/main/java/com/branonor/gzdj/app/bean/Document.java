/*
 * Holds one document as read from JSON: id, creation and deadline dates, three int flags, title,
 * content, and URLs for ack, stats and replies. The title is filled from the key docTitle, while
 * every other field maps by its own name. The getters and setters only copy values in and out.
 */
package com.branonor.gzdj.app.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Document {

    //导航用文件
    public static final int NAVIGATE = 0;
    //正面培养文件
    public static final int POSITIVE = 1;


    private String docId;
    private Date createTime;
    private Date deadLine;
    /**
     * The int flags default to 0 when they are never set.
     */
    private int ackFlag;
    private int feedFlag;
    private int attachFlag;
    private String ackUrl;

    /**
     * Input is read from the key docTitle, so renaming the field leaves parsing unchanged, but
     * renaming the annotation does not.
     */
    @SerializedName("docTitle")
    private String title;

    private String docContent;

    /**
     * showStat defaults to 0, and statUrl and replyUrl stay null until they are set.
     */
    private int showStat;
    private String statUrl;

    private String replyUrl;

    public String getReplyUrl() {
        return replyUrl;
    }

    public void setReplyUrl(String replyUrl) {
        this.replyUrl = replyUrl;
    }

    public int getShowStat() {
        return showStat;
    }

    public void setShowStat(int showStat) {
        this.showStat = showStat;
    }

    public String getStatUrl() {
        return statUrl;
    }

    public void setStatUrl(String statUrl) {
        this.statUrl = statUrl;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(Date deadLine) {
        this.deadLine = deadLine;
    }

    public int getAckFlag() {
        return ackFlag;
    }

    public void setAckFlag(int ackFlag) {
        this.ackFlag = ackFlag;
    }

    public int getFeedFlag() {
        return feedFlag;
    }

    public void setFeedFlag(int feedFlag) {
        this.feedFlag = feedFlag;
    }

    public int getAttachFlag() {
        return attachFlag;
    }

    public void setAttachFlag(int attachFlag) {
        this.attachFlag = attachFlag;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDocContent() {
        return docContent;
    }

    public void setDocContent(String docContent) {
        this.docContent = docContent;
    }

    public String getAckUrl() {
        return ackUrl;
    }

    public void setAckUrl(String ackUrl) {
        this.ackUrl = ackUrl;
    }
}
