/*
 * Callback for a change to one post, where changeType is one of the three constants below.
 */
package com.branonor.gzdj.app.listener;

public interface PostsChangeListener {
    static final int FOR_GOOD = 1;

    static final int FOR_FIRE = 2;

    static final int FOR_DEL = 3;

    void onNotifyDataChanged(String postId, int changeType, int voteType);
}
