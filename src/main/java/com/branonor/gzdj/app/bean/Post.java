/*
 * A forum thread as shown in a list or detail screen: title and content, the author's name and
 * avatar, the board, the creation time, and view and reply counts. Only isHot and isGood have
 * setters, so they are the only fields the client can change once the object exists.
 */
package com.branonor.gzdj.app.bean;

import java.util.Date;

/**
 * A forum thread. isHot and isGood are 0/1 flags that the managers toggle.
 */
public class Post {
    private String postId;
    private String boardName;
    private String title;
    private String threadContent;
    private String userName;
    private String headImg;
    private Date createTime;
    private int viewCount;
    private int replyCount;
    /**
     * Kept as int rather than boolean, so the setters store whatever number is given; the 0/1
     * meaning is kept only by the callers.
     */
    private int isHot;
    private int isGood;

    public String getPostId() {
        return postId;
    }

    public String getBoardName() {
        return boardName;
    }

    public String getTitle() {
        return title;
    }

    public String getThreadContent() {
        return threadContent;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getViewCount() {
        return viewCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getIsHot() {
        return isHot;
    }

    public void setIsHot(int isHot) {
        this.isHot = isHot;
    }

    public int getIsGood() {
        return isGood;
    }

    public void setIsGood(int isGood) {
        this.isGood = isGood;
    }
}
