/*
 * Screen contract through which a presenter reads a new thread's title, content and board id.
 */
package com.branonor.gzdj.app.view;

public interface AddThreadView extends BaseView{

    String getThreadTitle();
    String getThreadContent();
    String getBoardId();
}
