/*
 * Forum list contract: the presenter reads the forum type and board id, pushes post lists and
 * loading state, and reports delete, hot and good changes by post id and position.
 */
package com.branonor.gzdj.app.view;

import com.branonor.gzdj.app.bean.Post;

import java.util.List;

public interface BBSView extends BaseView{

    void setPostData(List<Post> list);

    void addPostData(List<Post> list);

    void setLoadMoreViewVisibility(boolean isVisible);

    String getBBSType();

    String getBoardId();

    void showLoadingProgress();

    void hideLoadingProgress();

    void delPost(String id, int position);

    void setPostHot(String id, int position);

    void setPostGood(String id, int position);
}
