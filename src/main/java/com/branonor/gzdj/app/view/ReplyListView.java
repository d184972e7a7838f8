/*
 * Reply list contract: supplies the post id and forum type, receives PostReply lists, and takes a
 * boolean finish flag.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.PostReply;

import java.util.List;

public interface ReplyListView extends BaseView{

    void setReplyList(List<PostReply> list);

    void addReplyList(List<PostReply> list);

    void setFinish(boolean isFinish);

    String getPostId();

    String getBBSType();
}
