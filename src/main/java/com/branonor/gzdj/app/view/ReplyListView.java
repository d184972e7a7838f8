package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.PostReply;

import java.util.List;

public interface ReplyListView extends BaseView{

    void setReplyList(List<PostReply> list);

    void addReplyList(List<PostReply> list);

    /**
     * getPostId and getBBSType identify which thread's replies are listed.
     */
    void setFinish(boolean isFinish);

    String getPostId();

    String getBBSType();
}
