/*
 * A read-only reply: the id and title of the thread it answers, its own id, text and time, and the
 * replier's name and avatar. postId and replyId are separate fields, so the thread and the reply
 * can each be looked up on their own.
 */
package com.branonor.gzdj.app.bean;

import java.util.Date;

/**
 * A reply to a forum thread; postId is the id of the thread it answers.
 */
public class PostReply {
    private String postId;
    private String replyId;
    private String threadTitle;
    private String userName;
    private String headImg;
    private String replyContent;
    private Date replyTime;

    public String getPostId() {
        return postId;
    }

    public String getReplyId() {
        return replyId;
    }

    public String getThreadTitle() {
        return threadTitle;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public Date getReplyTime() {
        return replyTime;
    }
}
