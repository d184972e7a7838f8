/*
 * Post detail contract built on ReplyListView. It adds the post content, reply success and failure
 * callbacks, and delete, good and hot actions.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.Post;

/**
 * 帖子详情View 接口
 */
public interface PostDetailView extends ReplyListView{

    /**
     * Redeclared from ReplyListView with the same signature.
     */
    @Override
    String getPostId();

    void setContent(Post post);

    void onReplySuccessfully();

    void onReplyFail();

    void replyDel(String id, String replyId, int position);

    void postDel(String id);

    void postGood(String id);

    void postHot(String id);
}
