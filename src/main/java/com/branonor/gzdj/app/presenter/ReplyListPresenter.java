/*
 * Pages through replies: appends the next page, or reloads from the start.
 */
package com.branonor.gzdj.app.presenter;

public interface ReplyListPresenter extends BasePresenter {
    void loadReplyNextPage();

    void refreshReplyList();
}
