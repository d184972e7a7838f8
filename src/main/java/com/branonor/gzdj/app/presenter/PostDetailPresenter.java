/*
 * Adds loading a post and replying to it on top of reply-list paging.
 */
package com.branonor.gzdj.app.presenter;

public interface PostDetailPresenter extends ReplyListPresenter {
    void loadContent();

    void reply(String content);
}
